/*
 * Binds a list of SeeksCarBean records to rows built from item_asktrade_list and wires each row's
 * favor, chat, share and edit actions. getView reuses rows through a ViewHolder kept in the row's
 * tag. It shows an owner layout when the logged-in user name equals the record's chat phone, and a
 * favor toggle otherwise. Each click logs an analytics event, then either starts LoginActivity for
 * result or calls the matching private helper. Edit taps store the record and position in shared
 * fields that the dialog listener reads later. Network callbacks update the bean's favor flag and
 * repaint a row only if its tag still holds the same record id.
 */
package com.cynedor.app.main.discover.buy.adapter;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.cynedor.app.R;
import com.cynedor.app.main.MainActivity;
import com.cynedor.app.main.discover.buy.activity.EditAskTradeCarActivity;
import com.cynedor.app.main.discover.buy.entity.SeeksCarBean;
import com.cynedor.app.main.discover.widget.EditSeekDialog;
import com.cynedor.app.main.message.activity.ChatActivity;
import com.cynedor.app.main.profile.LoginActivity;
import com.cynedor.app.main.profile.ShareDialogFragment;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.SharedPreferencesUtil;
import com.cynedor.app.utils.Util;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.ta.utdid2.android.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONObject;

public class VehicleListTradeAdapter extends BaseAdapter{
    /**
     * The list reference is held as given, and the delete callback removes items from this same
     * list.
     */
    List<SeeksCarBean> mList;
    /**
     * Cast to MainActivity wherever login, network state, fragments or activity results are
     * needed, so the context must be a MainActivity.
     */
    Context mContext;
    Gson gson;

    public VehicleListTradeAdapter(List<SeeksCarBean> list , Context context){
        mList = list;
        mContext = context;
        gson = new Gson();
    }

