/*
 * Shows the device contacts in one sorted list with a letter header at the start of each group,
 * plus a side bar of letters that jumps the list to a group. onCreate loads the contacts once into
 * mContacts and sorts them with ContactComprator. The adapter and the side-bar index then both
 * read that same list, so its order is fixed after onCreate. getPositionForLetter is shared by the
 * side-bar jump and by the header decision in getView.
 */
package com.cynedor.app.main.message.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.message.bean.Contact;
import com.cynedor.app.main.message.tools.NativeImageLoader;
import com.cynedor.app.main.message.utils.ContactComprator;
import com.cynedor.app.main.message.utils.ContactHelper;
import com.cynedor.app.utils.SideBar;
import com.cynedor.app.utils.TitlebarUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 通讯录：手机联系人按首字母排序分组，右侧字母条快速定位
 */
public class ContactsMyActivity extends BaseActivity {
    private ListView mListView;
    /**
     * Never null after onCreate: a null from ContactHelper is replaced with an empty list, so the
     * adapter, the letter scan and the lookup can all run on it.
     */
    private List<Contact> mContacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_my);
        TitlebarUtil.setTitle(this, R.string.title_activity_contacts);
        TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView = (ListView) findViewById(R.id.contacts_list);
        mListView.setEmptyView(findViewById(R.id.contacts_empty));
        mContacts = ContactHelper.getInstance().getContacts(this);
        if (mContacts == null) { // 没有权限或没有联系人
            mContacts = new ArrayList<Contact>();
        }
        // Sorting must come before the adapter and the letter scan, because the headers and the
        // side-bar order both depend on positions in the sorted list.
        Collections.sort(mContacts, new ContactComprator());
        mListView.setAdapter(new ContactAdapter());

        SideBar sideBar = (SideBar) findViewById(R.id.sidebar);
        ArrayList<String> letters = new ArrayList<String>(); // 字母条只列出有联系人的字母
        // letters keeps the order of first appearance in the sorted list, and the contains check
        // drops repeats; for example, first letters A, A, B, D give [A, B, D].
        for (Contact contact : mContacts) {
            if (!letters.contains(contact.getFirstLetter())) {
                letters.add(contact.getFirstLetter());
            }
        }
        sideBar.setIndexText(letters);
        sideBar.setTextView((TextView) findViewById(R.id.contacts_letter_dialog));
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                int position = getPositionForLetter(s);
                // The jump is skipped when no contact has that letter, because -1 is not a valid
                // row for setSelection.
                if (position != -1) {
                    mListView.setSelection(position);
                }
            }
        });
    }

    /**
     * 该字母第一次出现的位置，没有返回-1
     */
    private int getPositionForLetter(String letter) {
        // This is a linear scan, so each call can cost a full pass over mContacts, and getView
        // calls it for every row it binds.
        for (int i = 0; i < mContacts.size(); i++) {
            if (mContacts.get(i).getFirstLetter().equals(letter)) {
                return i;
            }
        }
        return -1;
    }

    private class ContactAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mContacts.size();
        }

        @Override
        public Object getItem(int position) {
            return mContacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ContactsMyActivity.this).inflate(R.layout.item_contact, parent, false);
            }
            TextView tvLetter = (TextView) convertView.findViewById(R.id.tv_contact_letter);
            ImageView ivPhoto = (ImageView) convertView.findViewById(R.id.iv_contact_photo);
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_contact_name);
            TextView tvPhone = (TextView) convertView.findViewById(R.id.tv_contact_phone);
            Contact contact = mContacts.get(position);
            // 每组第一个联系人上方显示字母
            if (position == getPositionForLetter(contact.getFirstLetter())) {
                tvLetter.setText(contact.getFirstLetter());
                tvLetter.setVisibility(View.VISIBLE);
            } else {
                // The header is hidden explicitly because convertView may be a recycled row that
                // last showed one.
                tvLetter.setVisibility(View.GONE);
            }
            // A null photoUrl skips the loader, and a failed load also gives null; both fall back
            // to the default avatar. Setting an image in every branch replaces the photo that a
            // recycled row still carries.
            Bitmap photo = contact.getPhotoUrl() == null ? null
                    : NativeImageLoader.getInstance().loadNativeImage(ContactsMyActivity.this, contact.getPhotoUrl());
            if (photo != null) {
                ivPhoto.setImageBitmap(photo);
            } else {
                ivPhoto.setImageResource(R.drawable.avatar);
            }
            tvName.setText(contact.getContactName());
            tvPhone.setText(contact.getContactPhone());
            return convertView;
        }
    }
}
