/*
 * Lists insurance claim records, one row per entity, showing either the VIN or the plate plus the
 * claim count. The flag given at construction picks the VIN or plate for both the row text and the
 * share text. Tapping a row opens WebActivity with the record's show URL and share extras. update
 * swaps the whole list and redraws.
 */
package com.cynedor.app.main.report.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.main.report.WebActivity;
import com.cynedor.app.main.report.entity.InsuranceRecordEntity;
import com.cynedor.app.net.URLTools;

import java.util.List;

/**
 * 保险出险记录，出险记录里面的item的adapter
 * 
 */
public class InsuranceRecordAdapter extends BaseAdapter {
	private Context mContext;
	private List<InsuranceRecordEntity> mList;
	// 1：是vin,其他：是plate
	private int mFlag = 1;

	/**
	 * A flag of 1 selects VIN and any other value selects plate, replacing the field's default of
	 * 1.
	 */
	public InsuranceRecordAdapter(Context context, List<InsuranceRecordEntity> list, int flag) {
		this.mContext = context;
		this.mList = list;
		this.mFlag = flag;
	}

	/**
	 * Stores the given list reference itself; a null list is allowed and shows as empty.
	 */
	public void update(List<InsuranceRecordEntity> entity) {
		mList = entity;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView and getItem are not reached with it.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final InsuranceRecordEntity recordEntity = mList.get(position);
		ViewHolder viewHolder;
		// The holder is created once per inflated row and kept as the view's tag, so recycled rows
		// skip the findViewById lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_insurance_record,
					null);
			viewHolder.vinOrPlate = (TextView) convertView.findViewById(R.id.tv_plate_or_vin);
			viewHolder.claimCount = (TextView) convertView.findViewById(R.id.tv_insurance_record_num);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// vin或者plate
		if (mFlag == 1) {
			viewHolder.vinOrPlate.setText(recordEntity.getVin());
		} else {
			viewHolder.vinOrPlate.setText(recordEntity.getPlate());
		}
		// A count of 3 is shown as "3条".
		viewHolder.claimCount.setText(recordEntity.getClaimCount() + "条");
		// 点击事件
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WebActivity.class);
				intent.putExtra("url", recordEntity.getShow_url());
				intent.putExtra("name", "出险记录 | 鉴别二手车少不了");
				intent.putExtra("showShare", true);
				if (mFlag == 1) {
					// With a count of 2, the share text becomes "[2条]" followed by the entity's
					// VIN share text; the else branch uses the plate share text instead.
					intent.putExtra("share_desc", "[" + recordEntity.getClaimCount() + "条]"
							+ recordEntity.getShare_vin());
				} else {
					intent.putExtra("share_desc", "[" + recordEntity.getClaimCount() + "条]"
							+ recordEntity.getShare_plate());
				}
				intent.putExtra("share_url", recordEntity.getShare_url());
				intent.putExtra("share_img", URLTools.URL_CHEDOG_LOGO);
				intent.putExtra("isArticle", true);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	static final class ViewHolder {
		TextView vinOrPlate;
		TextView claimCount;
	}

}
