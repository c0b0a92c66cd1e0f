/*
 * Lists the current user's published seek entries in a paged XListView, appends further pages on
 * pull-up and deletes the rows the user has ticked. getOnSeleList fetches page 1 and rebuilds the
 * adapter through updateList, while onLoadMore raises page and loadSalesList appends its result
 * through loadmoreSalesList. The host MyPublishActivity switches delete mode through isDelete, and
 * initDeleteList supplies the per-row flag list. list and deleteList are read index by index, so
 * they must keep the same length and order. Confirming the dialog removes the ticked rows locally,
 * then sends their ids, joined by dashes, to the server.
 */
package com.cynedor.app.main.profile.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseFragment;
import com.cynedor.app.main.discover.buy.entity.SeeksCarBean;
import com.cynedor.app.main.profile.activity.MyPublishActivity;
import com.cynedor.app.main.profile.adapter.MyPublishSeekAdapter;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.jmchatting.DialogCreator;
import com.cynedor.app.utils.jmchatting.IdHelper;
import com.cynedor.app.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ta.utdid2.android.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 发布-求购
 * A simple {@link Fragment} subclass.
 */
public class MyPublishSeekFragment extends BaseFragment implements View.OnClickListener,MyPublishActivity.SetOnSeekisDelete,MyPublishSeekAdapter.SetDeleteSeekList,XListView.IXListViewListener {

    private Gson gson;
    private Type listType;
    private int sellerId;
    private XListView mListView;
    /**
     * Number of the last page requested, starting at 1; onLoadMore raises it before a request and
     * the loadSalesList failure handlers lower it again, so a failed load-more from page 1 leaves
     * it back at 1.
     */
    private int page = 1;
    /**
     * All rows shown so far; it stays null until the first successful load, and the adapter is
     * built on this same list object, so appending to it and calling update keeps the two in step.
     */
    List<SeeksCarBean> list;
    private List<SeeksCarBean> tempList;
    private MyPublishSeekAdapter mAdapter;
    private Dialog mDialog;
    private RelativeLayout rv_delete_mypublish_seek;
    private TextView tv_delete_mypublish_seek;
    private View rootView;
    /**
     * Per-row selection flags, index-aligned with list, where the string "1" marks a row chosen
     * for deletion; initDeleteList replaces this initial empty list.
     */
    private List<String> deleteList = new ArrayList<String>();
    /**
     * Ids of the rows being deleted, joined by dashes such as "9-8"; selectSaleId builds it and
     * deleteMySale sends it only when it is not empty.
     */
    private String seek_id = "";


    public MyPublishSeekFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host activity is cast to MyPublishActivity to register this fragment as its
        // delete-mode listener, so any other host activity throws ClassCastException here.
        super.onCreate(savedInstanceState);
        ((MyPublishActivity) getActivity()).setSetOnSeekisDelete(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_seller_ask_trade, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init must run first because the Gson instance and list type it creates are used by the
        // response handlers that getOnSeleList starts, and initView must find mListView before
        // those handlers touch it.
        init();
        initView();
        getOnSeleList();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The list is reloaded from page 1 each time this page becomes visible; the isAdded check
        // skips hints that arrive before the fragment is attached, when the views do not exist
        // yet.
        if (isVisibleToUser && isAdded()) {
            page = 1;
            getOnSeleList();
        }
    }

    private void init() {
        gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type at run time, which Gson
        // needs to build SeeksCarBean objects rather than generic maps.
        listType = new TypeToken<ArrayList<SeeksCarBean>>() {
        }.getType();
    }

