/*
 * Shows a list of SaleInfoBean sale listings, one recycled row each. getView loads a thumbnail
 * with Picasso and fills the text fields. It also wires two buttons per row. The cancel button
 * calls cancelCollect, which sends the request through WebServiceUtils; on a successful API result
 * it deletes the entity, removes it from mList and refreshes the list. The chat button stores the
 * seller as target name and opens ChatActivity with the listing in the Intent. Both buttons log a
 * count event tagged with the stored user name, or "unLogin" when none is stored.
 */
package com.cynedor.app.main.profile.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.cynedor.app.R;
import com.cynedor.app.main.discover.entity.Photos;
import com.cynedor.app.main.discover.entity.SaleInfoBean;
import com.cynedor.app.main.message.activity.ChatActivity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.SharedPreferencesUtil;
import com.cynedor.app.utils.Util;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.ta.utdid2.android.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONObject;

public class CollectSellAdapter extends BaseAdapter{
    /**
     * Shared by getView and cancelCollect; removals there shift every later row up by one
     * position.
     */
    private List<SaleInfoBean> mList;
    private Context mContext;
    TextView textView;
    /**
     * Only the list reference is stored, so removals made by cancelCollect act on the caller's
     * list object.
     */
    public CollectSellAdapter(Context context, List<SaleInfoBean> list) {
        this.mList = list;
        this.mContext = context;
    }
    /**
     * Replaces the reference wholesale and redraws; later removals then act on this new list.
     */
    public void update(List<SaleInfoBean> sellCarEntity) {
        this.mList = sellCarEntity;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // Tolerates a null list, but getItem and getView index mList directly, so they rely on
        // only being asked for positions below this count.
        return mList == null ? 0 : mList.size();
    }
    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // The entity is fetched before view setup so the click listeners below can capture it as a
        // final local.
        final SaleInfoBean sellCarEntity = mList.get(position);

