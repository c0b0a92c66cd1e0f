/*
 * Shows a seller's seek-to-buy entries (SeeksCarBean) in a paged pull-to-refresh XListView, using
 * the seller ID from the fragment arguments. onActivityCreated prepares the Gson list type and the
 * list view, then getOnSeleList fetches page 1 through WebServiceUtils.sellerSeeks. Its success
 * path hands the parsed rows to updateList, which builds a fresh adapter. Pulling down (onRefresh)
 * or becoming visible resets page to 1 and repeats that fetch; pulling up (onLoadMore) raises
 * page, and loadSalesList appends the next page to the shared list field. Pull-up stays enabled
 * only while the last page received held at least 20 rows.
 */
package com.cynedor.app.main.discover.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseFragment;
import com.cynedor.app.main.discover.buy.adapter.SellerAskTradeAdapter;
import com.cynedor.app.main.discover.buy.entity.SeeksCarBean;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 求购信息
 */
public class SellerAskTradeFragment extends BaseFragment implements XListView.IXListViewListener{
    private View rootView;

    private XListView mListView;

    private SellerAskTradeAdapter mAdapter;
    private Gson gson;
    private Type listType;
    private int sellerId; //卖家ID
    /**
     * Holds every row shown so far; updateList gives it to the adapter and loadmoreSalesList
     * appends to it, so a first-page load must set it before any load-more.
     */
    List<SeeksCarBean> list;
    private List<SeeksCarBean> tempList;
    /**
     * Number of the last page requested; onLoadMore raises it before loadSalesList sends it, and a
     * network failure lowers it again.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_seller_ask_trade, container, false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt yields 0 when the arguments carry no sellerId key; getArguments itself must not
        // return null here.
        sellerId = getArguments().getInt("sellerId");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init and initView must run before the first request, since its callbacks use gson,
        // listType and mListView.
        init();
        initView();
        getOnSeleList();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isAdded makes a visibility call that arrives before attachment do nothing; each later
        // turn to visible restarts the list from page 1.
        if (isVisibleToUser && isAdded()) {
            page = 1;
            getOnSeleList();
        }
    }

    private void init() {
        gson = new Gson();
        listType = new TypeToken<ArrayList<SeeksCarBean>>() {
        }.getType();
    }

    private void initView() {
        mListView = (XListView) rootView.findViewById(R.id.listview_trade);
        View headerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.report_lisview_header, null);
        mListView.addHeaderView(headerView);
        mListView.setXListViewListener(this);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(false);
        mListView.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the first page: the request always asks for page 1 rather than the page field, and
     * every callback path closes the waiting dialog it opens.
     */
    private void getOnSeleList() {
        ProgressUtil.showWaittingDialog(getActivity());
        WebServiceUtils.getInstance().sellerSeeks(sellerId, 1, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response == null) {
                    ProgressUtil.closeWaittingDialog();
                    return;
                }
                ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                if (apiCallResult.isSuccess()) {
                    ProgressUtil.closeWaittingDialog();
                    // Replaces the list field with the parsed page, so rows added by earlier
                    // load-more calls are dropped on refresh.
                    list = gson.fromJson(apiCallResult.getDataString(), listType);
                    if (list.size() > 0) {
                    }
                    updateList(list);
                } else {
                    ProgressUtil.closeWaittingDialog();
                    mListView.stopRefresh();
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ProgressUtil.closeWaittingDialog();
                mListView.stopRefresh();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), responseString, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressUtil.closeWaittingDialog();
                mListView.stopRefresh();
            }
        });
    }

    /**
     * Binds a first page to the list view; 20 or more rows turn pull-up loading on, e.g. 20 rows
     * enable it and 13 rows disable it, since a short page is taken as the last.
     */
    private void updateList(List<SeeksCarBean> list) {
        if (list.size() == 0) {
            mListView.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.VISIBLE);
        }
        if (list.size() < 20) {
            mListView.setPullLoadEnable(false);
        } else {
            mListView.setPullLoadEnable(true);
        }
        // A new adapter over the list field is created on each first-page load, and selecting row
        // 0 scrolls back to the top.
        mAdapter = new SellerAskTradeAdapter(this.list,getActivity());
        mListView.setAdapter(mAdapter);
        mAdapter.update(list);
        mListView.setVisibility(View.VISIBLE);
        mListView.setSelection(0);
        mListView.stopRefresh();
    }

    /**
     * Fetches the page number already set by onLoadMore and appends it; no waiting dialog is shown
     * for these loads.
     */
    private void loadSalesList() {
        WebServiceUtils.getInstance().sellerSeeks(sellerId, page, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response == null) {
                    return;
                }

                mListView.stopLoadMore();
                ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                if (apiCallResult.isSuccess()) {
                    tempList = gson.fromJson(apiCallResult.getDataString(), listType);
                    loadmoreSalesList(tempList);
                } else if (getActivity() != null) {
                    Toast.makeText(getActivity(), apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                mListView.stopLoadMore();
                // Rolls back the increment from onLoadMore so the next pull-up asks for the same
                // page again, e.g. page 3 fails, page returns to 2, and the retry requests 3.
                page--;
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), responseString, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                mListView.stopLoadMore();
                page--;
            }
        });
    }

    /**
     * Appends each received row to the list field and refreshes the adapter with the whole list;
     * the size check uses only the new page, so pages of 20, 20 and 7 rows leave pull-up off after
     * the third.
     */
    public void loadmoreSalesList(List<SeeksCarBean> list) {
        for (int i = 0; i < list.size(); i++) {
            this.list.add(list.get(i));
        }
        mAdapter.update(this.list);
        if (list.size() < 20) {
            mListView.setPullLoadEnable(false);
        } else {
            mListView.setPullLoadEnable(true);
        }
    }

    @Override
    public void onRefresh() {
        // Resetting here makes the next onLoadMore after a refresh ask for page 2.
        page = 1;
        getOnSeleList();
    }

    @Override
    public void onLoadMore() {
        page++;
        loadSalesList();
    }


    /**
     * Passes activity results on to the ssoHandler of the adapter's share dialog, but only once an
     * adapter and its dialog both exist.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mAdapter != null && mAdapter.shareDialogFragment != null) {
            mAdapter.shareDialogFragment.ssoHandler
                    .authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