    private void initView() {
        mListView = (XListView) rootView.findViewById(R.id.listview_trade);
        final View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.report_lisview_header, null);
        rv_delete_mypublish_seek = (RelativeLayout) rootView.findViewById(R.id.rv_delete_mypublish_seek);
        tv_delete_mypublish_seek = (TextView) rootView.findViewById(R.id.tv_delete_mypublish_seek);
        mListView.addHeaderView(headerView);
        tv_delete_mypublish_seek.setOnClickListener(this);
        mListView.setXListViewListener(this);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.setVisibility(View.VISIBLE);

    }

    /**
     * Reloads the first page: shows the waiting dialog and, on success, replaces list and rebuilds
     * the adapter; on a failure it closes the dialog, ends the refresh animation and shows a
     * toast.
     */
    private void getOnSeleList() {

        ProgressUtil.showWaittingDialog(getActivity());
        // The page argument is always 1 here, whatever the page field holds; callers set page to 1
        // first, so the next load-more asks for page 2.
        WebServiceUtils.getInstance().myPublishSeeks(1, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        ProgressUtil.closeWaittingDialog();
                        // The data part of the response is parsed as a JSON array into a new list,
                        // which replaces the previous rows entirely.
                        list = gson.fromJson(apiCallResult.getDataString(), listType);
                        if (list.size() > 0) {

                        }

                        updateList(list);
                    } else {
                        ProgressUtil.closeWaittingDialog();
                        mListView.stopRefresh();
                        Toast.makeText(getActivity(), apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ProgressUtil.closeWaittingDialog();
                mListView.stopRefresh();
                Toast.makeText(getActivity(), responseString, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressUtil.closeWaittingDialog();
                mListView.stopRefresh();
                Toast.makeText(getActivity(), R.string.msg_load_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a new adapter around list, scrolls back to the first row and ends the pull-to-refresh
     * animation.
     */
    private void updateList(List<SeeksCarBean> saleEntities) {
        if (saleEntities.size() == 0) {
            mListView.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.VISIBLE);
        }
        // A page shorter than 20 rows is taken as the last one, so pull-up loading is turned off;
        // 20 rows keep it on, 19 turn it off.
        if(saleEntities.size()<20){
            mListView.setPullLoadEnable(false);
        }else {
            mListView.setPullLoadEnable(true);
        }
        mAdapter = new MyPublishSeekAdapter(list, getActivity());
        mListView.setAdapter(mAdapter);
        mAdapter.setOnDelete(this);
        mAdapter.update(saleEntities);
        mListView.setVisibility(View.VISIBLE);
        mListView.setSelection(0);
        mListView.stopRefresh();
    }


    /**
     * Fetches the page number held in page and hands the rows to loadmoreSalesList; unlike
     * getOnSeleList it shows no waiting dialog and ends the load-more animation rather than the
     * refresh one.
     */
    private void loadSalesList() {

        WebServiceUtils.getInstance().myPublishSeeks(page, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    // The load-more animation is stopped before the result is checked, so it ends
                    // for accepted and rejected responses alike.
                    mListView.stopLoadMore();
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        tempList = gson.fromJson(apiCallResult.getDataString(), listType);
                        loadmoreSalesList(tempList);
                    } else {
                        Toast.makeText(getActivity(), apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                mListView.stopLoadMore();
                // Stepping page back makes the next pull-up ask for the same page again instead of
                // skipping it.
                page--;
                Toast.makeText(getActivity(), responseString, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                mListView.stopLoadMore();
                page--;
                Toast.makeText(getActivity(), R.string.msg_load_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Appends the new rows to list in order and pushes the whole list to the adapter; as in
     * updateList, fewer than 20 new rows turn off further loading.
     */
    public void loadmoreSalesList(List<SeeksCarBean> tempEntity) {
        for (int i = 0; i < tempEntity.size(); i++) {
            list.add(tempEntity.get(i));
        }
        mAdapter.update(list);
        if (tempEntity.size() < 20) {
            mListView.setPullLoadEnable(false);
        } else {
            mListView.setPullLoadEnable(true);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-down always restarts from page 1 and replaces the list.
        page = 1;
        getOnSeleList();
    }

    @Override
    public void onLoadMore() {
        // list is still null when no load has succeeded yet, leaving nothing to append to, so the
        // pull-up is ended and a full refresh runs instead.
        if (list == null) {
            mListView.stopLoadMore();
            onRefresh();
            return;
        }
        // page is raised before the request because loadSalesList reads it when it builds the
        // request.
        page++;
        loadSalesList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_delete_mypublish_seek:
                deleteMyseekDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation before deleting; the cancel button is recognised by the id IdHelper
     * resolves for the name jmui_cancel_btn, and any other button in the dialog closes it and goes
     * on to selectSaleId.
     */
    public void deleteMyseekDialog() {
        View.OnClickListener btnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == IdHelper.getViewID(getActivity(), "jmui_cancel_btn")) {
                    mDialog.dismiss();
                } else {
                    mDialog.dismiss();
                    selectSaleId();
                }
            }
        };
        mDialog = DialogCreator.createButtonDialog(getActivity(), "确定", "我点错了", "确定要删除吗", btnClickListener);
        // The dialog window is set to 80 percent of mWidth with wrapped height before it is shown.
        mDialog.getWindow().setLayout((int) (0.8 * mWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.show();

    }
    /**
     * 遍历集合，获取需要删除的求购车的对应id
     * 1.遍历选择框,如果选中
     */
    private void selectSaleId() {

        // The id string is emptied first so ids from an earlier delete are not sent again.
        seek_id = "";
        if (deleteList != null && deleteList.size() > 0) {
            // Walking from the end keeps the indices still to visit valid, because removing entry
            // i only shifts entries already handled; for flags ["0","1","1"] over rows with ids 5,
            // 8, 9, indices 2 then 1 are removed and seek_id becomes "9-8-".
            for (int i = deleteList.size() - 1; i >= 0; i--) {
                if (deleteList.get(i).equals("1")) {
                    if (list != null) {
                        // list and deleteList are read at the same index, so both must hold the
                        // same rows in the same order.
                        seek_id += list.get(i).getId() + "-";
                        list.get(i).delete();
                        // The row and its flag are removed together so the two lists stay aligned
                        // for the lower indices still to come.
                        list.remove(i);
                        deleteList.remove(i);
                        // The adapter is refreshed after each removal, so the rows leave the
                        // screen before the server is asked to delete them.
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
            // The trailing dash is cut off, turning "9-8-" into "9-8"; with no row ticked the
            // string stays empty.
            if (!StringUtils.isEmpty(seek_id)) {
                seek_id = seek_id.substring(0, seek_id.length() - 1);
            }
            // deleteMySale runs even when nothing was ticked and then sends nothing.
            deleteMySale();
        }
    }

    private void deleteMySale() {
        // An empty id string means nothing was selected, so neither a request nor the waiting
        // dialog is started.
        if (!StringUtils.isEmpty(seek_id)) {
            ProgressUtil.showWaittingDialog(getActivity());

            WebServiceUtils.getInstance().deleteMySeeks(seek_id, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (response != null) {
                        ProgressUtil.closeWaittingDialog();
                        ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                        if (apiCallResult.isSuccess()) {
                            // The id string is cleared after the server confirms the delete, and again before each new selection is collected.
                            seek_id="";
                            Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    ProgressUtil.closeWaittingDialog();
                    Toast.makeText(getActivity(), responseString, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ProgressUtil.closeWaittingDialog();
                    Toast.makeText(getActivity(), R.string.msg_summit_fail, Toast.LENGTH_SHORT).show();
                }
            });

        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the adapter's delete-mode field as the fragment is destroyed.
        mAdapter.isDelete = false;
    }

    @Override
    public void initDeleteList(List<String> list) {
        // The caller's list object is kept as it is, so flags set through it are read here by
        // selectSaleId and removals made here are seen by its other holders.
        deleteList = list;

    }
    @Override
    public void isDelete(boolean isDelete) {
        // The delete bar and its button are shown or hidden together with the adapter's delete
        // mode.
        if (isDelete) {
            tv_delete_mypublish_seek.setVisibility(View.VISIBLE);
            rv_delete_mypublish_seek.setVisibility(View.VISIBLE);
        } else {
            tv_delete_mypublish_seek.setVisibility(View.GONE);
            rv_delete_mypublish_seek.setVisibility(View.GONE);
        }
        // The adapter is null until the first successful load, so a mode switch before then only
        // changes the bar's visibility.
        if (mAdapter != null) {
            mAdapter.isDelete(isDelete);
            mAdapter.notifyDataSetChanged();
        }
    }
}
