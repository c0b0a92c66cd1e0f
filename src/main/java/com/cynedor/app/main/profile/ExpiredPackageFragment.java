/*
 * Lists the user's expired coupons in a pull-to-refresh ListView, with a header row above the
 * entries and an empty text when there are none. Views are looked up in onCreateView, the adapter
 * is built and attached in onActivityCreated, and the first network fetch waits until
 * setUserVisibleHint reports the fragment visible and attached with a connection. listRefresh
 * requests the expired package list, parses the data field with Gson and switches the header row
 * and the empty text depending on whether entries came back. Both callbacks close the waiting
 * dialog and stop the refresh spinner.
 */
package com.cynedor.app.main.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseFragment;
import com.cynedor.app.main.profile.adapter.PackageAdapter;
import com.cynedor.app.main.profile.entity.CouponEntity;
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

import org.json.JSONObject;

// 窗口功能：已过期优惠券
public class ExpiredPackageFragment extends BaseFragment {

    private String TAG = "ExpiredPackageFragment";
    /**
     * Stays true until the first visible, attached and connected moment triggers a fetch; if there
     * is no network at that moment, the next time the fragment becomes visible it tries again.
     */
    private boolean isFirstTimeLoad = true;
    private Context context;
    private Type listType;
    private Gson gson;
    private CouponEntity couponEntity;
    private ArrayList<CouponEntity> couponEntities;
    private PackageAdapter packageAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tv_empty;  //没有优惠券的时候显示的
    private LinearLayout lin_text;  //用于显示头部
    private ListView listView;
    private TextView tv_buy_package;

    public ExpiredPackageFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_expired_package, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
        loadView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.v(TAG, "setUserVisibleHint="+isAdded());
        // isAdded filters out calls made while the fragment is not attached to an activity.
        if (isVisibleToUser && isAdded()) {
            if (isFirstTimeLoad && isNetworkConnected()) {
                isFirstTimeLoad = false;
                // The spinner is started by hand because setRefreshing does not fire onRefresh;
                // listRefresh turns it off in either callback.
                swipeRefreshLayout.setRefreshing(true);
                // loadView runs again here after onActivityCreated already ran it, binding the
                // same empty view and adapter once more.
                loadView();
                listRefresh();//联网获取优惠券信息
            }
        }
    }

    private void init() {
        context = getActivity().getApplicationContext();
        gson = new Gson();
        listType = new TypeToken<ArrayList<CouponEntity>>(){}.getType();
        couponEntities = new ArrayList<>();
        packageAdapter = new PackageAdapter(getActivity(),couponEntities,0);
    }

    private void initView(View rootView) {
        lin_text = (LinearLayout) rootView.findViewById(R.id.lin_package_tex);
        listView = (ListView) rootView.findViewById(R.id.fragment_expired_package_listview);
        tv_empty = (TextView) rootView.findViewById(R.id.my_expried_empty_view);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.fragment_expired_package_swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.app_basic_blue);
        // A pull gesture calls listRefresh directly, so the waiting dialog appears alongside the
        // spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新数据
                listRefresh();
            }
        });
    }
    private void loadView() {
        // ListView shows this empty view on its own while the adapter has no items.
        listView.setEmptyView(tv_empty);
        listView.setAdapter(packageAdapter);
        listView.setVisibility(View.VISIBLE);
    }

    private void listRefresh() {
        ProgressUtil.showWaittingDialog(context);
        WebServiceUtils.getInstance().packageOverage(1L, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                ProgressUtil.closeWaittingDialog();
                // The spinner is stopped before any parsing, so it ends even if parsing throws
                // into the catch below.
                if(swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }
                try {
                    if(response!=null){

                        ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
                        if (apiResultModel.isSuccess()) {
                            // A successful result without a data key leaves the list, header and
                            // empty text as they were.
                            if(response.has("data")){
                                couponEntities = gson.fromJson(apiResultModel.getDataString(), listType);
                                // An empty list hides the header row, clears the adapter and shows
                                // the empty text.
                                if(couponEntities.size() == 0){
                                    packageAdapter.update(couponEntities);
                                    lin_text.setVisibility(View.GONE);
                                    tv_empty.setVisibility(View.VISIBLE);
                                    tv_empty.setText("您还没有优惠券");
                                }else{
                                    LogUtils.d(TAG,"couponEntities"+String.valueOf(couponEntities));
                                    LogUtils.d(TAG,"response"+response.toString());
                                    lin_text.setVisibility(View.VISIBLE);
                                    tv_empty.setVisibility(View.GONE);
                                    updateList(couponEntities);
                                }
                            }
                        }
                    }else{
                        // A null body is handled like an empty result: the empty text is shown and
                        // the header hidden, while the adapter is left untouched.
                        tv_empty.setVisibility(View.VISIBLE);
                        tv_empty.setText("您还没有优惠券");
                        lin_text.setVisibility(View.GONE);

                    }


                } catch (Exception e) {
                    // Any exception from parsing or from the view updates is only printed; the
                    // screen keeps its earlier state apart from the dialog and spinner already
                    // cleared above.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // The dialog is closed and the spinner stopped on every failure. The header is
                // hidden and the error text set only when the server returned a JSON error body.
                ProgressUtil.closeWaittingDialog();
                if(swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (errorResponse != null) {
                    LogUtils.v(TAG, "fail" + errorResponse.toString());
                    lin_text.setVisibility(View.GONE);
                    // The visibility of tv_empty is not changed here, so the text appears only
                    // where ListView is already showing its empty view.
                    tv_empty.setText(getResources().getString(R.string.msg_load_fail));
                }
            }
        });

    }

    /**
     * Hands the parsed list to the adapter and makes the list visible again in case it was hidden.
     */
    private void updateList(ArrayList<CouponEntity> gasCardEntityArrayList) {
        packageAdapter.update(gasCardEntityArrayList);
        listView.setVisibility(View.VISIBLE);
    }
}