        // A new row is inflated only when there is no recycled view; its looked-up children are
        // kept in a ViewHolder tag so reused rows skip the findViewById calls.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_collect_onsell, null);
            viewHolder.ivLogo = (ImageView) convertView.findViewById(R.id.iv_sale_log);
            viewHolder.tvModel = (TextView) convertView.findViewById(R.id.tv_logo_name_sale);
            viewHolder.tvVintage = (TextView) convertView.findViewById(R.id.tv_year_sale);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price_sale);
            viewHolder.tvCityName = (TextView) convertView.findViewById(R.id.tv_city_name_sale);
            viewHolder.tvRole = (TextView) convertView.findViewById(R.id.tv_role_sale);
            viewHolder.tvMile = (TextView) convertView.findViewById(R.id.tv_mile_sale);
            viewHolder.tvCancel = (TextView) convertView.findViewById(R.id.tv_cancel_collect);
            viewHolder.tvChat = (TextView) convertView.findViewById(R.id.tv_chat);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The image source is chosen in order. A bean with photos shows photo 0 at 125x90,
        // center-cropped. With no photos but a non-empty logo, the logo is shown at 90x90. With
        // neither, the loading background is shown.
        if (sellCarEntity.getPhotos().size() != 0) {
            Picasso.with(mContext)
                    .load(((Photos) sellCarEntity.getPhotos().get(0)).getUrl())
                    .placeholder(R.drawable.loading_pic_bg)
                    .error(R.drawable.no_pic).resize(125, 90).centerCrop().into(viewHolder.ivLogo);
        } else {
            if (Util.isStringNotNull(sellCarEntity.getLogo())) {
                Picasso.with(mContext)
                        .load(sellCarEntity.getLogo())
                        .placeholder(R.drawable.loading_pic_bg)
                        .error(R.drawable.no_pic)
                        .resize(90, 90)
                        .into(viewHolder.ivLogo);
            } else {
                // Setting the image here also overwrites whatever a recycled row showed for its
                // previous item.
                viewHolder.ivLogo.setImageResource(R.drawable.loading_pic_bg);
            }
        }
        // Listeners are replaced on every bind, so a recycled row always acts on the entity and
        // position it currently shows.
        viewHolder.tvCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The position is the one captured when this row was bound; cancelCollect uses it
                // to look up the entity once, before the request.
                cancelCollect(sellCarEntity.getId(), position);
                CountEvent cEvent = new CountEvent("my_collect_sell_cancel");
                // The user name is read from SharedPreferences; an empty value records the event
                // under "unLogin".
                if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(mContext))) {
                    cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(mContext));
                } else {
                    cEvent.addKeyValue("user", "unLogin");
                }
                // The id is turned into text by concatenating it with an empty string.
                cEvent.addKeyValue("collectId", sellCarEntity.getId() + "");
                JAnalyticsInterface.onEvent(mContext, cEvent);
            }
        });
        viewHolder.tvChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The seller is passed as the conversation title and chat_phone as the target id.
                // The whole bean also rides along, so SaleInfoBean has to be Serializable or
                // Parcelable for putExtra to accept it.
                Intent intent = new Intent();
                intent.putExtra("convTitle", sellCarEntity.getSeller());
                intent.putExtra("targetId", sellCarEntity.getChat_phone());
                intent.putExtra("targetAppKey", "YOUR_JMESSAGE_APP_KEY");
                intent.putExtra("saleInfoBean",sellCarEntity);
                Log.d("ConversationList", "Target app key from conversation: ");
                // The target name is written to preferences before the chat screen starts.
                SharedPreferencesUtil.setTargetName(mContext,sellCarEntity.getSeller());

                intent.setClass(mContext, ChatActivity.class);
                mContext.startActivity(intent);
                CountEvent cEvent = new CountEvent("my_collect_sell_chat");
                if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(mContext))) {
                    cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(mContext));
                } else {
                    cEvent.addKeyValue("user", "unLogin");
                }
                cEvent.addKeyValue("targetId",sellCarEntity.getChat_phone());
                JAnalyticsInterface.onEvent(mContext, cEvent);
            }
        });

        // Long name and sale name are joined with no separator between them.
        viewHolder.tvModel.setText(sellCarEntity.getLong_name()+sellCarEntity.getSale_name());
        viewHolder.tvVintage.setText(sellCarEntity.getCar_year()+"年"+"|");//2014年|
        viewHolder.tvPrice.setText(sellCarEntity.getPrice() + "万");

        viewHolder.tvCityName.setText(sellCarEntity.getCity_name());
        // Cleared on every bind, so a recycled row never keeps earlier role text.
        viewHolder.tvRole.setText("");
        viewHolder.tvMile.setText(sellCarEntity.getMiles()+ "万公里");//22.8万公里

        return convertView;
    }
    /**
     * Static, so holders keep no reference to the adapter.
     */
    static final class ViewHolder {

        ImageView ivLogo;
        TextView tvModel;
        TextView tvVintage;//2014年|
        TextView tvPrice;//26.9万
        TextView tvCityName;
        TextView tvRole;
        TextView tvMile;//22.8万公里

        TextView tvCancel;
        TextView tvChat;//联系卖家

    }

    /**
     * Asks the server to drop collection id. The entry shown at position when the user tapped is
     * kept, and that entry is removed only after the server reports success. A null response or a
     * failed call leaves the list unchanged, and onFailure shows nothing to the user.
     */
    private void cancelCollect(int id, final int position) {
        final SaleInfoBean entity = mList.get(position);
        WebServiceUtils.getInstance().cancelMyCollectSell(id, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                if (response != null) {
                    // getCommonApiResult turns the JSON reply into a result whose isSuccess and
                    // getMsg drive the two branches below.
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        entity.delete();
                        // remove(Object) finds the entry by equals rather than by index. It still
                        // hits the right entry if earlier removals moved it to another position.
                        mList.remove(entity);
                        notifyDataSetChanged();
                        Toast.makeText(mContext, "取消收藏成功", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // When the server rejects the request, its own message is shown and the
                        // list is left as it was.
                        Toast.makeText(mContext, apiCallResult.getMsg(),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
            }
        });
    }
}
