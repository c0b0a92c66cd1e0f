/*
 * Shows the cars a seller has on sale (SellCarEntity) in a paged pull-to-refresh XListView, with
 * an empty-state image, for the seller ID passed in the fragment arguments. After init and
 * initView, getOnSeleList requests page 1 via WebServiceUtils.sellerOnsell and gives the parsed
 * rows to updateList, which creates a new adapter over the list field. onRefresh and each turn to
 * visible restart at page 1. onLoadMore raises page, and loadSalesList appends that page to the
 * same list. Pull-up loading stays on only while the most recent page had 20 or more rows.
 */
package com.cynedor.app.main.discover.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseFragment;
import com.cynedor.app.main.discover.adapter.SellerOnSellAdapter;
import com.cynedor.app.main.discover.entity.SellCarEntity;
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

public class SellerInfoSellFragment extends BaseFragment implements XListView.IXListViewListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private View rootView;

    private XListView mListView;
    /**
     * Empty-state image: shown when the first page is empty or the server reports failure, hidden
     * when rows arrive.
     */
    ImageView no_sell;

    private SellerOnSellAdapter mAdapter;
    private Gson gson;
    private Type listType;
    private int sellerId; //卖家ID
    /**
     * All rows loaded so far, shared with the adapter; loadmoreSalesList adds to it, so it must
     * come from a successful first-page load.
     */
    List<SellCarEntity> list;
    private List<SellCarEntity> tempList;
    /**
     * Last requested page; raised by onLoadMore, lowered again when a load-more request fails at
     * the network level.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_seller_info_sell, container,false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing sellerId key gives 0 from getInt; null arguments would throw here.
        sellerId = getArguments().getInt("sellerId");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
        initView();
        // gson, listType and mListView must be set up before this request, as its callbacks read
        // them.
        getOnSeleList();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A visibility call before attachment does nothing; once the fragment is added, becoming
        // visible reloads from page 1.
        if (isVisibleToUser && isAdded()){
            page = 1;
            getOnSeleList();
        }
    }

    private void init() {
        gson = new Gson();
        listType = new TypeToken<ArrayList<SellCarEntity>>() {
        }.getType();
    }

    private void initView() {
        mListView = (XListView) rootView.findViewById(R.id.listview_onsell);
        View headerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.report_lisview_header, null);
        no_sell = (ImageView) rootView.findViewById(R.id.no_sell);
        mListView.addHeaderView(headerView);
        mListView.setXListViewListener(this);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(false);
        mListView.setVisibility(View.VISIBLE);
    }

    /**
     * The first-page request passes a literal 1, so it ignores the page field; it opens a waiting
     * dialog that each callback closes.
     */
    private void getOnSeleList() {
        ProgressUtil.showWaittingDialog(getActivity());
        WebServiceUtils.getInstance().sellerOnsell(sellerId, 1, new JsonHttpResponseHandler() {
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
                    list = gson.fromJson(apiCallResult.getDataString(), listType);
                    // Toggles the empty-state image from the parsed count, e.g. 0 rows show it and
                    // 5 rows hide it.
                    if(list.size()>0){
                        no_sell.setVisibility(View.GONE);
                    }else{
                        no_sell.setVisibility(View.VISIBLE);
                    }
                    updateList(list);
                } else {
                    // On a server-reported failure the image is shown and the refresh indicator
                    // stopped, leaving the current rows as they are.
                    no_sell.setVisibility(View.VISIBLE);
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
     * Binds a first page: 20 or more rows turn pull-up loading on and fewer turn it off, because a
     * short page is taken as the last.
     */
    private void updateList(List<SellCarEntity> list) {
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
        // Rebuilding the adapter over the list field on each first-page load, then selecting row
        // 0, resets the scroll to the top.
        mAdapter = new SellerOnSellAdapter(getActivity(), this.list);
        mListView.setAdapter(mAdapter);
        mAdapter.update(list);
        mListView.setVisibility(View.VISIBLE);
        mListView.setSelection(0);
        mListView.stopRefresh();
    }

    private void loadSalesList() {
        WebServiceUtils.getInstance().sellerOnsell(sellerId, page, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response == null) {
                    return;
                }
                // The load-more indicator is stopped before the result is read, so it also ends
                // when the server reports an error.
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
                // Undoes onLoadMore's increment, e.g. a failed page 4 puts page back to 3, so the
                // next pull-up asks for 4 again.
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
     * Adds each new row to the shared list and redraws the adapter with all of it; the page-size
     * test looks only at the new rows, so a 20-row page keeps pull-up on and a 9-row page turns it
     * off.
     */
    public void loadmoreSalesList(List<SellCarEntity> list) {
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
        // Starting over at page 1 means the next load-more requests page 2.
        page = 1;
        getOnSeleList();
    }

    @Override
    public void onLoadMore() {
        page++;
        loadSalesList();
    }

}
