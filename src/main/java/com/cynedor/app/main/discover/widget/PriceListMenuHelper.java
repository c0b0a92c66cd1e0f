/*
 * Shows a drop-down price-sort menu as a PopupWindow below topView, with a FrameLayout mask behind
 * it whose foreground alpha is raised while the menu is open. The constructor builds the ListView
 * and adapter first and then wraps that list in the popup, so initListView must run before
 * initPopupWindow. showMenu toggles the popup. Tapping a row records selectedPosition, sends an
 * analytics event, reports the choice through OnMenuClick and dismisses the popup. The dismiss
 * listener then restores the mask, the tv_price_select color and its down arrow, and the adapter
 * reads the same data list and selectedPosition, so the tick follows the last tapped row.
 */
package com.cynedor.app.main.discover.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.cynedor.app.R;
import com.cynedor.app.main.discover.OnMenuClick;
import com.cynedor.app.utils.SharedPreferencesUtil;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.List;

public class PriceListMenuHelper {



	private Context mContext;

	private View topView;
	private ListView listView;
	private List<String> data;

	private ListAdapter adapter;
	/**
	 * Index of the ticked row; it starts at 0, so the first entry appears selected before any tap.
	 */
	private int selectedPosition = 0;
	TextView tv_price_select;
	private PopupWindow popupWindow;

	private FrameLayout container;

	public PriceListMenuHelper(final Context context, View topView, OnMenuClick clickListener, List<String> data, FrameLayout container, TextView tv_price_select) {
		mContext = context;
		this.topView = topView;
		this.data = data;
		this.tv_price_select = tv_price_select;
		this.container = container;
		// Requires the container to have a foreground drawable; alpha 0 keeps the mask invisible
		// until showMenu raises it.
		this.container.getForeground().setAlpha(0);
		initListView(clickListener);
		initPopupWindow();
	}

	private void initListView(final OnMenuClick clickListener) {
		listView = new ListView(mContext);
		// List dividers are removed because each row draws its own line_price separator, which the
		// adapter hides on the last row.
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setBackgroundColor(Color.WHITE);
		adapter = new ListAdapter(mContext);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stored before dismissing so that the next showMenu, which calls
				// notifyDataSetChanged, ticks this row.
				selectedPosition = position;
				CountEvent cEvent = new CountEvent("onsell_sort");
				// The user key falls back to unLogin when no user name is saved, so every sort
				// event carries a user value alongside the chosen label.
				if(!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(mContext))){
					cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(mContext));
				}else{
					cEvent.addKeyValue("user", "unLogin");
				}
				cEvent.addKeyValue("sort", data.get(position));
				JAnalyticsInterface.onEvent(mContext, cEvent);
				// The second argument is passed empty; the listener gets the position and the
				// label of the chosen entry.
				clickListener.onPopupMenuClick(position, "", data.get(position));
				popupWindow.dismiss();
			}

		});
	}

	private void initPopupWindow() {
		// Focusable, full-width popup sized to the list's height; with a background drawable and
		// outside touches enabled, a tap outside dismisses it and fires the dismiss listener
		// below.
		popupWindow = new PopupWindow(listView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

		// 关闭时恢复遮罩、文字颜色和箭头
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (container != null) {
					container.getForeground().setAlpha(0);
					tv_price_select.setTextColor(Color.parseColor("#323232"));
					// Swap the arrow back to back_down; setBounds is required because
					// setCompoundDrawables uses the drawable's bounds as they are.
					Drawable drawable= mContext.getResources().getDrawable(R.drawable.back_down);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					tv_price_select.setCompoundDrawables(null, null, drawable, null);
					container.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 显示或关闭菜单
	 */
	public void showMenu()  {
		// Refresh first so the tick and row colors match the current selectedPosition and data
		// before the popup shows.
		adapter.notifyDataSetChanged();
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
			container.setVisibility(View.GONE);
		}else {
			container.setVisibility(View.VISIBLE);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchable(true);
			// Anchored directly below topView with a 2-pixel vertical offset.
			popupWindow.showAsDropDown(topView, 0, 2);
			if (container != null) {
				// Alpha 120 out of 255 partly dims the content under the menu; the dismiss
				// listener resets it to 0.
				container.getForeground().setAlpha(120);
			}
		}
	}
	public boolean isShow() {

		return popupWindow.isShowing();

	}

    TextView textView;
    WindowManager mWindowManager;

	/**
	 * Adds a full-screen overlay window while the popup is showing and removes it once the popup
	 * is not; textView is kept and checked for null, so at most one overlay exists.
	 * FLAG_NOT_TOUCHABLE lets touches pass through it to the windows below.
	 */
	public void night(){

		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |//设置后，不获取焦点，也不能弹出软键盘：
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,//设置后，窗口不接收触摸事件
				PixelFormat.TRANSLUCENT);

		lp.gravity = Gravity.BOTTOM ;
		lp.y= 10;
		if(popupWindow.isShowing()){
			if (textView == null) {
				textView = new TextView(mContext);
				textView.setBackgroundColor(0x99000000);
				mWindowManager.addView(textView, lp);
			}
		}else if (textView != null) {
			textView.setVisibility(View.VISIBLE);
			mWindowManager.removeView(textView);
			textView = null;
		}
	}

	private class ListAdapter extends ArrayAdapter<String> {

		public ListAdapter(Context context) {
			// Backed by the shared data list, so the adapter's count follows that list.
			super(context, R.layout.item_price_list, data);
		}

		private Holder getHolder(View v) {
			// Reuses the Holder cached in the view's tag, so findViewById runs only once per
			// inflated row.
			Holder holder = (Holder) v.getTag();
			if (holder == null) {
				holder = new Holder(v);
				v.setTag(holder);
			}
			return holder;
		}

		@Override
		public View getView(final int position, View row, ViewGroup parent) {
			View v = row;
			Holder holder;
			if (v == null) {
				v = LayoutInflater.from(mContext).inflate(R.layout.item_price_list, null);
			}
			holder = getHolder(v);
			holder.textview.setText(data.get(position));
			// Both branches set the tick and the text color, because a recycled row view still
			// carries the state of the row it showed before.
			if (position == selectedPosition) {
				holder.imageView.setVisibility(View.VISIBLE);
				holder.textview.setTextColor(Color.parseColor("#3d5b96"));
			} else {
				holder.imageView.setVisibility(View.GONE);
				holder.textview.setTextColor(Color.parseColor("#323232"));
			}
			// The last row hides its separator; with 3 entries, only rows 0 and 1 show a line.
			if (position == data.size()-1) {
				holder.line.setVisibility(View.GONE);
			} else {
				holder.line.setVisibility(View.VISIBLE);
			}


			return v;
		}

		private class Holder {
			public TextView textview;
			public ImageView imageView;
			public TextView line;

			public Holder(View v) {
				textview = (TextView) v.findViewById(R.id.item_price);
				imageView = (ImageView) v.findViewById(R.id.iv_selected);
				line = (TextView) v.findViewById(R.id.line_price);
			}
		}
	}

}
