/*
 * Loads one order by the order_id extra and shows it: getOrderDetail parses the response into a
 * GetOrderProgressEntity, and loadView copies its summary fields into TextViews and inflates one
 * row per violation record. initView must run first, since loadView writes straight into the views
 * it finds. A receipt entry becomes clickable when the order has a receipt URL. Any failure ends
 * with a centered toast and no data shown.
 */
package com.cynedor.app.main.tool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.report.WebActivity;
import com.cynedor.app.main.tool.entity.GetOrderProgressEntity;
import com.cynedor.app.main.tool.entity.OrderDetailEntity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.utils.ToastUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * 订单详情：代缴进度页点开的订单
 */
public class CompleteOrderActivity extends BaseActivity {
    private TextView tv_plateNum, tv_createdTime, tv_orderStatus, tv_recordCount, tv_chargeTotal, tv_feeTotal,
            tv_payAmount, tv_receipt;
    private LinearLayout lin_order_detail;
    private String order_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_order);
        // May be null when the caller omits it; it is passed to the request as it stands.
        order_id = getIntent().getStringExtra("order_id");
        initTitle();
        initView();
        getOrderDetail();
    }

    private void initTitle() {
        TitlebarUtil.setTitle(this, "订单详情");
        TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        tv_plateNum = (TextView) findViewById(R.id.tv_complete_plateNum);
        tv_createdTime = (TextView) findViewById(R.id.tv_complete_createdTime);
        tv_orderStatus = (TextView) findViewById(R.id.tv_complete_orderStatus);
        tv_recordCount = (TextView) findViewById(R.id.tv_complete_recordCount);
        tv_chargeTotal = (TextView) findViewById(R.id.tv_complete_chargeTotal);
        tv_feeTotal = (TextView) findViewById(R.id.tv_complete_feeTotal);
        tv_payAmount = (TextView) findViewById(R.id.tv_complete_payAmount);
        tv_receipt = (TextView) findViewById(R.id.tv_complete_receipt);
        lin_order_detail = (LinearLayout) findViewById(R.id.lin_complete_order_detail);
    }

    private void getOrderDetail() {
        // Without a network neither a request nor a message happens, leaving the screen as the
        // layout defines it.
        if (!isNetworkConnected()) {
            return;
        }
        ProgressUtil.showWaittingDialog(this);
        WebServiceUtils.getInstance().getOrderDetail(order_id, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The dialog closes before parsing, so it is never left open when the body turns
                // out not to be a success.
                ProgressUtil.closeWaittingDialog();
                // A null body only closes the dialog.
                if (response != null) {
                    ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
                    if (apiResultModel.isSuccess()) {
                        // The data string parses straight into GetOrderProgressEntity, and
                        // loadView then fills every summary field from it.
                        loadView(new Gson().fromJson(apiResultModel.getDataString(), GetOrderProgressEntity.class));
                    } else {
                        // Server-side errors show the server's own message, centered.
                        ToastUtil.show(CompleteOrderActivity.this, apiResultModel.getMsg(), Gravity.CENTER);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ProgressUtil.closeWaittingDialog();
                // Both failure overloads act the same, covering plain-text and JSON error bodies.
                ToastUtil.show(CompleteOrderActivity.this, getString(R.string.msg_load_fail), Gravity.CENTER);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressUtil.closeWaittingDialog();
                ToastUtil.show(CompleteOrderActivity.this, getString(R.string.msg_load_fail), Gravity.CENTER);
            }
        });
    }

    private void loadView(final GetOrderProgressEntity order) {
        tv_plateNum.setText(order.getPlateNum());
        tv_createdTime.setText(order.getCreatedTime());
        tv_orderStatus.setText(order.getOrderStatus());
        tv_recordCount.setText(order.getRecordCount());
        tv_chargeTotal.setText(order.getChargeTotal());
        tv_feeTotal.setText(order.getFeeTotal());
        tv_payAmount.setText(order.getPayAmount());
        // 有发票时可查看
        if (!TextUtils.isEmpty(order.getReceiptUrl())) {
            // Visibility is only ever set to VISIBLE here, so without a receipt URL the view keeps
            // whatever state the layout gives it.
            tv_receipt.setVisibility(View.VISIBLE);
            tv_receipt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The receipt URL opens in WebActivity titled by the literal shown; no
                    // showShare extra is passed, so that page has no share button.
                    Intent intent = new Intent(CompleteOrderActivity.this, WebActivity.class);
                    intent.putExtra("url", order.getReceiptUrl());
                    intent.putExtra("name", "发票");
                    startActivity(intent);
                }
            });
        }
        // 每条违章一行
        lin_order_detail.removeAllViews();
        // A null detail list leaves the container empty.
        if (order.getOrderDetail() != null) {
            for (OrderDetailEntity detail : order.getOrderDetail()) {
                // Each row is inflated with the container but not attached, so it takes the
                // container's layout params and is added by addView below; its reason text joins
                // reason and status in full-width parentheses, so reason A with status B shows as
                // A（B）.
                View item = LayoutInflater.from(this).inflate(R.layout.item_illegal_order, lin_order_detail, false);
                ((TextView) item.findViewById(R.id.tv_order_time)).setText(detail.getTime());
                ((TextView) item.findViewById(R.id.tv_order_location)).setText(detail.getLocation());
                ((TextView) item.findViewById(R.id.tv_order_reason)).setText(detail.getReason() + "（" + detail.getProcessStatus() + "）");
                ((TextView) item.findViewById(R.id.tv_order_demeritPoint)).setText(detail.getDemeritPoint());
                ((TextView) item.findViewById(R.id.tv_order_chargeAmount)).setText(detail.getChargeAmount());
                ((TextView) item.findViewById(R.id.tv_order_feeAmount)).setText(detail.getFeeAmount());
                lin_order_detail.addView(item);
            }
        }
    }
}
