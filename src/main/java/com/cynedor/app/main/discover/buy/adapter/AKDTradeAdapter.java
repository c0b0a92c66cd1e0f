/*
 * Binds a list of SeeksCarBean entries to item_asktrade_list rows and wires each row's favourite,
 * chat, share and edit controls. getView picks one of two layouts per row: when the logged-in user
 * name equals the bean's chat_phone, it shows the edit button and favour count; otherwise it shows
 * chat and a favourite toggle. Every control records a JAnalytics count event, then sends a
 * logged-out user to LoginActivity. Favourite taps go through addCollect or cancelCollect, which
 * flip the bean's flag and redraw. Edit taps store the bean and position in fields that
 * itemsOnClick reads to open the editor or call deleteMySale.
 */
package com.cynedor.app.main.discover.buy.adapter;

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
import com.cynedor.app.main.discover.buy.activity.AoKangDaActivity;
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

/**
 * mList is the one backing list for getView, addCollect, cancelCollect and deleteMySale, which all
 * index it by position, so a list swapped in through update() changes what later positions refer
 * to.
 */
public class AKDTradeAdapter extends BaseAdapter {
    List<SeeksCarBean> mList;
    Context mContext;
    Gson gson;

    /**
     * Holds the dialog from the latest share() call and stays null until the first share;
     * initSinaShare needs it kept after the dialog is shown so it can pass the authorization
     * result on.
     */
    public ShareDialogFragment shareDialogFragment;

    public AKDTradeAdapter(List<SeeksCarBean> list, Context context) {
        mList = list;
        mContext = context;
        gson = new Gson();
    }