    /**
     * Swaps in the new list reference rather than merging, then asks the attached view to rebind
     * every visible row.
     */
    public void update(List<SeeksCarBean> seekCarEntity) {
        mList = seekCarEntity;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of calling size on null.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than record identity.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        // The record is read once and captured by every click listener below, so each listener
        // acts on the record bound at this moment.
        final SeeksCarBean mSeeksCarBean = mList.get(position);
        // Views are looked up only when a row is first inflated; a recycled row gets its holder
        // back from the tag.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_asktrade_list,null);
            viewHolder.logo = (ImageView)convertView.findViewById(R.id.iv_logo);
            viewHolder.brandName = (TextView) convertView.findViewById(R.id.tv_logo_name);
            viewHolder.time = (TextView)convertView.findViewById(R.id.tv_time);
            viewHolder.buyer = (TextView)convertView.findViewById(R.id.tv_buyer);
            viewHolder.price = (TextView)convertView.findViewById(R.id.tv_price);
            viewHolder.year = (TextView)convertView.findViewById(R.id.tv_year);
            viewHolder.stardand = (TextView)convertView.findViewById(R.id.tv_mark);
            viewHolder.extra = (TextView)convertView.findViewById(R.id.tv_extra);
            viewHolder.extra_1 = (TextView)convertView.findViewById(R.id.tv_extra_1);
            viewHolder.isCollect = (ImageView)convertView.findViewById(R.id.iv_favor);
            viewHolder.tvIsCollect = (TextView)convertView.findViewById(R.id.tv_favor);
            viewHolder.chat = (TextView)convertView.findViewById(R.id.tv_chat);
            viewHolder.share = (TextView)convertView.findViewById(R.id.tv_share);
            viewHolder.area =  (TextView)convertView.findViewById(R.id.tv_areas);
            viewHolder.area_1 =  (TextView)convertView.findViewById(R.id.tv_areas_1);
            viewHolder.lv_all = (LinearLayout)convertView.findViewById(R.id.lv_all);
            viewHolder.lv_part = (LinearLayout)convertView.findViewById(R.id.lv_part);
            viewHolder.tv_edit = (TextView)convertView.findViewById(R.id.tv_edit);
            viewHolder.iv_favor1 = (ImageView)convertView.findViewById(R.id.iv_favor1);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Tags the favor image with the current record id before anything else. A favor callback
        // arriving after the row is recycled compares against this tag. Example: a request for id
        // 42 returns after the row was rebound to id 57, so the tag no longer matches and the row
        // is not repainted.
        viewHolder.isCollect.setTag(mSeeksCarBean.getId());
        // Login state decides which layout variant the row gets. Only a logged-in user can be
        // recognised as the record's owner.
        if(((MainActivity) mContext).hasLogined()){
            final String userName = SharedPreferencesUtil.getUserName(mContext);
            // Owner rows show the edit action and a plain favor count, and hide chat and the favor
            // toggle.
            if(userName.equals(mSeeksCarBean.getChat_phone())){
                viewHolder.tv_edit.setVisibility(View.VISIBLE);
                viewHolder.chat.setVisibility(View.GONE);
                viewHolder.isCollect.setVisibility(View.GONE);
                viewHolder.iv_favor1.setVisibility(View.VISIBLE);
                // The count is prefixed with an empty string so the int becomes text rather than
                // being taken as a resource id.
                viewHolder.tvIsCollect.setText(""+mSeeksCarBean.getFavor_num());
            }else{
                viewHolder.tv_edit.setVisibility(View.GONE);
                viewHolder.chat.setVisibility(View.VISIBLE);
                viewHolder.isCollect.setVisibility(View.VISIBLE);
                viewHolder.iv_favor1.setVisibility(View.GONE);
                // The icon and label are rebuilt from the bean's flag on every bind, since a
                // recycled row may still show another record's state.
                if(mSeeksCarBean.is_favored()){
                    viewHolder.isCollect.setImageResource(R.drawable.collect_1);
                    viewHolder.tvIsCollect.setText("已收藏");
                }else{
                    viewHolder.isCollect.setImageResource(R.drawable.collect);
                    viewHolder.tvIsCollect.setText("收藏");
                }

                // Both names refer to the same holder, so the listener uses this row's image and
                // label views.
                final ViewHolder finalViewHolder = viewHolder;
                final ViewHolder finalViewHolder1 = viewHolder;
                viewHolder.isCollect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //CountEvent
                        CountEvent cEvent = new CountEvent("ask_trade_collect");
                        // The event carries the stored user name, or the fixed marker when none is
                        // stored.
                        if(!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(mContext))){
                            cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(mContext));
                        }else{
                            cEvent.addKeyValue("user", "unLogin");
                        }
                        JAnalyticsInterface.onEvent(mContext, cEvent);
                        // Login is checked again at click time, because the user may have logged
                        // in or out after the row was bound.
                        if (((MainActivity) mContext).hasLogined()) {
                            // The flag is read when the tap happens, and the callbacks flip it on
                            // success, so repeated taps alternate between adding and removing.
                            if (mSeeksCarBean.is_favored()) {
                                cancelCollect(finalViewHolder.isCollect, finalViewHolder1.tvIsCollect, mSeeksCarBean.getId(), position);
                            } else {
                                addCollect(finalViewHolder.isCollect, finalViewHolder1.tvIsCollect, mSeeksCarBean.getId(), position);
                            }
                        } else {
                            // Without a login, the login screen starts for result with request
                            // code 15, so MainActivity receives the outcome.
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            intent.putExtra("type", 8);
                            ((MainActivity) mContext).startActivityForResult(intent, 15);
                        }
                    }
                });
            }
        }else{
            // Logged-out rows get the same non-owner layout and favor toggle. The listener still
            // checks login and sends the user to log in before any favor request.
            viewHolder.tv_edit.setVisibility(View.GONE);
            viewHolder.chat.setVisibility(View.VISIBLE);
            viewHolder.isCollect.setVisibility(View.VISIBLE);
            viewHolder.iv_favor1.setVisibility(View.GONE);
            if(mSeeksCarBean.is_favored()){
                viewHolder.isCollect.setImageResource(R.drawable.collect_1);
                viewHolder.tvIsCollect.setText("已收藏");
            }else{
                viewHolder.isCollect.setImageResource(R.drawable.collect);
                viewHolder.tvIsCollect.setText("收藏");
            }

            final ViewHolder finalViewHolder = viewHolder;
            final ViewHolder finalViewHolder1 = viewHolder;
            viewHolder.isCollect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //CountEvent
                    CountEvent cEvent = new CountEvent("ask_trade_collect");
                    if(!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(mContext))){
                        cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(mContext));
                    }else{
                        cEvent.addKeyValue("user", "unLogin");
                    }
                    JAnalyticsInterface.onEvent(mContext, cEvent);


                    if (((MainActivity) mContext).hasLogined()) {
                        if (mSeeksCarBean.is_favored()) {

                            cancelCollect(finalViewHolder.isCollect, finalViewHolder1.tvIsCollect, mSeeksCarBean.getId(), position);
                        } else {
                            addCollect(finalViewHolder.isCollect, finalViewHolder1.tvIsCollect, mSeeksCarBean.getId(), position);
                        }
                    } else {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        intent.putExtra("type", 8);
                        ((MainActivity) mContext).startActivityForResult(intent, 15);
                    }
                }
            });
        }



        // A missing logo clears the image, so a recycled row does not keep the previous record's
        // picture. Picasso loads others at 100 by 100.
        if(Util.isStringNotNull(mSeeksCarBean.getLogo())) {
            Picasso.with(mContext).load(mSeeksCarBean.getLogo()).resize(100, 100).into(viewHolder.logo);
        }
        else {
            viewHolder.logo.setImageDrawable(null);
        }
        viewHolder.brandName.setText(mSeeksCarBean.getSeries());
        viewHolder.time.setText(mSeeksCarBean.getTime());
        viewHolder.buyer.setText(mSeeksCarBean.getBuyer());

        // Each optional field is hidden when empty, but its text is still set, so a hidden view
        // never keeps another record's value.
        if(StringUtils.isEmpty(mSeeksCarBean.getPrice())){
            viewHolder.price.setVisibility(View.GONE);
        }else{
            viewHolder.price.setVisibility(View.VISIBLE);
        }
        viewHolder.price.setText(mSeeksCarBean.getPrice());

        if(StringUtils.isEmpty(mSeeksCarBean.getCar_year())){
            viewHolder.year.setVisibility(View.GONE);
        }else{
            viewHolder.year.setVisibility(View.VISIBLE);
        }
        viewHolder.year.setText(mSeeksCarBean.getCar_year());

        if(StringUtils.isEmpty(mSeeksCarBean.getMark())){
            viewHolder.stardand.setVisibility(View.GONE);
        }else{
            viewHolder.stardand.setVisibility(View.VISIBLE);
        }
        viewHolder.stardand.setText(mSeeksCarBean.getMark());

        // Records whose area equals this one fixed value use the lv_all block, and all others use
        // lv_part. The unused block is hidden. Either way the area is wrapped in brackets, so an
        // area X shows as [X].
        if(mSeeksCarBean.getArea().equals("全国收车")){
            viewHolder.lv_all.setVisibility(View.VISIBLE);
            viewHolder.lv_part.setVisibility(View.GONE);
            viewHolder. area .setText("["+mSeeksCarBean.getArea()+"]");
            // Extra text is shown only when present. Its visibility is reset in each branch
            // because rows are reused.
            if(!StringUtils.isEmpty(mSeeksCarBean.getExtra())){
                viewHolder.extra.setVisibility(View.VISIBLE);
                viewHolder.extra.setText(mSeeksCarBean.getExtra());
            }else{
                viewHolder.extra.setVisibility(View.GONE);
            }
        }else{
            viewHolder.lv_all.setVisibility(View.GONE);
            viewHolder.lv_part.setVisibility(View.VISIBLE);
            viewHolder. area_1.setText("["+mSeeksCarBean.getArea()+"]");
            if(!StringUtils.isEmpty(mSeeksCarBean.getExtra())){
                viewHolder.extra_1.setVisibility(View.VISIBLE);
                viewHolder.extra_1.setText(mSeeksCarBean.getExtra());
            }else{
                viewHolder.extra_1.setVisibility(View.GONE);
            }
        }

        viewHolder.chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //CountEvent
                CountEvent cEvent = new CountEvent("ask_trade_chat");
                if(!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(mContext))){
                    cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(mContext));
                }else{
                    cEvent.addKeyValue("user", "unLogin");
                }
                JAnalyticsInterface.onEvent(mContext, cEvent);

                // Chat opens ChatActivity with the buyer as title, the chat phone as target and
                // the whole bean attached. For that, SeeksCarBean must be Parcelable or
                // Serializable.
                if(((MainActivity) mContext).hasLogined()) {
                    Intent intent = new Intent();
                    intent.putExtra("convTitle",  mSeeksCarBean.getBuyer());
                    intent.putExtra("targetId", mSeeksCarBean.getChat_phone());
                    intent.putExtra("targetAppKey","YOUR_JMESSAGE_APP_KEY");
                    intent.putExtra("seeksCarBean", mSeeksCarBean);

                    Log.d("ConversationList", "Target app key from conversation: ");
                    intent.setClass(mContext, ChatActivity.class);
                    //保存当前聊天对象名称
                    SharedPreferencesUtil.setTargetName(mContext, mSeeksCarBean.getBuyer());
                    mContext.startActivity(intent);
                }else{
                    Intent intent = new Intent(mContext,LoginActivity.class);
                    intent.putExtra("type", 8);
                    ((MainActivity)mContext).startActivityForResult(intent, 15);
                }
            }
        });

        viewHolder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //CountEvent
                CountEvent cEvent = new CountEvent("ask_trade_share");
                if(!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(mContext))){
                    cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(mContext));
                }else{
                    cEvent.addKeyValue("user", "unLogin");
                }
                JAnalyticsInterface.onEvent(mContext, cEvent);

                // With no network the tap does nothing past the analytics event. With a network,
                // logged-in users share and others are sent to login.
                if (((MainActivity) mContext).isNetworkConnected()) {
                    if (((MainActivity) mContext).hasLogined()) {
                        share(mSeeksCarBean);
                    } else {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        intent.putExtra("type", 8);
                        ((MainActivity) mContext).startActivityForResult(intent, 15);
                    }
                }
            }
        });

        viewHolder.tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record and position are stored in fields because one dialog listener serves
                // every row. The fields always describe the last row whose edit was tapped.
                if (((MainActivity) mContext).hasLogined()) {
                    editSeek = mSeeksCarBean;
                    editPos = position;
                    // A new dialog is built on each tap and anchored at the bottom of the list's
                    // parent view. itemsOnClick dismisses it through mEditSeekDialog.
                    mEditSeekDialog = new EditSeekDialog(mContext, itemsOnClick );
                    mEditSeekDialog.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.putExtra("type", 8);
                    ((MainActivity) mContext).startActivityForResult(intent, 15);
                }
            }
        });

        return convertView;
    }
    /**
     * Position of the row last chosen for editing, passed to the delete call.
     */
    int editPos;
    /**
     * Record last chosen for editing. The edit screen and the delete request both read it.
     */
    SeeksCarBean editSeek;

    EditSeekDialog mEditSeekDialog;
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog closes before any action runs, so ids other than the two dialog actions
            // just dismiss it.
            mEditSeekDialog.dismiss();
            switch (v.getId()) {
                case R.id.dialog_edit_seek_car: {
                    Intent intent = new Intent(mContext, EditAskTradeCarActivity.class);
                    // The record goes to the edit screen as an extra. This adapter does not wait
                    // for a result from that screen.
                    intent.putExtra("seeksCarBean", editSeek);
                    mContext.startActivity(intent);
                    break;
                }
                case R.id.dialog_delete_seek: {
                    deleteMySale(editPos, editSeek);
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Holds the views of one row, so binding a recycled row avoids repeated findViewById lookups.
     */
    static final class ViewHolder{
        TextView brandName;
        TextView year;
        TextView time;
        TextView buyer;
        TextView price;
        TextView stardand;
        TextView extra;
        TextView extra_1;
        ImageView logo;

        ImageView isCollect;
        TextView tvIsCollect;

        /**
         * Shown instead of the favor toggle on rows the user owns.
         */
        ImageView iv_favor1;

        TextView area;
        TextView area_1;
        TextView chat;
        TextView share;
        /**
         * Row sections for the fixed area value and for all other areas; getView shows exactly one
         * of them.
         */
        LinearLayout lv_all;
        LinearLayout lv_part;
        TextView tv_edit;
    }

    /**
     * Kept in a field so initSinaShare can reach the dialog's ssoHandler after it is shown.
     */
    public ShareDialogFragment shareDialogFragment;
    private void share(SeeksCarBean mSeeksCarBean) {
        shareDialogFragment = new ShareDialogFragment();
        // The share link is URLTools.URL_SHARE with the record's share_url appended. Title,
        // description and logo come straight from the record.
        shareDialogFragment.setShareUrl(URLTools.URL_SHARE + mSeeksCarBean.getShare_url());
        shareDialogFragment.setName(mSeeksCarBean.getShare_title());
        shareDialogFragment.setShare_desc(mSeeksCarBean.getShare_description());
        shareDialogFragment.setShare_img(mSeeksCarBean.getLogo());
        shareDialogFragment.setI(2);
        shareDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.ShareDialog);
        // Shown through the host MainActivity's fragment manager under the tag ShareDialog.
        shareDialogFragment.show(((MainActivity) mContext).getFragmentManager(), "ShareDialog");
    }

    /**
     * Forwards an activity result to the share dialog's ssoHandler. It does nothing until a share
     * dialog exists with a handler set.
     */
    public void initSinaShare(int requestCode, int resultCode, Intent data) {
        if (shareDialogFragment != null && shareDialogFragment.ssoHandler != null)
            shareDialogFragment.ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }


    /**
     * 删除一条的求出货源
     */
    private void deleteMySale(final int position, final SeeksCarBean data) {
        if (!StringUtils.isEmpty("" + data.getId())) {
            // A waiting dialog covers the request and is closed when the response arrives, in both
            // the success and failure callbacks.
            ProgressUtil.showWaittingDialog(mContext);
            WebServiceUtils.getInstance().deleteMySeeks(
                    "" + data.getId(), new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            if (response != null) {
                                ProgressUtil.closeWaittingDialog();
                                // URLTools.getCommonApiResult turns the JSON reply into a success
                                // flag and message. On failure that message is shown as a toast.
                                ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                                if (apiCallResult.isSuccess()) {
                                    // The item captured when the edit dialog was opened is removed
                                    // by reference, so later list changes do not shift the target.
                                    data.delete();
                                    // Removal is by object, and notifyDataSetChanged then rebinds
                                    // rows, so the positions of later items shift down by one.
                                    mList.remove(data);
                                    notifyDataSetChanged();
                                    Toast.makeText(mContext, "删除成功",
                                            Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(mContext, apiCallResult.getMsg(),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString,
                                    throwable);
                            ProgressUtil.closeWaittingDialog();
                            // Failures show the raw response text from the HTTP layer as a toast.
                            Toast.makeText(mContext, responseString, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
        }
    }
    /**
     * 添加收藏
     * @param imageView
     * @param textView
     * @param id
     */
    private void addCollect(final ImageView imageView, final TextView textView, final int id , final int pos){
        // The bean is taken by position when the tap happens, so the callback updates that object
        // even if the list changes before the reply.
        final SeeksCarBean bean = mList.get(pos);
        WebServiceUtils.getInstance().addCollectSeekInfo(id , new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        // The row is repainted only if its image still carries this record's id. A
                        // row reused for another record keeps its own state.
                        if (Integer.valueOf(id).equals(imageView.getTag())) {
                            imageView.setImageResource(R.drawable.collect_1);
                            textView.setText("已收藏");
                        }
                        // The flag is updated whether or not the row was repainted, so the next
                        // getView for this record shows it as favored.
                        bean.setIs_favored(true);
                    }else{
                        // The server's failure message is shown, and the icon and flag stay as
                        // they were.
                        Toast.makeText(mContext, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // On a transport failure the flag is unchanged, so another tap tries to add again.
                Toast.makeText(mContext, responseString, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 取消收藏
     * @param imageView
     * @param textView
     * @param id
     */
    private void cancelCollect(final ImageView imageView, final TextView textView, final int id, final int pos){
        // Mirrors addCollect. The bean is fetched by position before the request, and its flag is
        // cleared only on a successful reply.
        final SeeksCarBean bean = mList.get(pos);
        WebServiceUtils.getInstance().deleteCollectSeekInfo(id, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        // Uses the same tag check as addCollect, so a recycled row showing another
                        // record keeps its own favored icon.
                        if (Integer.valueOf(id).equals(imageView.getTag())) {
                            imageView.setImageResource(R.drawable.collect);
                            textView.setText("收藏");
                        }
                        // Clearing the flag makes the next tap on this record call addCollect.
                        bean.setIs_favored(false);
                    }else{
                        Toast.makeText(mContext, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // On failure the flag stays set, so the record still counts as favored.
                Toast.makeText(mContext, responseString, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
