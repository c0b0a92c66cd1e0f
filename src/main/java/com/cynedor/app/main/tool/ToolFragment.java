/*
 * Hosts the app's tool entries, and every click on them goes through one onClick switch. Most
 * entries first require a login and open LoginActivity otherwise; three of them also require a
 * network connection. The dealer-certification entry makes a network call in getTraderInfo and,
 * from the returned status, opens one of three merchant screens. The shared intent field is
 * overwritten by each click before it is used, and the tip dialog is created in initView once the
 * views exist.
 */
package com.cynedor.app.main.tool;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseFragment;
import com.cynedor.app.main.home.PayActivity;
import com.cynedor.app.main.profile.LoginActivity;
import com.cynedor.app.main.report.WebActivity;
import com.cynedor.app.main.tool.activity.CheckIllegalActivity;
import com.cynedor.app.main.tool.activity.VehicleTypeActivity;
import com.cynedor.app.main.tool.carmerchant.activity.AuthenticingnActivity;
import com.cynedor.app.main.tool.carmerchant.activity.MerchantApproveActivity;
import com.cynedor.app.main.tool.carmerchant.activity.MerchantServiceActivity;
import com.cynedor.app.main.tool.carmerchant.enity.TraderInfo;
import com.cynedor.app.main.tool.limitMove.activity.LimitMoveQueryActivity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.view.dialog.TipeDialog1;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * app功能fragment
 */
