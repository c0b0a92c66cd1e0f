/*
 * Binds a list of seek-car beans to rows of a list that must live in a SellerInfoActivity, since
 * every login, share and navigation step casts the context to it. getView fills each recycled row
 * and, based on login state and whether the signed-in user owns the entry, shows either edit
 * controls with a favor count or chat and favorite controls. Favorite clicks go through addCollect
 * or cancelCollect, whose server callbacks flip the bean's flag and call notifyDataSetChanged so
 * getView redraws the icon. Share clicks build a ShareDialogFragment that is kept in a field so
 * initSinaShare can forward activity results to it later.
 */
package com.cynedor.app.main.discover.buy.adapter;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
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
import com.cynedor.app.main.discover.activity.SellerInfoActivity;
import com.cynedor.app.main.discover.buy.entity.SeeksCarBean;
import com.cynedor.app.main.message.activity.ChatActivity;
import com.cynedor.app.main.profile.LoginActivity;
import com.cynedor.app.main.profile.ShareDialogFragment;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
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
 * The context passed in must be a SellerInfoActivity; any other context makes getView and share
 * throw a ClassCastException on the casts.
 */
public class SellerAskTradeAdapter extends BaseAdapter {
    Gson gson;
    /**
     * Holds the most recently shown share dialog and is replaced on each share click, so
     * initSinaShare only ever reaches the latest one.
     */
    public ShareDialogFragment shareDialogFragment;

    /**
     * The list is kept by reference, so later changes to it show up on the next
     * notifyDataSetChanged.
     */
    public SellerAskTradeAdapter(List<SeeksCarBean> list, Context context) {
        super();
        this.mList = list;
        this.mContext = context;
        gson = new Gson();
    }

    List<SeeksCarBean> mList;
    Context mContext;

