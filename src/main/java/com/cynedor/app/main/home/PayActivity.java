/*
 * Recharge screen. onCreate loads the package list into a single-choice grid and preselects the
 * package passed in the intent. Count buttons, grid taps and a voucher chosen on VouchersActivity
 * each update the shown total through updateTotal. Submitting sends count, pay type, package id
 * and coupon id to the server, reads order_id from the reply and passes it to Billing.pay. Count,
 * coupon and selection live in fields shared by these handlers.
 */
package com.cynedor.app.main.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.home.adapter.PurchasePackageAdapter;
import com.cynedor.app.main.home.entity.PurchasePackageEntity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.LogUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.TitlebarUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import billing.Billing;
import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recharge: pick a package, a count and optionally a voucher, create the order at the server and
 * pay it. Result 19 is set only after a paid order.
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 支付方式
     */
    private static final int PAY_TYPE = 1;

    private String TAG = "PayActivity";
    private GridView gview;
    private TextView tv_empty_view;
    private TextView tv_count;
    private TextView tv_voucher;
    private TextView tv_total;
    private PurchasePackageAdapter adapter;
    private PurchasePackageEntity purchasePackageEntity;
    private Gson gson = new Gson();

    /**
     * Package quantity ordered; the minus button never takes it below 1.
     */
    private int count = 1;
    /**
     * -1 means no voucher chosen; it is sent as-is with the order request.
     */
    private int coupon_id = -1;
    /**
     * Voucher discount subtracted from the total; 0 while no voucher is chosen.
     */
    private int coupon_price = 0;
    /**
     * Position of the chosen voucher in VouchersActivity's list, sent back there so it opens with
     * that voucher checked.
     */
    private int conupon_position = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // 从套餐页带来的套餐，没有时默认选第一个
        purchasePackageEntity = (PurchasePackageEntity) getIntent().getSerializableExtra("EmissionEntity");
        initTitlebar();
        initView();
        getPurchasePackageList();
    }

    private void initTitlebar() {
        TitlebarUtil.setTitle(this, R.string.title_activity_pay);
        TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        gview = (GridView) findViewById(R.id.pay_package_grid);
        tv_empty_view = (TextView) findViewById(R.id.pay_tv_empty_view);
        tv_count = (TextView) findViewById(R.id.pay_count);
        tv_voucher = (TextView) findViewById(R.id.pay_voucher);
        tv_total = (TextView) findViewById(R.id.pay_total);
        findViewById(R.id.pay_count_minus).setOnClickListener(this);
        findViewById(R.id.pay_count_plus).setOnClickListener(this);
        findViewById(R.id.pay_voucher_row).setOnClickListener(this);
        findViewById(R.id.pay_submit).setOnClickListener(this);

        // The grid starts empty, so getSelecteItem returns null and the total stays blank until
        // the list loads.
        adapter = new PurchasePackageAdapter(this, new ArrayList<PurchasePackageEntity>());
        gview.setEmptyView(tv_empty_view);
        gview.setAdapter(adapter);
        gview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setCurrentChoiceIndex(position);
                updateTotal();
            }
        });
    }

    private void getPurchasePackageList() {
        // Every callback below closes this dialog, including the null-response path.
        ProgressUtil.showWaittingDialog(this);
        WebServiceUtils.getInstance().purchasePackageList(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                ProgressUtil.closeWaittingDialog();
                if (response != null) {
                    ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
                    if (apiResultModel.isSuccess()) {
                        // Gson needs a TypeToken to keep the element type of the generic list when
                        // parsing the data string.
                        Type listType = new TypeToken<ArrayList<PurchasePackageEntity>>() {
                        }.getType();
                        ArrayList<PurchasePackageEntity> list = gson.fromJson(apiResultModel.getDataString(), listType);
                        // With no packages the adapter stays empty, and the grid keeps showing its
                        // empty view, now with the no-package text.
                        if (list == null || list.size() == 0) {
                            tv_empty_view.setText(getString(R.string.has_no_package));
                            return;
                        }
                        // Preselect the package whose id matches the one passed in; with none
                        // passed or no match, the first package is used.
                        int index = 0;
                        if (purchasePackageEntity != null) {
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).getId() == purchasePackageEntity.getId()) {
                                    index = i;
                                    break;
                                }
                            }
                        }
                        // The list goes in before the index, so setCurrentChoiceIndex and
                        // updateTotal see the new items.
                        adapter.update(list);
                        adapter.setCurrentChoiceIndex(index);
                        updateTotal();
                    } else {
                        // A server-side error message is shown as a toast, and the grid keeps its
                        // empty view.
                        Toast.makeText(PayActivity.this, apiResultModel.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressUtil.closeWaittingDialog();
                // Both failure overloads show the load-failed text in the empty view instead of a
                // toast.
                tv_empty_view.setText(getString(R.string.msg_load_fail));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ProgressUtil.closeWaittingDialog();
                tv_empty_view.setText(getString(R.string.msg_load_fail));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_count_minus:
                if (count > 1) {
                    count--;
                    updateTotal();
                }
                break;
            case R.id.pay_count_plus:
                // No upper limit is applied to the count here.
                count++;
                updateTotal();
                break;
            case R.id.pay_voucher_row:
                Intent intent = new Intent(this, VouchersActivity.class);
                // isHide false makes the vouchers selectable; the reply comes back through
                // onActivityResult with request 42 and result 43.
                intent.putExtra("isHide", false);
                intent.putExtra("conupon_position", conupon_position);
                startActivityForResult(intent, 42);
                break;
            case R.id.pay_submit:
                pay();
                break;
            default:
                break;
        }
    }

    private void updateTotal() {
        tv_count.setText(String.valueOf(count));
        PurchasePackageEntity selected = adapter.getSelecteItem();
        if (selected == null) {
            tv_total.setText("");
            return;
        }
        // Example: price 30, count 2 and a voucher of 10 give 50; a voucher of 80 would give -20,
        // which the clamp below shows as 0.
        int total = selected.getPrice() * count - coupon_price;
        tv_total.setText(String.format(getString(R.string.pay_total), Math.max(total, 0)));
    }

    /**
     * 服务端生成订单，再把订单交给支付
     */
    private void pay() {
        final PurchasePackageEntity selected = adapter.getSelecteItem();
        // Submitting before any package is loaded only shows a toast and sends no request.
        if (selected == null) {
            Toast.makeText(this, R.string.pay_choose_package_first, Toast.LENGTH_SHORT).show();
            return;
        }
        ProgressUtil.showWaittingDialog(this);
        // Count goes as a string; coupon_id is -1 when no voucher was picked.
        WebServiceUtils.getInstance().payPackageForAndroid(String.valueOf(count), PAY_TYPE, selected.getId(), coupon_id, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                ProgressUtil.closeWaittingDialog();
                if (response != null) {
                    LogUtils.v(TAG, "payPackageForAndroid=" + response.toString());
                    ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
                    if (apiResultModel.isSuccess()) {
                        try {
                            // The data field is itself parsed as a JSON object; if order_id is
                            // missing, the exception is only logged and the user sees nothing,
                            // because the progress dialog was already closed above.
                            String orderId = new JSONObject(apiResultModel.getDataString()).getString("order_id");
                            // Hands the server's order id to Billing; its callback decides whether
                            // the screen closes.
                            Billing.pay(orderId, PAY_TYPE, new Billing.Callback() {
                                @Override
                                public void onResult(boolean paid, String msg) {
                                    if (paid) {
                                        Toast.makeText(PayActivity.this, R.string.pay_success, Toast.LENGTH_SHORT).show();
                                        setResult(19);
                                        finish();
                                    } else {
                                        // On an unpaid result the screen stays open with the same
                                        // selections, so the user can submit again.
                                        Toast.makeText(PayActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(PayActivity.this, apiResultModel.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressUtil.closeWaittingDialog();
                // Network or server errors on submit only show a toast; nothing is reset.
                Toast.makeText(PayActivity.this, R.string.msg_summit_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ProgressUtil.closeWaittingDialog();
                Toast.makeText(PayActivity.this, R.string.msg_summit_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 选中代金券
        if (requestCode == 42 && resultCode == 43 && data != null) {
            // Each extra falls back to the no-voucher default if it is missing.
            coupon_id = data.getIntExtra("coupon_id", -1);
            coupon_price = data.getIntExtra("price", 0);
            conupon_position = data.getIntExtra("conupon_position", -1);
            // The voucher label and the total are refreshed together so they show the same
            // discount.
            tv_voucher.setText(String.format(getString(R.string.pay_voucher_price), coupon_price));
            updateTotal();
        }
    }
}
