/*
 * Shows a minutes:seconds countdown on a TextView and, when it ends, finishes a
 * SubmitOrdersActivity, returning an order id if the activity passed one through setId. The
 * constructor registers this timer with the activity. bt and the two resource setters must be set
 * before start(), since onTick and onFinish use bt without a null check.
 */
package com.cynedor.app.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.cynedor.app.main.tool.activity.SubmitOrdersActivity;

/* Countdown that shows minutes:seconds and closes the order screen when it ends */
public class ButtonTimeCountDay extends CountDownTimer implements SubmitOrdersActivity.SetOrderIdInterface {
	private TextView bt;
	private SubmitOrdersActivity mContext;
	private int tickResource;
	private int finishResource;
	private String content = "";
	private String orderId;
	private TextView tv;

	public ButtonTimeCountDay(long millisInFuture, long countDownInterval,
			SubmitOrdersActivity context) {
		super(millisInFuture, countDownInterval);
		this.mContext=context;
		this.mContext.setSetOrderIdInterface(this);
	}
	public void init(){
		this.mContext.setSetOrderIdInterface(this);
	}

	public TextView getTv() {
		return tv;
	}

	public void setTv(TextView tv) {
		this.tv = tv;
	}

	public int getFinishResource() {
		return finishResource;
	}

	public void setFinishResource(int finishResource) {
		this.finishResource = finishResource;
	}

	public int getTickResource() {
		return tickResource;
	}

	public void setTickResource(int tickResource) {
		this.tickResource = tickResource;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public TextView getBt() {
		return bt;
	}

	public void setBt(TextView bt) {
		this.bt = bt;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		bt.setClickable(false);
		// Minutes are taken modulo one hour and seconds are not zero-padded, so 125000 ms left
		// shows "2:5" and any whole hours are dropped.
		bt.setText(millisUntilFinished % (1000 * 60 * 60) / (1000 * 60) + ":"
				+ millisUntilFinished % (1000 * 60) / 1000);
		bt.setBackgroundResource(tickResource);
	}

	@Override
	public void onFinish() {
		bt.setText(content);
		bt.setClickable(true);
		bt.setBackgroundResource(finishResource);
		bt.setTextColor(Color.parseColor("#ffffff"));
		// With an id, result code 37 carries it under the "orderId" extra; without one, the
		// activity finishes with no result set.
		if(orderId!=null){
			Intent orderIdIntent = new Intent();
			orderIdIntent.putExtra("orderId", orderId);
			mContext.setResult(37, orderIdIntent);
			mContext.finish();
		}else{
			mContext.finish();
		}
		// tv is optional and is hidden only if setTv was called.
		if (tv != null) {
			tv.setVisibility(View.GONE);
		}
	}
	@Override
	public void setId(String id) {
		this.orderId=id;		
	}
}
