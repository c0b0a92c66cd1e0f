/*
 * Binds a fragment's report entities to rows showing VIN, brand, series, remark, date and brand
 * logo, and sets which status text, action button and close icon are visible from the report's
 * status code. Each row has three actions. The remark area opens RemarkActivity for a result and
 * records clickIndex so updateItem can later replace that row. The status button forwards to
 * Callback with the row position in its tag. The close icon confirms, then calls the delete
 * service, and on success removes the entity whose report id matches. The remark action casts the
 * fragment's activity to MainActivity, so the fragment must be hosted there.
 */
package com.cynedor.app.main.report.adapter;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.main.MainActivity;
import com.cynedor.app.main.report.RemarkActivity;
import com.cynedor.app.main.report.entity.ReportEntity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.LogUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.Util;
import com.cynedor.app.view.dialog.MaterialDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class ReportAdapter extends BaseAdapter implements View.OnClickListener {

	private String TAG = ReportAdapter.class.getSimpleName();
	private Fragment fragment;
	private List<ReportEntity> reportEntities;
	/**
	 * Written only by the remark click; updateItem replaces the entity at this index, so a result
	 * from RemarkActivity lands on the row that opened it.
	 */
	public int clickIndex = 0;// 当前点击item下标
	private MaterialDialog materialDialog;
	private Callback callback;
	/**
	 * Holds the entity most recently bound by getView; each call overwrites it.
	 */
	private ReportEntity re;

	public ReportAdapter(Fragment fragment, List<ReportEntity> reportEntities, Callback call) {
		this.fragment = fragment;
		this.reportEntities = reportEntities;
		callback = call;
	}

	/**
	 * getCount reads size directly, so the list passed here must not be null.
	 */
	public void update(List<ReportEntity> reportEntities) {
		this.reportEntities = reportEntities;
		notifyDataSetChanged();
	}

	/**
	 * The list must still have an element at clickIndex, otherwise set throws
	 * IndexOutOfBoundsException.
	 */
	public void updateItem(ReportEntity reportEntity) {
		this.reportEntities.set(clickIndex, reportEntity);
		notifyDataSetChanged();
	}

	/**
	 * The entity's own delete runs before it leaves the list, then the view is redrawn.
	 */
	public void deleteItem(int position) {
		reportEntities.get(position).delete();
		reportEntities.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return reportEntities.size();
	}

	@Override
	public ReportEntity getItem(int position) {
		return reportEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.report_item_layout, null);
			viewHolder.ll_remark = (LinearLayout) convertView.findViewById(R.id.report_item_layout_ll_remark);
			viewHolder.iv_close = (ImageView) convertView.findViewById(R.id.report_item_layout_iv_close);
			viewHolder.tv_change_staus = (TextView) convertView
					.findViewById(R.id.report_item_layout_tv_change_status);
			viewHolder.tv_vin = (TextView) convertView.findViewById(R.id.report_item_layout_tv_vin);
			viewHolder.tv_vehicle_type = (TextView) convertView.findViewById(R.id.report_item_layout_tv_series);
			viewHolder.tv_remark = (TextView) convertView.findViewById(R.id.report_item_layout_tv_remark);
			viewHolder.tv_date = (TextView) convertView.findViewById(R.id.report_item_layout_tv_date);
			viewHolder.tv_brand = (TextView) convertView.findViewById(R.id.report_item_layout_tv_brand_name);
			viewHolder.tv_status = (TextView) convertView.findViewById(R.id.report_item_layout_tv_report_status);
			viewHolder.iv_brand_logo = (ImageView) convertView.findViewById(R.id.report_item_layout_iv_brand_logo);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		re = reportEntities.get(position);

		// The R.string.vin resource serves as a format string with the VIN as its argument.
		viewHolder.tv_vin.setText(String.format(fragment.getActivity().getString(R.string.vin), re.getVIN()));
		viewHolder.tv_brand.setText(re.getBrand());
		viewHolder.tv_vehicle_type.setText(re.getSeries());
		viewHolder.tv_remark.setText(re.getRemark());
		viewHolder.tv_date.setText(re.getCreated_at());
		viewHolder.ll_remark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickIndex = position;
				Intent intent = new Intent(fragment.getActivity(), RemarkActivity.class);
				intent.putExtra("EmissionEntity", (Serializable) reportEntities.get(position));
				((MainActivity) fragment.getActivity()).setReportFragmentShouldRefreshCurrentTab(false);
				// Started through the fragment with request code 1, so the result comes back to
				// that fragment's onActivityResult.
				fragment.startActivityForResult(intent, 1);
			}
		});

		// Without a logo URL the drawable is cleared, so a recycled row does not keep the previous
		// report's logo.
		if (Util.isStringNotNull(re.getLogo_thumb_url())) {
			Picasso.with(fragment.getActivity()).load(re.getLogo_thumb_url()).resize(72, 72)
					.into(viewHolder.iv_brand_logo);
		} else {
			viewHolder.iv_brand_logo.setImageDrawable(null);
		}

		// 按钮点击交给callback处理，tag为item下标
		viewHolder.tv_change_staus.setTag(position);
		viewHolder.tv_change_staus.setOnClickListener(this);
		// Every case sets the visibility of the button, the status text and the close icon,
		// because a recycled row keeps whatever state its last bind left. For example, 101 shows
		// the button labelled as view report plus the close icon, while 106 hides both and shows
		// the pending text.
		switch (re.getStatus()) {
		case 106:// 待生成
			viewHolder.tv_change_staus.setVisibility(View.GONE);
			viewHolder.tv_status.setVisibility(View.VISIBLE);
			viewHolder.tv_status.setText(fragment.getString(R.string.pending));
			viewHolder.iv_close.setVisibility(View.GONE);
			break;
		case 103:// 生成报告
		case 200:
			viewHolder.tv_change_staus.setVisibility(View.VISIBLE);
			viewHolder.tv_change_staus.setText(fragment.getString(R.string.generate_report));
			viewHolder.tv_status.setVisibility(View.GONE);
			viewHolder.iv_close.setVisibility(View.VISIBLE);
			break;
		case 102:// 报告生成中
			viewHolder.tv_change_staus.setVisibility(View.GONE);
			viewHolder.tv_status.setVisibility(View.VISIBLE);
			viewHolder.tv_status.setText(fragment.getString(R.string.generating_report));
			viewHolder.iv_close.setVisibility(View.GONE);
			break;
		case 101:// 报告已生成
			viewHolder.tv_change_staus.setVisibility(View.VISIBLE);
			viewHolder.tv_change_staus.setText(fragment.getString(R.string.watch_report));
			viewHolder.tv_status.setVisibility(View.GONE);
			viewHolder.iv_close.setVisibility(View.VISIBLE);
			break;
		// Codes 105 and 500 share one status label and hide the close icon.
		case 105:
		case 500:
			viewHolder.tv_change_staus.setVisibility(View.GONE);
			viewHolder.tv_status.setVisibility(View.VISIBLE);
			viewHolder.tv_status.setText(fragment.getString(R.string.generating_report1));
			viewHolder.iv_close.setVisibility(View.GONE);
			break;
		case 104:// 无此车报告
			viewHolder.tv_change_staus.setVisibility(View.GONE);
			viewHolder.tv_status.setVisibility(View.VISIBLE);
			viewHolder.tv_status.setText(fragment.getString(R.string.not_such_vehicle_report));
			viewHolder.iv_close.setVisibility(View.VISIBLE);
			break;
		// Unknown codes hide both the status text and the button and leave only the close icon.
		default:// 其他状态
			viewHolder.tv_status.setVisibility(View.GONE);
			viewHolder.tv_change_staus.setVisibility(View.GONE);
			viewHolder.iv_close.setVisibility(View.VISIBLE);
			break;
		}
		// The listener is attached even when the icon is hidden; it only fires while visible.
		viewHolder.iv_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDeleteDialog(position);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView iv_brand_logo, iv_close;
		TextView tv_brand, tv_change_staus, tv_date, tv_remark, tv_status, tv_vehicle_type, tv_vin;
		LinearLayout ll_fee, ll_remark;
	}

	@Override
	public void onClick(View v) {
		LogUtils.v("zjadapter", v + "");
		callback.click(v);
	}

	public interface Callback {
		public void click(View v);
	}

	/**
	 * A new dialog is built on every request and kept in the field so both button handlers can
	 * dismiss it.
	 */
	private void showDeleteDialog(final int position) {
		materialDialog = new MaterialDialog(fragment.getActivity());
		materialDialog
				.setTitle(fragment.getActivity().getString(R.string.are_you_sure_delete_this_report))
				.setMessage(
						fragment.getActivity().getString(R.string.can_not_restore_after_delete))
				.setPositiveButton(fragment.getActivity().getString(R.string.ok),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								materialDialog.dismiss();
								deleteReport(position);
							}
						})
				.setNegativeButton(fragment.getActivity().getString(R.string.cancel),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								materialDialog.dismiss();
							}
						});
		materialDialog.show();
	}

	private void deleteReport(final int position) {
		// The id is captured before the request so the success handler can find the row by id,
		// since positions may shift while the call is in flight.
		final int id = getItem(position).getReport_id();
		// The waiting dialog is closed in both the success and the failure handler.
		ProgressUtil.showWaittingDialog(fragment.getActivity());
		WebServiceUtils.getInstance().deleteReport(id, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				ProgressUtil.closeWaittingDialog();
				// A null body closes the dialog with no message and no list change.
				if (response != null) {
					LogUtils.v(TAG, "response" + response.toString() + "statusCode" + statusCode
							+ "headers" + headers.toString());
					ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
					if (apiResultModel.isSuccess()) {
						// Removes only the first entity with the matching id; if none remains,
						// nothing changes.
						for (int i = 0; i < reportEntities.size(); i++) {
							if (reportEntities.get(i).getReport_id() == id) {
								deleteItem(i);
								break;
							}
						}
					} else {
						// The toast shows the server's own message for a rejected delete.
						Toast.makeText(fragment.getActivity(), apiResultModel.getMsg(),
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ProgressUtil.closeWaittingDialog();
				// A generic failure toast is shown whether or not an error body came back; the
				// body is only logged when present.
				Toast.makeText(fragment.getActivity(), R.string.msg_summit_fail, Toast.LENGTH_SHORT)
						.show();
				if (errorResponse != null) {
					LogUtils.v(TAG, errorResponse.toString());
				}

			}
		});

	}
}