    /**
     * The reference itself is kept, not a copy, so the caller's list is the one deleteMySale later
     * removes rows from; passing null just makes getCount return 0.
     */
    public void update(List<SeeksCarBean> seekCarEntity) {
        mList = seekCarEntity;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so an adapter built before data arrives shows no rows
        // instead of throwing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // No bounds check is made; an out-of-range position throws from the List itself.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift after a removal: once deleteMySale removes row 2, the
        // row that was at 3 reports id 2.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Declared final so every listener made below captures this bean; each bind sets new
        // listeners, so a recycled row acts on its current bean and not on the one it last showed.
        final SeeksCarBean mSeeksCarBean = mList.get(position);
        // Views are looked up only when a row is first inflated and cached in the tag; recycled
        // rows reuse the holder from getTag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // With a null root the inflater does not apply the item layout's own root layout
            // parameters from a parent.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_asktrade_list, null);

            viewHolder.logo = (ImageView) convertView
                    .findViewById(R.id.iv_logo);
            viewHolder.brandName = (TextView) convertView
                    .findViewById(R.id.tv_logo_name);
            viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.buyer = (TextView) convertView
                    .findViewById(R.id.tv_buyer);
            viewHolder.price = (TextView) convertView
                    .findViewById(R.id.tv_price);
            viewHolder.year = (TextView) convertView.findViewById(R.id.tv_year);
            viewHolder.stardand = (TextView) convertView
                    .findViewById(R.id.tv_mark);
            viewHolder.extra = (TextView) convertView
                    .findViewById(R.id.tv_extra);
            viewHolder.extra_1 = (TextView) convertView
                    .findViewById(R.id.tv_extra_1);
            viewHolder.isCollect = (ImageView) convertView
                    .findViewById(R.id.iv_favor);
            viewHolder.tvIsCollect = (TextView) convertView
                    .findViewById(R.id.tv_favor);
            viewHolder.chat = (TextView) convertView.findViewById(R.id.tv_chat);
            viewHolder.share = (TextView) convertView
                    .findViewById(R.id.tv_share);
            viewHolder.area = (TextView) convertView
                    .findViewById(R.id.tv_areas);
            viewHolder.area_1 = (TextView) convertView
                    .findViewById(R.id.tv_areas_1);
            viewHolder.lv_all = (LinearLayout) convertView
                    .findViewById(R.id.lv_all);
            viewHolder.lv_part = (LinearLayout) convertView
                    .findViewById(R.id.lv_part);
            viewHolder.tv_edit = (TextView) convertView.findViewById(R.id.tv_edit);
            viewHolder.iv_favor1 = (ImageView) convertView.findViewById(R.id.iv_favor1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The logo is cleared when there is none, because a recycled row would otherwise keep the
        // previous bean's image; Picasso decodes to 100 by 100 pixels.
        if (Util.isStringNotNull(mSeeksCarBean.getLogo())) {
            Picasso.with(mContext).load(mSeeksCarBean.getLogo()).resize(100, 100).into(viewHolder.logo);
        }
        else {
            viewHolder.logo.setImageDrawable(null);
        }
        // mContext must be an AoKangDaActivity; any other Context throws ClassCastException here
        // and in every click handler below.
        if (((AoKangDaActivity) mContext).hasLogined()) {
            // Equal names mark the row as the user's own request: the edit button and a static
            // favour icon with the favour count replace chat and the favourite toggle.
            if (SharedPreferencesUtil.getUserName(mContext).equals(mSeeksCarBean.getChat_phone())) {
                viewHolder.tv_edit.setVisibility(View.VISIBLE);
                viewHolder.chat.setVisibility(View.GONE);
                viewHolder.isCollect.setVisibility(View.GONE);
                viewHolder.iv_favor1.setVisibility(View.VISIBLE);
                // Appending "" makes the argument a String, so setText never takes the count as a
                // resource id.
                viewHolder.tvIsCollect.setText(mSeeksCarBean.getFavor_num()+"");
            }else {
                viewHolder.tv_edit.setVisibility(View.GONE);
                viewHolder.chat.setVisibility(View.VISIBLE);
                viewHolder.isCollect.setVisibility(View.VISIBLE);
                viewHolder.iv_favor1.setVisibility(View.GONE);
                // Icon and label both follow is_favored, so after addCollect or cancelCollect
                // calls notifyDataSetChanged the rebind shows the new state.
                if (mSeeksCarBean.is_favored()) {
                    viewHolder.isCollect.setImageResource(R.drawable.collect_1);
                    viewHolder.tvIsCollect.setText("已收藏");
                } else {
                    viewHolder.isCollect.setImageResource(R.drawable.collect);
                    viewHolder.tvIsCollect.setText("收藏");
                }
                // A new listener replaces the old one on every bind, so the position it passes on
                // is the one this row now has.
                viewHolder.isCollect.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Every tap is counted, tagged with the stored user name or "unLogin" when
                        // that name is empty.
                        CountEvent cEvent = new CountEvent("akd_collect");
                        if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(mContext)))
                            cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(mContext));
                        else
                            cEvent.addKeyValue("user", "unLogin");
                        JAnalyticsInterface.onEvent(mContext, cEvent);
                        if (((AoKangDaActivity) mContext).hasLogined()) {
                            // is_favored is read at the moment of the tap, not when the row was
                            // bound. After addCollect or cancelCollect flips the bean's flag, a
                            // second tap sends the opposite request.
                            if (mSeeksCarBean.is_favored()) {
                                cancelCollect(mSeeksCarBean.getId(), position);
                            } else {
                                addCollect(mSeeksCarBean.getId(), position);
                            }
                        } else {
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            // Login is started for a result with request code 15 and extra type 8,
                            // the same pair every handler in this adapter uses.
                            intent.putExtra("type", 8);
                            ((AoKangDaActivity) mContext).startActivityForResult(intent, 15);
                        }

                    }
                });
            }
        } else {
            // Without a login there is no user to compare, so the non-owner layout is used; the
            // click handler checks the login again at tap time because the user may have logged in
            // since this bind.
            viewHolder.tv_edit.setVisibility(View.GONE);
            viewHolder.chat.setVisibility(View.VISIBLE);
            viewHolder.isCollect.setVisibility(View.VISIBLE);
            viewHolder.iv_favor1.setVisibility(View.GONE);
            if (mSeeksCarBean.is_favored()) {
                viewHolder.isCollect.setImageResource(R.drawable.collect_1);
                viewHolder.tvIsCollect.setText("已收藏");
            } else {
                viewHolder.isCollect.setImageResource(R.drawable.collect);
                viewHolder.tvIsCollect.setText("收藏");
            }
            viewHolder.isCollect.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CountEvent cEvent = new CountEvent("akd_collect");
                    if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(mContext)))
                        cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(mContext));
                    else
                        cEvent.addKeyValue("user", "unLogin");
                    JAnalyticsInterface.onEvent(mContext, cEvent);
                    if (((AoKangDaActivity) mContext).hasLogined()) {
                        if (mSeeksCarBean.is_favored()) {
                            cancelCollect(mSeeksCarBean.getId(), position);
                        } else {
                            addCollect(mSeeksCarBean.getId(), position);
                        }
                    } else {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        intent.putExtra("type", 8);
                        ((AoKangDaActivity) mContext).startActivityForResult(intent, 15);
                    }

                }
            });
        }
        viewHolder.brandName.setText(mSeeksCarBean.getSeries());
        viewHolder.time.setText(mSeeksCarBean.getTime());
        viewHolder.buyer.setText(mSeeksCarBean.getBuyer());
        // The text is set even when the view is hidden, so a recycled row never keeps an older
        // price; the same holds for year and mark below.
        if (StringUtils.isEmpty(mSeeksCarBean.getPrice())) {
            viewHolder.price.setVisibility(View.GONE);
        } else
            viewHolder.price.setVisibility(View.VISIBLE);
        viewHolder.price.setText(mSeeksCarBean.getPrice());
        if (StringUtils.isEmpty(mSeeksCarBean.getCar_year())) {
            viewHolder.year.setVisibility(View.GONE);
        } else
            viewHolder.year.setVisibility(View.VISIBLE);
        viewHolder.year.setText(mSeeksCarBean.getCar_year());
        if (StringUtils.isEmpty(mSeeksCarBean.getMark())) {
            viewHolder.stardand.setVisibility(View.GONE);
        } else
            viewHolder.stardand.setVisibility(View.VISIBLE);
        viewHolder.stardand.setText(mSeeksCarBean.getMark());
        // An area equal to the fixed value "全国收车" uses the lv_all group and any other area uses
        // lv_part; both wrap the area in brackets, so area X shows "[X]", and each group has its
        // own extra field.
        if (mSeeksCarBean.getArea().equals("全国收车")) {
            viewHolder.lv_all.setVisibility(View.VISIBLE);
            viewHolder.lv_part.setVisibility(View.GONE);
            viewHolder.area.setText("[" + mSeeksCarBean.getArea() + "]");
            if (!StringUtils.isEmpty(mSeeksCarBean.getExtra())) {
                viewHolder.extra.setVisibility(View.VISIBLE);
                viewHolder.extra.setText(mSeeksCarBean.getExtra());
            } else
                viewHolder.extra.setVisibility(View.GONE);
        } else {
            viewHolder.lv_all.setVisibility(View.GONE);
            viewHolder.lv_part.setVisibility(View.VISIBLE);
            viewHolder.area_1.setText("[" + mSeeksCarBean.getArea() + "]");
            if (!StringUtils.isEmpty(mSeeksCarBean.getExtra())) {
                viewHolder.extra_1.setVisibility(View.VISIBLE);
                viewHolder.extra_1.setText(mSeeksCarBean.getExtra());
            } else
                viewHolder.extra_1.setVisibility(View.GONE);
        }
        // The chat screen receives the buyer as title, chat_phone as the target id and the whole
        // bean, which putExtra only accepts because SeeksCarBean is Serializable or Parcelable.
        viewHolder.chat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CountEvent cEvent = new CountEvent("akd_chat");
                if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(mContext)))
                    cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(mContext));
                else
                    cEvent.addKeyValue("user", "unLogin");
                JAnalyticsInterface.onEvent(mContext, cEvent);
                if (((AoKangDaActivity) mContext).hasLogined()) {
                    Intent intent = new Intent();
                    intent.putExtra("convTitle", mSeeksCarBean.getBuyer());
                    intent.putExtra("targetId", mSeeksCarBean.getChat_phone());
                    intent.putExtra("targetAppKey", "YOUR_JMESSAGE_APP_KEY");
                    intent.putExtra("seeksCarBean", mSeeksCarBean);
                    Log.d("ConversationList", "Target app key from conversation: ");

                    intent.setClass(mContext, ChatActivity.class);
                    // The buyer's name is saved before the chat screen starts, so it is already
                    // stored when that screen opens.
                    SharedPreferencesUtil.setTargetName(mContext, mSeeksCarBean.getBuyer());
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.putExtra("type", 8);
                    ((AoKangDaActivity) mContext).startActivityForResult(intent, 15);
                }

            }
        });

        viewHolder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CountEvent cEvent = new CountEvent("akd_share");
                if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(mContext)))
                    cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(mContext));
                else
                    cEvent.addKeyValue("user", "unLogin");
                JAnalyticsInterface.onEvent(mContext, cEvent);
                // With no network the tap only records the analytics event; the login check and
                // the share dialog are skipped.
                if (((AoKangDaActivity) mContext).isNetworkConnected()) {
                        if (((AoKangDaActivity) mContext).hasLogined()) {
                            share(mSeeksCarBean);
                        } else {
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            intent.putExtra("type", 8);
                            ((AoKangDaActivity) mContext).startActivityForResult(intent, 15);
                        }
                }
            }
        });

        // Only owner rows show this button; the tap stores the bean and position in fields because
        // itemsOnClick, not this listener, acts on the dialog's choice, and each tap overwrites
        // them.
        viewHolder.tv_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (((AoKangDaActivity) mContext).hasLogined()) {
                    editSeek = mSeeksCarBean;
                    editPos = position;
                    mEditSeekDialog = new EditSeekDialog(mContext, itemsOnClick);
                    // The dialog is anchored to the list's parent view at its bottom centre.
                    mEditSeekDialog.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.putExtra("type", 8);
                    ((AoKangDaActivity) mContext).startActivityForResult(intent, 15);
                }
            }
        });

        return convertView;
    }
    /**
     * The share link is URL_SHARE with the bean's share_url appended, and the logo doubles as the
     * share image; style 0 is DialogFragment's normal style, themed by ShareDialog.
     */
    private void share(SeeksCarBean mSeeksCarBean) {
        shareDialogFragment = new ShareDialogFragment();
        shareDialogFragment.setShareUrl(URLTools.URL_SHARE+mSeeksCarBean.getShare_url());
        shareDialogFragment.setName(mSeeksCarBean.getShare_title());
        shareDialogFragment.setShare_desc(mSeeksCarBean.getShare_description());
        shareDialogFragment.setShare_img(mSeeksCarBean.getLogo());
        shareDialogFragment.setI(2);
        shareDialogFragment.setStyle(0, R.style.ShareDialog);
        shareDialogFragment.show(((AoKangDaActivity)mContext).getFragmentManager(), "ShareDialog");
    }

    /**
     * Passes an activity result to the share dialog's ssoHandler; when no share has been opened or
     * the handler is null it does nothing, so unrelated results can be passed in.
     */
    public void initSinaShare(int requestCode, int resultCode, Intent data){
        if (null != shareDialogFragment && null != shareDialogFragment.ssoHandler)
            shareDialogFragment.ssoHandler.authorizeCallBack(requestCode,resultCode,data);
    }

    /**
     * Asks the server to favour the item with this id. Only a success result sets the flag of the
     * bean tapped and redraws the list. A refusal toasts the server's message; a transport
     * failure toasts the raw response text.
     */
    private void addCollect(final int id, final int pos) {
        // The bean is fetched when the request is sent, so the callback flags that object even if
        // rows move before the response arrives.
        final SeeksCarBean bean = mList.get(pos);
        WebServiceUtils.getInstance().addCollectSeekInfo(id, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A null response body ends the callback with no flag change and no toast.
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools
                            .getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        bean.setIs_favored(true);
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(mContext, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(mContext, responseString, Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Reverse of addCollect: only a success result clears the flag of the bean tapped and redraws
     * the list. Failures are reported by toast in the same way.
     */
    private void cancelCollect(final int id, final int pos) {
        // As in addCollect, the bean reference is taken before the request so the reply updates
        // the object that was tapped.
        final SeeksCarBean bean = mList.get(pos);
        WebServiceUtils.getInstance().deleteCollectSeekInfo(id, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools
                            .getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        bean.setIs_favored(false);
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(mContext, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(mContext, responseString, Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Holds the view lookups made once at inflation; getView reuses them for every later bind of
     * the same row view.
     */
    static final class ViewHolder {
        ImageView logo;
        TextView brandName;
        TextView time;
        TextView buyer;
        TextView price;
        TextView year;
        TextView stardand;
        TextView extra;
        TextView extra_1;
        TextView area;
        TextView area_1;
        ImageView isCollect;
        TextView tvIsCollect;
        TextView chat;
        TextView share;
        LinearLayout lv_all;
        LinearLayout lv_part;
        TextView tv_edit;
        ImageView iv_favor1;
    }

    /**
     * Null until the first edit tap; itemsOnClick dereferences it, so it only works as the
     * listener of a dialog made in getView.
     */
    EditSeekDialog mEditSeekDialog;
    SeeksCarBean editSeek;
    int editPos;
    /**
     * Dismisses the dialog first, then acts on the view id; any id other than edit or delete only
     * closes the dialog.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            mEditSeekDialog.dismiss();
            switch (v.getId()) {
                case R.id.dialog_edit_seek_car:
                    Intent intent = new Intent(mContext, EditAskTradeCarActivity.class);
                    // The editor gets the stored bean; the list is not refreshed here after
                    // editing.
                    intent.putExtra("seeksCarBean", editSeek);
                    mContext.startActivity(intent);
                    break;
                case R.id.dialog_delete_seek:
                    // editPos is the position saved at the edit tap, so it must still index
                    // editSeek when this runs.
                    deleteMySale(editPos,editSeek);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Shows a waiting dialog and sends the id as a string. On success the row is removed and the
     * list redrawn; a refusal toasts the server message, and each failure overload closes the
     * dialog and toasts.
     */
    private void deleteMySale(final int position,SeeksCarBean data){
        if (!StringUtils.isEmpty(data.getId()+""))
        {
            ProgressUtil.showWaittingDialog(mContext);
            WebServiceUtils.getInstance().deleteMySeeks(data.getId()+"", new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (response != null) {
                        ProgressUtil.closeWaittingDialog();
                        ApiCallResult<Object> apiCallResult = URLTools
                                .getCommonApiResult(response);
                        if (apiCallResult.isSuccess()) {
                            // delete() is reached through mList.get(position), so it must run
                            // before remove; both assume the list has not shifted since the edit
                            // tap.
                            mList.get(position).delete();
                            mList.remove(position);
                            notifyDataSetChanged();
                            Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    ProgressUtil.closeWaittingDialog();
                    Toast.makeText(mContext, responseString, Toast.LENGTH_SHORT).show();
                }

                // Called when the error body parses as JSON; it shows the fixed msg_summit_fail
                // text instead of the body.
                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ProgressUtil.closeWaittingDialog();
                    Toast.makeText(mContext, R.string.msg_summit_fail, Toast.LENGTH_SHORT).show();
                }

            });
        }
    }

}
