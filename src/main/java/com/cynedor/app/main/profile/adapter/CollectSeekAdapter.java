/*
 * List adapter for saved SeeksCarBean entries. It binds each row's text, shows either the all-area
 * or the part-area block, and wires a click handler for each row. The favour icon toggles the
 * entry's favoured state on the server through addCollect or cancelCollect; on a successful API
 * result these set the flag with chageState and redraw. tv_cancel_seek_collect removes the saved
 * entry through cancelCollectSeek, which drops it from mList. The chat button opens ChatActivity
 * for the entry's buyer. Both the chat and cancel buttons log an analytics event.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.cynedor.app.R;
import com.cynedor.app.main.discover.buy.entity.SeeksCarBean;
import com.cynedor.app.main.message.activity.ChatActivity;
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

public class CollectSeekAdapter extends BaseAdapter{
	/**
	 * Shared by getView and the network callbacks. update replaces the reference, and each
	 * callback edits whichever list is current when its response arrives.
	 */
	List<SeeksCarBean> mList;
	Context mContext;
	Gson gson;

	public CollectSeekAdapter(List<SeeksCarBean> list, Context context) {
		mList = list;
		mContext = context;
		gson = new Gson();
	}

	public void update(List<SeeksCarBean> seekCarEntity){
		this.mList = seekCarEntity;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty. getItem and getView still call mList.get, but a list view
		// only asks for positions below getCount.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids shift when an entry before a row is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// The bean is read before the row is set up, and each listener below captures it. A
		// recycled row gets fresh listeners on every bind, so a click always acts on the entry the
		// row was last bound to.
		final SeeksCarBean mSeeksCarBean = mList.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_collect_seek_car, null);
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
			viewHolder.tv_cancel_seek_collect = (TextView) convertView.findViewById(R.id.tv_cancel_seek_collect);
			viewHolder.tv_chat_seek = (TextView) convertView.findViewById(R.id.tv_chat_seek);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Without a logo URL the image is cleared, so a recycled row does not keep another entry's
		// logo. Loaded logos are resized to 100 by 100.
		if(Util.isStringNotNull(mSeeksCarBean.getLogo())) {
			Picasso.with(mContext).load(mSeeksCarBean.getLogo()).resize(100, 100).into(viewHolder.logo);
		}else{
			viewHolder.logo.setImageDrawable(null);
		}
		viewHolder.brandName.setText(mSeeksCarBean.getSeries());
		viewHolder.time.setText(mSeeksCarBean.getTime());
		viewHolder.buyer.setText(mSeeksCarBean.getBuyer());
		// Price, year and mark each hide their view when StringUtils.isEmpty reports the value
		// empty. The text is set in both cases, so a hidden view still holds the current value.
		if(StringUtils.isEmpty(mSeeksCarBean.getPrice()))
			viewHolder.price.setVisibility(View.GONE);
		else
			viewHolder.price.setVisibility(View.VISIBLE);
		viewHolder.price.setText(mSeeksCarBean.getPrice());
		if(StringUtils.isEmpty(mSeeksCarBean.getCar_year()))
			viewHolder.year.setVisibility(View.GONE);
		else
			viewHolder.year.setVisibility(View.VISIBLE);
		viewHolder.year.setText(mSeeksCarBean.getCar_year());
		if(StringUtils.isEmpty(mSeeksCarBean.getMark()))
			viewHolder.stardand.setVisibility(View.GONE);
		else
			viewHolder.stardand.setVisibility(View.VISIBLE);
		viewHolder.stardand.setText(mSeeksCarBean.getMark());
		// Exactly one of lv_all and lv_part is visible. An area equal to the literal 全国收车
		// ("nationwide") fills area and extra; any other area, for example X, shows "[X]" in
		// area_1 with extra in extra_1. A null area throws here, because equals is called on it.
		if(mSeeksCarBean.getArea().equals("全国收车")){
			viewHolder.lv_all.setVisibility(View.VISIBLE);
			viewHolder.lv_part.setVisibility(View.GONE);
			viewHolder.area.setText("[" + mSeeksCarBean.getArea() + "]");
			viewHolder.extra.setText(mSeeksCarBean.getExtra());

		}else {
			viewHolder.lv_all.setVisibility(View.GONE);
			viewHolder.lv_part.setVisibility(View.VISIBLE);
			viewHolder.area_1.setText("[" + mSeeksCarBean.getArea() + "]");
			viewHolder.extra_1.setText(mSeeksCarBean.getExtra());

		}
		// Icon and label follow is_favored at bind time. They change only when a successful server
		// response updates the flag and triggers a rebind.
		if(mSeeksCarBean.is_favored()){
			viewHolder.isCollect.setImageResource(R.drawable.collect_1);
			viewHolder.tvIsCollect.setText("已收藏");
		}else{
			viewHolder.isCollect.setImageResource(R.drawable.collect);
			viewHolder.tvIsCollect.setText("收藏");
		}
		// is_favored is read at click time, so once chageState has flipped the flag, the next
		// click on the same row sends the opposite request.
		viewHolder.isCollect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mSeeksCarBean.is_favored()){
					cancelCollect(viewHolder.isCollect,viewHolder.tvIsCollect, mSeeksCarBean.getId(),position);
				}else{
					addCollect(viewHolder.isCollect,viewHolder.tvIsCollect,mSeeksCarBean.getId(),position);
				}
			}
		});

		viewHolder.tv_chat_seek.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ChatActivity receives the buyer as its title, the chat phone as its target, and
				// the whole bean under seeksCarBean. The buyer is also saved as the target name
				// before the activity starts.
				Intent intent1 = new Intent();
				intent1.putExtra("convTitle", mSeeksCarBean.getBuyer());
				intent1.putExtra("targetId", mSeeksCarBean.getChat_phone());
				intent1.putExtra("targetAppKey", "YOUR_JMESSAGE_APP_KEY");
				intent1.putExtra("seeksCarBean", mSeeksCarBean);
				Log.d("ConversationList", "Target app key from conversation: ");
				intent1.setClass(mContext, ChatActivity.class);
				SharedPreferencesUtil.setTargetName(mContext,mSeeksCarBean.getBuyer());
				mContext.startActivity(intent1);


				// The event records the stored user name, or unLogin when none is stored, together
				// with the chat target.
				CountEvent cEvent1 = new CountEvent("my_collect_seek_chat");
				if(!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(mContext))){
					cEvent1.addKeyValue("user", SharedPreferencesUtil.getUserName(mContext));
				}else{
					cEvent1.addKeyValue("user", "unLogin");
				}
				cEvent1.addKeyValue("targetId", mSeeksCarBean.getChat_phone());
				JAnalyticsInterface.onEvent(mContext, cEvent1);
			}
		});
		viewHolder.share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		viewHolder.tv_cancel_seek_collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cancel request is only sent here. The analytics event is logged right away,
				// before the server answers, so it counts attempts, not confirmed removals.
				cancelCollectSeek(mSeeksCarBean.getId(), position);

				CountEvent cEvent1 = new CountEvent("my_collect_seek_cancel");
				if(!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(mContext))){
					cEvent1.addKeyValue("user", SharedPreferencesUtil.getUserName(mContext));
				}else{
					cEvent1.addKeyValue("user", "unLogin");
				}
				cEvent1.addKeyValue("collectId", ""+mSeeksCarBean.getId());
				JAnalyticsInterface.onEvent(mContext, cEvent1);
			}
		});
		return convertView;
	}


	/**
	 * Sets the flag on the entry at pos by scanning every index. With three entries, pos 1 changes
	 * only the second. A pos of -1, or of 3 or more, matches no index and leaves the list
	 * unchanged.
	 */
	private void chageState(int pos , boolean flg){
		for (int i = 0;i<mList.size();i++){
			if (i==pos){
				mList.get(i).setIs_favored(flg);
			}
		}
	}

	/**
	 * Child views of one row, found once when the row is inflated and reused through the row's
	 * tag.
	 */
	static final class ViewHolder {
		ImageView logo;
		TextView brandName;
		TextView price;
		TextView time;
		TextView buyer;
		TextView year;
		TextView stardand;
		TextView extra;
		TextView extra_1;
		TextView tvIsCollect;
		TextView chat;
		TextView area;
		TextView area_1;
		TextView share;
		ImageView isCollect;
		TextView tv_cancel_seek_collect;
		TextView tv_chat_seek;
		LinearLayout lv_all;
		LinearLayout lv_part;
	}

	/**
	 * position is the one captured when the row was bound. The entry is looked up again when the
	 * response arrives, so the removal hits the same entry even if the list has shifted.
	 */
	private void cancelCollectSeek(int id, final int position) {
		final SeeksCarBean bean = mList.get(position);
		WebServiceUtils.getInstance().cancelMyCollectSeek(id, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// A null body shows nothing and changes nothing.
				if (response != null) {
					ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
					if (apiCallResult.isSuccess()) {
						// If update has replaced the list since the click, indexOf returns -1.
						// Nothing is removed, but the success toast still shows.
						int index = mList.indexOf(bean);
						if (index >= 0) {
							// The entry's own delete() runs before the entry leaves the list. Both
							// happen only on a successful API result.
							mList.get(index).delete();
							mList.remove(index);
							notifyDataSetChanged();
						}
						Toast.makeText(mContext, "取消收藏成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// The list is left as it was, so the row stays visible.
				Toast.makeText(mContext, responseString, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
    /**
     * Records the new flag through chageState on the entry that was clicked and rebinds, so the
     * row shows the confirmed state.
     */
    private void addCollect(final ImageView imageView, final TextView textView,int id, final int pos) {
        final SeeksCarBean bean = mList.get(pos);
        WebServiceUtils.getInstance().addCollectSeekInfo(id, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A null body leaves the flag and the row unchanged.
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        // If update has swapped the list before the response arrives, indexOf
                        // returns -1 and chageState changes nothing. Otherwise the rebind redraws
                        // the row with the filled icon and 已收藏 ("collected").
                        chageState(mList.indexOf(bean),true);
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(mContext, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // The flag is not touched, so the row keeps the unfavoured icon and the next click
                // sends the add request again.
                Toast.makeText(mContext, responseString, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Mirror of addCollect: it records false for the clicked entry and rebinds, only after the
     * server confirms.
     */
    private void cancelCollect(final ImageView imageView, final TextView textView,int id, final int pos) {
        final SeeksCarBean bean = mList.get(pos);
        WebServiceUtils.getInstance().deleteCollectSeekInfo(id, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        // As in addCollect, a list swapped in by update gives -1 and no change.
                        // Otherwise the rebind shows the plain icon and 收藏.
                        chageState(mList.indexOf(bean),false);
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(mContext, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // The flag stays true, so the row still shows 已收藏 and the next click sends the
                // cancel request again.
                Toast.makeText(mContext, responseString, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
