/*
 * Lists the user's vouchers fetched from the server and returns the one the user checks to the
 * calling screen. The caller supplies isHide and conupon_position through intent extras, and both
 * are read before the views are set up and before the adapter is built. The adapter reports checks
 * through checked(), which records the voucher id, price and position. Tapping the use card sends
 * them back with result 43, and the title back button returns result 45 with no voucher data.
 */
package com.cynedor.app.main.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.home.adapter.VoucherAdapter;
import com.cynedor.app.main.home.entity.VoucherEntity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.view.ListViewForScrollView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VouchersActivity extends BaseActivity implements  VoucherAdapter.CheckInterface  {

    private CardView cv_voucher_use;
    private ListViewForScrollView listview_vouchers;
    private TextView empty_voucher;
    private TextView voucher_empty_tipe;
    private TextView tv_coupons_tipe;
    private TextView tv_warm_prompt;
     private  int voucher=0;
    private boolean isHide;
    /**
     * -1 means no voucher is checked yet; the use card's click handler branches on this value.
     */
    private int id = -1;
    private int conupon_position = -1;  //没有进来时候为-1
    private Type type;
    private Gson gson;
    VoucherAdapter voucherAdapter;
    List<VoucherEntity> mVoucherEntityList;   //存优惠券列表
    private VoucherEntity mVoucherEntity;  //单个优惠券
    private RelativeLayout lv_voucher_use;
    /**
     * Price of the checked voucher, returned together with its id.
     */
    private int price;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_vouchers);
        isNetworkConnected();
       // init must come before initview because initview reads isHide. It also creates the empty
       // list, so the use card's size() call has a list before the response arrives.
       init();
        initTitle();
        initview();
        initVoucherData();
    }

    private void initview() {
        cv_voucher_use = (CardView) findViewById(R.id.cv_voucher_use);
        listview_vouchers = (ListViewForScrollView) findViewById(R.id.listview_vouchers);
        empty_voucher = (TextView) findViewById(R.id.empty_voucher);
        voucher_empty_tipe = (TextView) findViewById(R.id.voucher_empty_tipe);
        tv_coupons_tipe = (TextView) findViewById(R.id.tv_coupons_tipe);
        tv_warm_prompt = (TextView) findViewById(R.id.tv_warm_prompt);
        // When hidden, the position passed in by the caller is reset to -1 before the adapter
        // receives it.
        if (isHide) {
            cv_voucher_use.setVisibility(View.GONE);
            empty_voucher.setVisibility(View.GONE);
            conupon_position=-1;
        } else {
            empty_voucher.setVisibility(View.VISIBLE);
            cv_voucher_use.setVisibility(View.VISIBLE);
        }
        cv_voucher_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With nothing checked, a non-empty list only prompts the user to check a voucher.
                // An empty list shows a toast and closes without setting a result.
                if(id==-1){
                    if (mVoucherEntityList.size() != 0) {
                        Toast.makeText(VouchersActivity.this, "请勾选代金券", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(VouchersActivity.this, "您暂无代金券", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }else{
                    Intent intent = new Intent();
                    intent.putExtra("coupon_id", id);
                    intent.putExtra("price", price);
                    intent.putExtra("conupon_position", conupon_position);
                    // Result 43 carries the id, price and position recorded by the last checked()
                    // call.
                    setResult(43, intent);
                    finish();
                }

            }
        });
    }

    private void init(){
        gson = new Gson();
        type = new TypeToken<ArrayList<VoucherEntity>>() {
        }.getType();
     Bundle bundle = getIntent().getExtras();
        /*获取优惠券的位置*/
        isHide = bundle.getBoolean("isHide", false);
        // getInt without a default gives 0 when the caller omits this extra.
        conupon_position = bundle.getInt("conupon_position");  //优惠券的位置
        mVoucherEntityList =new ArrayList<>();
    }

    private void initTitle() {
        TitlebarUtil.setTitle(VouchersActivity.this, "代金券");
        TitlebarUtil.showLeftFirstButton(VouchersActivity.this).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The back button returns 45 with an empty intent, so the caller gets no voucher
                // fields.
                setResult(45, intent);
                finish();
            }
        });
    }

    @Override
    public void checked(int position) {
        // The position indexes mVoucherEntityList directly, which works because the adapter was
        // built on this same list.
        if(mVoucherEntityList.size()!=0){
            id=mVoucherEntityList.get(position).getId();
            price=mVoucherEntityList.get(position).getPrice();
            conupon_position=position;

        }

    }

    private void initVoucherData() {//代金券
        ProgressUtil.showWaittingDialog(VouchersActivity.this);
        WebServiceUtils.getInstance().coupons(0, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                ProgressUtil.closeWaittingDialog();
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        // This replaces the empty list from init. Gson can return null for empty
                        // data, and that case leads to emptyView.
                        mVoucherEntityList = gson.fromJson(apiCallResult.getDataString(), type);
                        if (mVoucherEntityList == null || mVoucherEntityList.size() == 0) {
                           emptyView();
                        }else{
                            // A new adapter is built for each successful response, and it receives
                            // the isHide flag and the current position.
                            voucherAdapter = new VoucherAdapter(mVoucherEntityList, VouchersActivity.this, isHide,conupon_position);
                            listview_vouchers.setAdapter(voucherAdapter);
                            // The callback is registered here, so checks made on this adapter
                            // reach checked().
                            voucherAdapter.setCheckInterface( VouchersActivity.this);
                            voucherAdapter.notifyDataSetChanged();
                        }
                    }else{
                        Toast.makeText(VouchersActivity.this, apiCallResult.getMsg(), Toast.LENGTH_LONG).show();
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ProgressUtil.closeWaittingDialog();
                Toast.makeText(VouchersActivity.this, "请求失败，请重新进入", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Hiding the use card removes its click handler from reach, so an empty list never gets the
     * "no vouchers" branch from the card.
     */
    private void emptyView(){
        voucher_empty_tipe.setVisibility(View.VISIBLE);
        cv_voucher_use.setVisibility(View.GONE);
        tv_coupons_tipe.setVisibility(View.GONE);
        tv_warm_prompt.setVisibility(View.GONE);
    }

}
