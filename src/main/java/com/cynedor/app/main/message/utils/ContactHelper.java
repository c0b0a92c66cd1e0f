/*
 * Reads phone rows from the Android contacts provider and turns each into a Contact with a pinyin
 * sort key and an index letter. getContacts queries the phone data rows ordered by the provider's
 * localized sort_key. It skips rows without a number, converts each sort key with getPinYin, and
 * derives the index letter from that converted key with getFirstLetter. One lazily created
 * instance is shared through getInstance.
 */
package com.cynedor.app.main.message.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.main.message.bean.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取联系人
 *
 * @ClassName: ContactHelper
 */
public class ContactHelper {

    private static final String TAG = ContactHelper.class.getSimpleName();

    private static ContactHelper instance = null;

    private ContactHelper() {

    }

    /**
     * Synchronized so that two concurrent first calls cannot each create an instance.
     */
    public static synchronized ContactHelper getInstance() {
        if (instance == null) {
            instance = new ContactHelper();
        }
        return instance;
    }


    /**
     * 得到手机通讯录联系人信息
     **/
    public List<Contact> getContacts(Context context) {

        // 得到ContentResolver对象
        ContentResolver cr = context.getContentResolver();
        // Stays null when the query gives no cursor or no rows, so callers get null rather than an
        // empty list in those cases.
        List<Contact> contacts = null;
        // 取得电话本中开始一项的光标
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,
                        "sort_key"}, null,
                null, "sort_key COLLATE LOCALIZED ASC");

        try {
        // Both a null cursor and zero rows only produce a toast; the finally block still closes
        // any cursor that was returned.
        if (cursor == null
                || cursor.getCount() == 0) {
            Toast.makeText(context,
                    context.getString(R.string.no_permission_or_failed_get_the_contact_data),
                    Toast.LENGTH_SHORT).show();
        } else {
            // 取得各列的索引
            final int PHONES_NUMBER_INDEX = cursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            final int PHONES_DISPLAY_NAME_INDEX = cursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            final int SORT_KEY_INDEX = cursor
                    .getColumnIndex("sort_key");
            final int PHOTO_THUMBNAIL_URI = cursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI);

            if (cursor.getCount() > 0) {
                contacts = new ArrayList<Contact>();
                while (cursor.moveToNext()) {
                    String phoneNumber = cursor
                            .getString(PHONES_NUMBER_INDEX);
                    // The Phone content URI yields one row per number, so a contact with two
                    // numbers becomes two Contact objects, while rows with an empty or null number
                    // are dropped.
                    if (TextUtils.isEmpty(phoneNumber))
                        continue;
                    String contactName = cursor
                            .getString(PHONES_DISPLAY_NAME_INDEX);
                    String sortKey = cursor.getString(SORT_KEY_INDEX);
                    // The index letter below is taken from this converted key, not from the
                    // provider's raw sort_key.
                    sortKey = getPinYin(sortKey);
                    String photoUrl = cursor
                            .getString(PHOTO_THUMBNAIL_URI);
                    Contact contact = new Contact();
                    contact.setContactPhone(phoneNumber);
                    contact.setContactName(contactName);
                    contact.setSortKey(sortKey);
                    // Always an upper-case A to Z or "#", which is what ContactComprator sorts on.
                    contact.setFirstLetter(getFirstLetter(sortKey));
                    contact.setPhotoUrl(photoUrl);
                    contacts.add(contact);
                }
            }
            System.out.println("contactList:" + contacts);
        }
        } finally {
            //关闭cursor
            if (cursor != null) {
                cursor.close();
            }
        }
        return contacts;
    }


    /**
     * 将字符串中的汉字转换为拼音，其余字符保留。
     **/
    private static String getPinYin(String input) {
        // PINYIN tokens contribute their target text and all other tokens their source text; when
        // no tokens come back the result is an empty string, never null.
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(
                input);
        StringBuilder sb = new StringBuilder();
        if (tokens != null && tokens.size() > 0) {

            for (HanziToPinyin.Token token : tokens) {

                if (HanziToPinyin.Token.PINYIN == token.type) {
                    sb.append(token.target);
                } else {
                    sb.append(token.source);
                }

            }
        }
        // For example, tokens joining to " Ab1 " come back as "ab1".
        return sb.toString().trim().toLowerCase();
    }

    /**
     * 得到sortKey的首字母
     */
    private String getFirstLetter(String sortKey) {
        // An empty key gives "", which fails the pattern and maps to "#". For example, "zhang"
        // gives "Z" and "1abc" gives "#". Only a single ASCII letter passes, so digits, symbols
        // and any unconverted characters all group under "#".
        String firstLetter = sortKey.isEmpty() ? "" : sortKey.substring(0, 1);
        if (firstLetter.matches("[A-Za-z]")) {
            return firstLetter.toUpperCase();
        } else {
            return "#";
        }
    }

}