    /**
     * Swaps in the new list reference and redraws; passing null leaves the adapter with zero rows
     * because getCount checks for null.
     */
    public void update(List<SeeksCarBean> seekCarEntity) {
        mList = seekCarEntity;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow an entry when the list is replaced or
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Declared final so the click listeners below can capture the bean of this exact row
        // rather than reading mList again at click time.
        final SeeksCarBean mSeeksCarBean = mList.get(position);
        ViewHolder viewHolder;
        // Only a new row inflates and looks up its views; recycled rows reuse the holder stored in
        // the tag, so every field below must be reset on each call or old values would show
        // through.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_asktrade_list, null);
            viewHolder.logo = (ImageView) convertView.findViewById(R.id.iv_logo);
            viewHolder.brandName = (TextView) convertView.findViewById(R.id.tv_logo_name);
            viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.buyer = (TextView) convertView.findViewById(R.id.tv_buyer);
            viewHolder.price = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.year = (TextView) convertView.findViewById(R.id.tv_year);
            viewHolder.stardand = (TextView) convertView.findViewById(R.id.tv_mark);
            viewHolder.extra = (TextView) convertView.findViewById(R.id.tv_extra);
            viewHolder.extra_1 = (TextView) convertView.findViewById(R.id.tv_extra_1);
            viewHolder.isCollect = (ImageView) convertView.findViewById(R.id.iv_favor);
            viewHolder.tvIsCollect = (TextView) convertView.findViewById(R.id.tv_favor);
            viewHolder.chat = (TextView) convertView.findViewById(R.id.tv_chat);
            viewHolder.share = (TextView) convertView.findViewById(R.id.tv_share);
            viewHolder.area = (TextView) convertView.findViewById(R.id.tv_areas);
            viewHolder.area_1 = (TextView) convertView.findViewById(R.id.tv_areas_1);
            viewHolder.lv_all = (LinearLayout) convertView.findViewById(R.id.lv_all);
            viewHolder.lv_part = (LinearLayout) convertView.findViewById(R.id.lv_part);
            viewHolder.tv_edit = (TextView) convertView.findViewById(R.id.tv_edit);
            viewHolder.iv_favor1 = (ImageView) convertView.findViewById(R.id.iv_favor1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Clearing the drawable when there is no logo stops a recycled row from keeping the
        // previous entry's image.
        if (Util.isStringNotNull(mSeeksCarBean.getLogo())) {
            Picasso.with(mContext).load(mSeeksCarBean.getLogo()).resize(100, 100).into(viewHolder.logo);
        } else {
            viewHolder.logo.setImageDrawable(null);
        }
        viewHolder.brandName.setText(mSeeksCarBean.getSeries());
        viewHolder.time.setText(mSeeksCarBean.getTime());
        viewHolder.buyer.setText(mSeeksCarBean.getBuyer());//用户名字
        // Price, year and mark each hide their view when the value is empty; the text is still set
        // so a recycled row never holds stale text.
        if (StringUtils.isEmpty(mSeeksCarBean.getPrice())) {
            viewHolder.price.setVisibility(View.GONE);
        } else {
            viewHolder.price.setVisibility(View.VISIBLE);
        }
        viewHolder.price.setText(mSeeksCarBean.getPrice());//价格
        if (StringUtils.isEmpty(mSeeksCarBean.getCar_year())) {
            viewHolder.year.setVisibility(View.GONE);
        } else {
            viewHolder.year.setVisibility(View.VISIBLE);
        }
        viewHolder.year.setText(mSeeksCarBean.getCar_year());
        if (StringUtils.isEmpty(mSeeksCarBean.getMark())) {
            viewHolder.stardand.setVisibility(View.GONE);
        } else {
            viewHolder.stardand.setVisibility(View.VISIBLE);
        }
        viewHolder.stardand.setText(mSeeksCarBean.getMark());//标准

        //全国收车与指定地区使用不同的布局
        if (mSeeksCarBean.getArea().equals("全国收车")) {
            viewHolder.lv_all.setVisibility(View.VISIBLE);
            viewHolder.lv_part.setVisibility(View.GONE);
            viewHolder.area.setText("[" + mSeeksCarBean.getArea() + "]");
            viewHolder.extra.setText(mSeeksCarBean.getExtra());
        } else {
            viewHolder.lv_all.setVisibility(View.GONE);
            viewHolder.lv_part.setVisibility(View.VISIBLE);
            viewHolder.area_1.setText("[" + mSeeksCarBean.getArea() + "]");
            viewHolder.extra_1.setText(mSeeksCarBean.getExtra());
        }
        // Three cases follow: the logged-in owner, a logged-in other user, and a logged-out
        // viewer, and the last two show the same controls.
        if (((SellerInfoActivity) mContext).hasLogined()) {
            // Ownership is decided by comparing the stored user name with the entry's chat phone,
            // so the user name is expected to hold the phone number.
            if (SharedPreferencesUtil.getUserName(mContext).equals(mSeeksCarBean.getChat_phone())) {//判断为本人，隐藏
                viewHolder.tv_edit.setVisibility(View.VISIBLE);
                viewHolder.chat.setVisibility(View.GONE);
                viewHolder.isCollect.setVisibility(View.GONE);
                viewHolder.iv_favor1.setVisibility(View.VISIBLE);
                // For the owner the favorite label shows the count, for example a favor_num of 3
                // displays "3", and the clickable favorite icon is swapped for the static
                // iv_favor1.
                viewHolder.tvIsCollect.setText("" + mSeeksCarBean.getFavor_num());

            } else {
                viewHolder.tv_edit.setVisibility(View.GONE);
                viewHolder.chat.setVisibility(View.VISIBLE);
                viewHolder.isCollect.setVisibility(View.VISIBLE);
                viewHolder.iv_favor1.setVisibility(View.GONE);

                // The icon and label come from the bean's is_favored flag, which addCollect and
                // cancelCollect update after a server reply.
                if (mSeeksCarBean.is_favored()) {
                    viewHolder.isCollect.setImageResource(R.drawable.collect_1);
                    viewHolder.tvIsCollect.setText("已收藏");
                } else {
                    viewHolder.isCollect.setImageResource(R.drawable.collect);
                    viewHolder.tvIsCollect.setText("收藏");
                }


                // The listener is bound again on every getView, so a recycled row always acts on
                // its current bean and position.
                viewHolder.isCollect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each click logs an analytics event tagged with the stored user name, or
                        // "unLogin" when none is stored, before any other work.
                        CountEvent cEvent = new CountEvent("seller_trade_collect");
                        if(!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(mContext))) {
                            cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(mContext));
                        }else{
                            cEvent.addKeyValue("user", "unLogin");
                        }
                        JAnalyticsInterface.onEvent(mContext, cEvent);
                        // Login is checked again at click time because it may have changed since
                        // the row was drawn.
                        if (((SellerInfoActivity) mContext).hasLogined()) {
                            // The bean's flag decides add or cancel. It changes only after the
                            // server confirms, in addCollect or cancelCollect.
                            if (mSeeksCarBean.is_favored()) {//收藏

                                cancelCollect(mSeeksCarBean.getId(), position);

                            } else {
                                addCollect(mSeeksCarBean.getId(), position);

                            }
                        } else {
                            // The login screen is opened with request code 15 and type 8, so its
                            // result returns to the hosting SellerInfoActivity rather than to this
                            // adapter.
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            intent.putExtra("type", 8);
                            ((SellerInfoActivity) mContext).startActivityForResult(intent, 15);
                        }
                    }
                });
            }

        } else {
            // Logged-out viewers get the non-owner controls; the favorite click then sends them to
            // login instead of calling the server.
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
                    CountEvent cEvent = new CountEvent("seller_trade_collect");
                    if(!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(mContext))) {
                        cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(mContext));
                    }else{
                        cEvent.addKeyValue("user", "unLogin");
                    }
                    JAnalyticsInterface.onEvent(mContext, cEvent);
                    if (((SellerInfoActivity) mContext).hasLogined()) {
                        if (mSeeksCarBean.is_favored()) {//收藏

                            cancelCollect(mSeeksCarBean.getId(), position);

                        } else {
                            addCollect(mSeeksCarBean.getId(), position);

                        }
                    } else {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        intent.putExtra("type", 8);
                        ((SellerInfoActivity) mContext).startActivityForResult(intent, 15);
                    }
                }
            });
        }
        // Chat does not check login or network; it opens ChatActivity aimed at the entry's chat
        // phone with the buyer as title.
        viewHolder.chat.setOnClickListener(new View.OnClickListener() {//聊天
            @Override
            public void onClick(View v) {
                CountEvent cEvent = new CountEvent("seller_trade_chat");
                if(!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(mContext))) {
                    cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(mContext));
                }else{
                    cEvent.addKeyValue("user", "unLogin");
                }
                JAnalyticsInterface.onEvent(mContext, cEvent);
                Intent intent = new Intent();
                intent.putExtra("convTitle", mSeeksCarBean.getBuyer());
                intent.putExtra("targetId", mSeeksCarBean.getChat_phone());
                intent.putExtra("targetAppKey", "YOUR_JMESSAGE_APP_KEY");
                // Passing the whole bean as an extra requires SeeksCarBean to be Serializable or
                // Parcelable.
                intent.putExtra("seeksCarBean", mSeeksCarBean);
                Log.d("ConversationList", "Target app key from conversation: ");
                intent.setClass(mContext, ChatActivity.class);
                // The buyer name is also saved to preferences before ChatActivity starts.
                SharedPreferencesUtil.setTargetName(mContext,mSeeksCarBean.getBuyer());
                mContext.startActivity(intent);
            }
        });
        viewHolder.share.setOnClickListener(new View.OnClickListener() {//分享
            @Override
            public void onClick(View v) {
                CountEvent cEvent = new CountEvent("seller_trade_share");
                if(!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(mContext))) {
                    cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(mContext));
                }else{
                    cEvent.addKeyValue("user", "unLogin");
                }
                JAnalyticsInterface.onEvent(mContext, cEvent);
                // With no network connection the share click only logs the event and does nothing
                // else, with no message shown.
                if (((SellerInfoActivity) mContext).isNetworkConnected()) {
                    if (((SellerInfoActivity) mContext).hasLogined()) {
                        share(mSeeksCarBean);
                    } else {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        intent.putExtra("type", 8);
                        ((SellerInfoActivity) mContext).startActivityForResult(intent, 15);
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Creates a new dialog on every call and stores it in shareDialogFragment, replacing any
     * earlier one.
     */
    private void share(SeeksCarBean mSeeksCarBean) {
        shareDialogFragment = new ShareDialogFragment();
        // The link is the URLTools.URL_SHARE prefix with the entry's share_url appended.
        shareDialogFragment.setShareUrl(URLTools.URL_SHARE + mSeeksCarBean.getShare_url());
        shareDialogFragment.setName(mSeeksCarBean.getShare_title());
        shareDialogFragment.setShare_desc(mSeeksCarBean.getShare_description());
        shareDialogFragment.setShare_img(mSeeksCarBean.getLogo());
        shareDialogFragment.setI(2);
        shareDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.ShareDialog);
        shareDialogFragment.show(((SellerInfoActivity) mContext).getFragmentManager(), "ShareDialog");
    }

    /**
     * Passes activity result arguments to the current share dialog's ssoHandler; does nothing if
     * no share has run yet or the dialog has no handler.
     */
    public void initSinaShare(int requestCode, int resultCode, Intent data) {
        if (shareDialogFragment != null && shareDialogFragment.ssoHandler != null) {//判断是不是分享给新浪微博
            shareDialogFragment.ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

    }

    /**
     * Caches one row's child views so recycled rows skip findViewById; the owner-only views
     * tv_edit and iv_favor1 sit beside the non-owner chat and favorite views, and getView toggles
     * between them.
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
        ImageView isCollect;
        TextView tvIsCollect;
        TextView chat;
        TextView share;
        TextView area;
        TextView area_1;
        LinearLayout lv_all;
        LinearLayout lv_part;
        TextView extra_1;
        TextView tv_edit;
        ImageView iv_favor1;
    }

    /**
     * Sends the add-favorite request for the entry's id; the bean is taken from mList at call
     * time, so the callback updates that object even if the list is replaced before the reply.
     */
    private void addCollect(int id, final int pos) {
        final SeeksCarBean bean = mList.get(pos);
        WebServiceUtils.getInstance().addCollectSeekInfo(id, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A null response body is ignored: the flag stays as it was and nothing is shown.
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        // Setting the flag and then notifying makes getView redraw the filled icon
                        // and favorited label, and the next click on this row goes to
                        // cancelCollect.
                        bean.setIs_favored(true);
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(mContext, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // On a transport or HTTP failure the raw response text is shown and the flag stays
                // unchanged.
                Toast.makeText(mContext, responseString, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Mirrors addCollect with the delete request, clearing is_favored only after the server
     * reports success so the row goes back to the empty icon.
     */
    private void cancelCollect(int id, final int pos) {
        final SeeksCarBean bean = mList.get(pos);
        WebServiceUtils.getInstance().deleteCollectSeekInfo(id, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        bean.setIs_favored(false);
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(mContext, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(mContext, responseString, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