public class ToolFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Click targets for the tool entries; initView binds each one, including those on the next
     * line, to this fragment as the listener.
     */
    private TextView rule, income;//违章规则，车务代理收入
    private TextView tvCheckType, tvLimitMove, tvDealerCertification, tvCheckDamaged;
    /**
     * Reused by several click branches; it holds only the most recent intent, and no branch reads
     * an earlier value.
     */
    private Intent intent;
    private TipeDialog1 mTipeDialog;
    /**
     * Parses the data part of the trader-info response into TraderInfo inside getTraderInfo.
     */
    private Gson gson = new Gson();

    private Toast toast;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to the container, because the fragment framework adds the
        // returned view itself.
        View rootView = inflater.inflate(R.layout.fagment_tool, container, false);
        initView(rootView);
        return rootView;
    }

    /**
     * Views are looked up in the root that was just inflated, so this must run inside onCreateView
     * before the root is returned; a missing id would leave a field null and its
     * setOnClickListener call would throw.
     */
    private void initView(View view) {
        rule = (TextView) view.findViewById(R.id.text_rule);
        income = (TextView) view.findViewById(R.id.text_income);
        tvCheckType = (TextView) view.findViewById(R.id.text_check_carType);
        tvLimitMove = (TextView) view.findViewById(R.id.text_limit_move);
        //经销商认证和珍宝验车
        tvDealerCertification = (TextView) view.findViewById(R.id.tv_dealer_certification);
        tvCheckDamaged = (TextView) view.findViewById(R.id.tv_check_damaged);

        rule.setOnClickListener(this);
        income.setOnClickListener(this);
        tvCheckType.setOnClickListener(this);
        tvLimitMove.setOnClickListener(this);
        tvDealerCertification.setOnClickListener(this);
        tvCheckDamaged.setOnClickListener(this);
        // Built from the host activity, which is already attached when onCreateView calls this
        // method.
        mTipeDialog = new TipeDialog1(getActivity());
    }


    public void onResume() {
        super.onResume();

    }

    public void onPause() {
        super.onPause();

    }

    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onStop() {
        super.onStop();

    }


    @Override
    public void onClick(View v) {
        // Every branch except the damage-check web page checks login first, and every login
        // redirect uses the same extra type 8 and request code 15, wherever it starts.
        switch (v.getId()) {
            case R.id.text_income:
                // This entry and the vehicle-type entry skip the network check that the rule,
                // limit-move and dealer entries make.
                if (hasLogined()) {
                    intent = new Intent(getActivity(), PayActivity.class);
                    intent.putExtra("type", 21);
                    startActivityForResult(intent, 18);
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("type", 8);
                    startActivityForResult(intent, 15);
                }
                break;
            case R.id.tv_dealer_certification:
                // With no connection, this method ignores the click.
                if (isNetworkConnected()) {
                    if (hasLogined()) {
                        // No screen is started here; the screen that opens depends on the server
                        // reply handled in getTraderInfo.
                        getTraderInfo();
                    } else {
                        intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("type", 8);
                        startActivityForResult(intent, 15);
                    }
                }
                break;
            case R.id.text_rule:

                if (isNetworkConnected()) {
                    if (hasLogined()) {
                        intent = new Intent(getActivity(), CheckIllegalActivity.class);
                        // Started without asking for a result, unlike the other feature screens in
                        // this switch.
                        startActivity(intent);
                    } else {
                        intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("type", 8);
                        startActivityForResult(intent, 15);
                    }
                }
                break;
            case R.id.text_limit_move:
                if (isNetworkConnected()) {
                    if (hasLogined()) {
                        intent = new Intent(getActivity(), LimitMoveQueryActivity.class);
                        intent.putExtra("type", 35);
                        startActivityForResult(intent, 34);
                    } else {
                        intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("type", 8);
                        startActivityForResult(intent, 15);
                    }
                }
                break;
            case R.id.text_check_carType:
                if (hasLogined()) {
                    intent = new Intent(getActivity(), VehicleTypeActivity.class);
                    intent.putExtra("type", 31);
                    startActivityForResult(intent, 32);
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("type", 8);
                    startActivityForResult(intent, 15);
                }
                break;
            case R.id.tv_check_damaged:
                // Opens with no login or network check, and uses a local Intent instead of the
                // shared field.
                Intent webIntent = new Intent(getActivity(), WebActivity.class);
                webIntent.putExtra("url", "http://api.vehicle-app.example/api/v6/tianjings");
                startActivity(webIntent);
                break;
        }
    }

    /**
     * Requests the current user's trader record and routes by the outcome. A successful result
     * opens the service screen with the parsed TraderInfo. Status "undefined" opens the approval
     * form and status "loading" opens the in-progress screen, while any other status opens
     * nothing.
     */
    private void getTraderInfo() {
        // The waiting dialog opened here is closed in onSuccess once a response body is present,
        // or in onFailure.
        ProgressUtil.showWaittingDialog(getActivity());
        WebServiceUtils.getInstance().tradersInfo(new JsonHttpResponseHandler() {
            // The handler calls one of three failure overloads, chosen by the shape of the
            // response body (JSON object, JSON array or raw string); each overload closes the
            // waiting dialog so it does not stay on screen after an error.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressUtil.closeWaittingDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressUtil.closeWaittingDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ProgressUtil.closeWaittingDialog();
            }
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ProgressUtil.closeWaittingDialog();
                    // The result is wrapped into a status and a data part. The data string is
                    // parsed into TraderInfo before success is checked, so it is also built for
                    // the non-success branches, which do not use it.
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    TraderInfo traderInfo = gson.fromJson(apiCallResult.getDataString(), TraderInfo.class);
                    if (apiCallResult.isSuccess()) {//重新认证
                        Intent intent = new Intent(getActivity(), MerchantServiceActivity.class);
                        intent.putExtra("traderInfo", traderInfo);
                        // Started through the host activity rather than the fragment, so no result
                        // returns to this fragment.
                        getActivity().startActivity(intent);
                    } else {//认证
                        // Only the two statuses checked here lead to a screen; any other
                        // non-success status leaves the user on this fragment with the dialog
                        // already closed.
                        if (apiCallResult.getStatus().equals("undefined")) {
                            Intent intent = new Intent(getActivity(), MerchantApproveActivity.class);
                            getActivity().startActivity(intent);
                        } else if (apiCallResult.getStatus().equals("loading")) {
                            Intent intent = new Intent(getActivity(), AuthenticingnActivity.class);
                            getActivity().startActivity(intent);
                        }
                    }
                }
            }
        });
    }

}
