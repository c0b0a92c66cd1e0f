/*
 * Binds a list of UserOrderEntity items to item_pay_progress rows showing plate, status, first
 * detail's map location, created time, record count and fee, and a tap opens CompleteOrderActivity
 * with the order id. Rows for null entries or status "待支付" still count as positions, but their
 * content layout is hidden and the row cannot be clicked. mlist holds the full list and dispaly
 * the shown one; both start as the same list, and MyFilter replaces dispaly with a subset before
 * notifying observers.
 */
package com.cynedor.app.main.tool.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.main.tool.activity.CompleteOrderActivity;
import com.cynedor.app.main.tool.entity.OrderDetailEntity;
import com.cynedor.app.main.tool.entity.UserOrderEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单进度适配器
 * 
 */
public class test extends BaseAdapter {
	private Context mContext;
	/**
	 * Full source list; filtering always reads from it and never replaces it.
	 */
	private List<UserOrderEntity> mlist;
	/**
	 * List actually shown; getCount, getItem and getView read it, and publishResults swaps it.
	 */
	private List<UserOrderEntity> dispaly;
	private MyFilter mFilter;

	public test(Context context, List<UserOrderEntity> list) {
		this.mContext = context;
		this.mlist = list;
		this.dispaly = list;
		// Only creates the filter, so dispaly stays the whole list until the filter is run.
		getFilter();
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of failing.
		return dispaly == null ? 0 : dispaly.size();
	}

	@Override
	public Object getItem(int position) {
		return dispaly.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position serves as id, so ids shift whenever the filter changes dispaly.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A fresh row is inflated and its views cached in a ViewHolder stored as the tag; recycled
		// rows reuse that holder.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_pay_progress, null);
			viewHolder.plateNum = (TextView) convertView
					.findViewById(R.id.tv_progress_plateNum);
			viewHolder.orderStatus = (TextView) convertView
					.findViewById(R.id.tv_progress_orderStatus);
			viewHolder.mapLocation = (TextView) convertView
					.findViewById(R.id.tv_progress_mapLocation);
			viewHolder.createdTime = (TextView) convertView
					.findViewById(R.id.tv_progress_createdTime);
			viewHolder.recordCount = (TextView) convertView
					.findViewById(R.id.tv_progress_recordCount);
			viewHolder.feeTotal = (TextView) convertView
					.findViewById(R.id.tv_progress_feeTotal);
			viewHolder.lin_item_progress = (LinearLayout) convertView
					.findViewById(R.id.lin_item_progress);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final UserOrderEntity userOrder = dispaly.get(position);
		// Both branches reset visibility and the click listener because a recycled row keeps
		// whatever the previous row set.
		if (userOrder != null && !userOrder.getOrderStatus().equals("待支付")) {
			viewHolder.lin_item_progress.setVisibility(View.VISIBLE);
			viewHolder.plateNum.setText(userOrder.getPlateNum());
			viewHolder.orderStatus.setText(userOrder.getOrderStatus());
			// Only the first detail's location is shown; an empty detail list clears the text so a
			// reused row shows no stale location.
			if (userOrder.getOrderDetail().size() != 0) {
				viewHolder.mapLocation.setText(((OrderDetailEntity) userOrder.getOrderDetail().get(0))
						.getMapLocation());
			} else {
				viewHolder.mapLocation.setText("");
			}
			viewHolder.createdTime.setText(userOrder.getCreatedTime());
			viewHolder.recordCount.setText(userOrder.getRecordCount());
			viewHolder.feeTotal.setText(userOrder.getFeeTotal());

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							CompleteOrderActivity.class);
					intent.putExtra("order_id", userOrder.getOrderID());
					mContext.startActivity(intent);
				}
			});
		} else {
			viewHolder.lin_item_progress.setVisibility(View.GONE);
			// Removing the listener and clickability keeps a hidden row from opening an order left
			// from its last use.
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
		}

		return convertView;
	}

	public MyFilter getFilter() {
		if (mFilter == null)
			mFilter = new MyFilter();
		return mFilter;
	}

	static class ViewHolder {
		TextView plateNum;
		TextView orderStatus;
		TextView mapLocation;
		TextView createdTime;
		TextView recordCount;
		TextView feeTotal;
		LinearLayout lin_item_progress;
	}

	class MyFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			if (prefix == null || prefix.length() == 0) {
				results.values = mlist;
				results.count = mlist.size();
			} else {
				String prefixString = prefix.toString();
				List<UserOrderEntity> newValues = new ArrayList<UserOrderEntity>();
				for (int i = 0; i < mlist.size(); i++) {
					UserOrderEntity value = mlist.get(i);
					if (!"待支付".equals(value.getOrderStatus())) {
						newValues.add(value);
					}
				}
				results.values = newValues;
				results.count = newValues.size();
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// A non-empty result refreshes the list; an empty one invalidates it.
			dispaly = (List<UserOrderEntity>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

	}

}
