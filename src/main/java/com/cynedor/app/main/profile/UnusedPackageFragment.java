/*
 * Shows how many package uses the user has left, fetched from the server, and offers a button to
 * buy more. getPackageOverage runs when the view is created, once more the first time the page
 * becomes visible while the network is connected, and again after the purchase screen returns
 * result 19 for request 18. Each call shows a waiting dialog, and every callback of the request
 * closes it.
 */
package com.cynedor.app.main.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseFragment;
import com.cynedor.app.main.home.PayActivity;
import com.cynedor.app.main.profile.entity.PackageEntity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.LogUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UnusedPackageFragment extends BaseFragment {

    private String TAG = "UnusedPackageFragment";

    private int package_overage = 0;
    private TextView number_query;
    private TextView buy_package;
    private Context context;
    private Gson gson;
    private Type listType;

    private ArrayList<PackageEntity> packageEntities;

    /**
     * Cleared on the first visible load, so later visibility changes do not request again.
     */
    private boolean isFirstTimeLoad= true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_unused_package, container, false);
        initView(rootView);
        getPackageOverage();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();

    }

    /**
     * isAdded keeps the load from running before the fragment is attached, when getActivity,
     * needed for the waiting dialog, would return null.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // 如果Fragment可见并且activity Created 并且没有加载过数据的话，则进行加载数据操作
        if (isVisibleToUser && isAdded() && isFirstTimeLoad && isNetworkConnected()) {
            isFirstTimeLoad = false;
            getPackageOverage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Prepares a Gson instance and the runtime Type for ArrayList<PackageEntity>.
     */
    private void init() {

        context = getActivity().getApplicationContext();

        gson = new Gson();

        listType = new TypeToken<ArrayList<PackageEntity>>() {
        }.getType();

    }


    private void initView(View rootView) {

        number_query = (TextView) rootView.findViewById(R.id.number_query);
        buy_package = (TextView) rootView.findViewById(R.id.fragment_unused_package_tv_buy_package);
        // Opens PayActivity with extra type 21 and request code 18; onActivityResult refreshes the
        // count only when that request comes back with result code 19.
        buy_package.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PayActivity.class);
                intent.putExtra("type", 21);
                startActivityForResult(intent, 18);
            }
        });

    }

    //获取剩余套餐总次数
    public void getPackageOverage() {

        ProgressUtil.showWaittingDialog(getActivity());

        // The response must pass the success check of URLTools.getCommonApiResult before "total"
        // is read.
        WebServiceUtils.getInstance().packageOverage(0L, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                ProgressUtil.closeWaittingDialog();

                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);

                    if (apiCallResult.isSuccess()) {
                        LogUtils.d("zj", "response111" + response.toString());

                        //status == SUCCESS
                        try {
                            // A missing or non-integer "total" throws JSONException, which is
                            // printed and leaves the previous text on screen; a total of 5 shows
                            // "5次".
                            package_overage = response.getInt("total");
                            number_query.setText(String.valueOf(package_overage) + "次");
                            LogUtils.d("zjj","package_overage"+package_overage);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

            }

            // Both failure overloads only close the waiting dialog, so the label keeps its
            // previous value.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressUtil.closeWaittingDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ProgressUtil.closeWaittingDialog();
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtils.v(TAG,"requestCode="+requestCode+"resultCode="+resultCode);
        // 购买套餐返回后刷新剩余次数
        if (requestCode == 18&&resultCode==19){
            // Reloads the remaining count after a completed purchase.
            getPackageOverage();
        }


    }
}
