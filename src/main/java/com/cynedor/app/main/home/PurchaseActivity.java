/*
 * Shows a grid of purchasable packages loaded from the server and opens PayActivity for the chosen
 * one. The network response is parsed into a list; the first package whose quantity is 1 is taken
 * out of that list and kept apart for the single-query button, and the rest go to the grid
 * adapter. The purchase button sends whatever item the adapter currently has selected. Both
 * buttons launch PayActivity with request code 18, and a result of 19 for that request is passed
 * back to this screen's caller before it closes.
 */
package com.cynedor.app.main.home;

import android.content.Context;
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

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class PurchaseActivity extends BaseActivity {
    private Context context;
    private GridView gview;
    private PurchasePackageAdapter adapter;
    private TextView tv_purcahse;
    private TextView save_money;
    private TextView single_query;
    private TextView tv_empty_view;

    /**
     * Holds the full generic type so Gson builds an ArrayList of PurchasePackageEntity instead of
     * a list of untyped maps.
     */
    private Type listType;
    private Gson gson;
    private ArrayList<PurchasePackageEntity> purchasePackageEntities;
    /**
     * Set to the first grid entry in updateList; it only gates the purchase button and is not what
     * gets sent to PayActivity.
     */
    private PurchasePackageEntity purchasePackageEntity;
    /**
     * The package with quantity 1, removed from the grid list; it stays null if no such package
     * came back or the request has not finished.
     */
    private PurchasePackageEntity mPurchasePackageEntity;

    private String TAG = "PurchaseActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        // The order matters: init creates the adapter that loadView attaches, and initView must
        // run before loadView because loadView uses every view it finds.
        init();
        initTitlebar();
        initView();
        loadView();
    }

    private void init() {
        context = this;
        gson = new Gson();
        // The anonymous TypeToken subclass is what keeps the element type available at runtime.
        listType = new TypeToken<ArrayList<PurchasePackageEntity>>() {
        }.getType();
        purchasePackageEntities = new ArrayList<>();
        // The adapter starts with this empty list. Later responses reassign the field to a new
        // list, so the grid only changes through adapter.update in updateList.
        adapter = new PurchasePackageAdapter(this, purchasePackageEntities);
    }

    private void initTitlebar() {
        TitlebarUtil.setTitle(this, R.string.title_activity_purchase);
        TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        gview = (GridView) findViewById(R.id.gview);
        tv_purcahse = (TextView) findViewById(R.id.activity_purchase_tv_purchase);
        save_money = (TextView) findViewById(R.id.purchase_save_money);
        single_query = (TextView) findViewById(R.id.purchase_single_query);
        tv_empty_view = (TextView) findViewById(R.id.activity_purchase_tv_empty_view);
    }

    private void loadView() {
        // When offline, no request is sent and the empty view shows the load-failure text. The
        // grid is still wired below, so that text is what appears.
        if (isNetworkConnected()) {
            getPurchasePackageList();

        } else {
            tv_empty_view.setText(getString(R.string.msg_load_fail));
        }

        gview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The selection is kept only in the adapter; the purchase click reads it back
                // through getSelecteItem.
                adapter.setCurrentChoiceIndex(position);
            }
        });
        // The empty view is set before the adapter so the text shows while the list is still empty
        // or the request is pending.
        gview.setEmptyView(tv_empty_view);
        gview.setAdapter(adapter);
        gview.setVisibility(View.VISIBLE);
        tv_purcahse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until updateList has seen at least one remaining package.
                if (purchasePackageEntity != null) {
                    Intent intent = new Intent(PurchaseActivity.this, PayActivity.class);
                    intent.putExtra("EmissionEntity", adapter.getSelecteItem());
                    intent.putExtra("type", 21);
                    // Request code 18 is the one onActivityResult checks for.
                    startActivityForResult(intent, 18);

                }
            }
        });
        single_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPurchasePackageEntity == null) {
                    Toast.makeText(PurchaseActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(PurchaseActivity.this, PayActivity.class);
                    intent.putExtra("EmissionEntity",mPurchasePackageEntity);
                    intent.putExtra("type", 21);
                    startActivityForResult(intent, 18);
                }

            }
        });
    }

    private void getPurchasePackageList() {
        // The dialog is closed in both onSuccess and onFailure, so every completed request
        // dismisses it.
        ProgressUtil.showWaittingDialog(context);
        WebServiceUtils.getInstance().purchasePackageList(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                ProgressUtil.closeWaittingDialog();
                if (response.toString() != null) {
                    LogUtils.d(TAG, response.toString());
                    ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
                    if (apiResultModel.isSuccess()) {
                        LogUtils.d(TAG, apiResultModel.getDataString());
                        // This replaces the field's list and does not change the adapter's list.
                        // It can be null when the data string is empty.
                        purchasePackageEntities = gson.fromJson(apiResultModel.getDataString(), listType);

                        if (purchasePackageEntities != null && purchasePackageEntities.size() > 0) {
                            // Only the first quantity-1 entry is removed, and the break stops the
                            // loop before the shifted indexes are read. Example: quantities [3, 1,
                            // 6] leave mPurchasePackageEntity as the second entry and the grid
                            // with [3, 6].
                            for (int i = 0; i < purchasePackageEntities.size(); i++) {
                                if (purchasePackageEntities.get(i).getQuantity() == 1) {
                                    mPurchasePackageEntity = purchasePackageEntities.get(i);
                                    purchasePackageEntities.remove(i);
                                    break;
                                }
                            }
                        } else {
                            // In this branch updateList also shows a load-failure toast, because
                            // the list is null or empty.
                            tv_empty_view.setText(getString(R.string.has_no_package));
                        }
                        LogUtils.d(TAG, "purchasePackageEntities" + purchasePackageEntities);
                        // A response whose only package has quantity 1 also ends up here as an
                        // empty list. For example, [1] becomes [], so updateList takes its toast
                        // branch even though the single-query button has data.
                        updateList(purchasePackageEntities);
                    } else {
                        Toast.makeText(context, apiResultModel.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressUtil.closeWaittingDialog();
                Toast.makeText(context, getString(R.string.msg_load_fail), Toast.LENGTH_SHORT).show();
                if (errorResponse != null) {
                    LogUtils.v(TAG, "fail " + errorResponse.toString());
                }
            }
        });
    }

    private void updateList(ArrayList<PurchasePackageEntity> purchasePackageEntities) {
        if (purchasePackageEntities != null && purchasePackageEntities.size() > 0) {
            // The three text views are made visible only here, when at least one package remains
            // for the grid.
            tv_purcahse.setVisibility(View.VISIBLE);
            single_query.setVisibility(View.VISIBLE);
            save_money.setVisibility(View.VISIBLE);
            purchasePackageEntity = purchasePackageEntities.get(0);
            adapter.update(purchasePackageEntities);
        } else {
            Toast.makeText(context, getString(R.string.msg_load_fail), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.v(TAG, "requestCode=" + requestCode + "resultCode=" + resultCode);
        // Only result 19 for request 18 is forwarded to the caller. Any other result leaves this
        // screen open.
        if (requestCode == 18 && resultCode == 19) {
            setResult(resultCode);
            finish();
        }
    }
}
