/*
 * Loads the discover article list from the discoverList service into a ListView with
 * swipe-to-refresh, and opens a tapped article in WebActivity with its share details. A load runs
 * when the view is created, on each swipe and whenever the fragment becomes visible with a network
 * connection. Parsed results replace discoverEntities, which the adapter shows and onItemClick
 * indexes, so the two stay in step.
 */
package com.cynedor.app.main.discover.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseFragment;
import com.cynedor.app.main.discover.adapter.DiscoverAdapter;
import com.cynedor.app.main.discover.adapter.DiscoverEntity;
import com.cynedor.app.main.report.WebActivity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DiscoverNewFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView list;
    private DiscoverEntity discoverEntity;
    private List<DiscoverEntity> discoverEntities;
    private DiscoverAdapter discoverAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Gson gson;
    private Type listType;
    private TextView tv_empty_view;
    private Intent intent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_discover_new, container, false);
        // init must precede initView because initView sets the adapter made in init; listRefresh
        // comes last because it uses swipeRefreshLayout and tv_empty_view found in initView.
        init();
        initView(rootView);
        listRefresh();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isAdded()) {
            // Reloads only when connected; unlike the offline branch of listRefresh, nothing is
            // shown when there is no network.
            if (isNetworkConnected())
                listRefresh();
        }
    }

    private void init() {
        gson = new Gson();
        listType = new TypeToken<ArrayList<DiscoverEntity>>() {
        }.getType();
        // The adapter starts with an empty list, so the ListView shows its empty view until the
        // first load succeeds.
        discoverEntities = new ArrayList<>();
        discoverAdapter = new DiscoverAdapter(getActivity(), discoverEntities);

    }

    private void initView(View rootView) {
        list = (ListView) rootView.findViewById(R.id.list_fragment_discover);
        list.setAdapter(discoverAdapter);
        tv_empty_view = (TextView) rootView.findViewById(R.id.list_fragment_discover_empty_view);
        list.setEmptyView(tv_empty_view);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.activity_activity_area_swipe);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listRefresh();
            }
        });
    }

    private void listRefresh() {
        // Offline, the empty view shows the load-fail text and any swipe spinner is stopped; the
        // current list is left unchanged.
        if (!isNetworkConnected()) {
            tv_empty_view.setVisibility(View.VISIBLE);
            tv_empty_view.setText(getString(R.string.msg_load_fail));
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        } else {
            WebServiceUtils.getInstance().discoverList(new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // The spinner is stopped before the body is checked, so a null body or an
                    // unsuccessful result still ends the refresh.
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    if (response != null) {
                        ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
                        if (apiResultModel.isSuccess()) {
                            // Reassigning the field keeps onItemClick reading the same list the
                            // adapter is given next.
                            discoverEntities = gson.fromJson(apiResultModel.getDataString(), (java.lang.reflect.Type) listType);
                            updateList(discoverEntities);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
        }
    }

    private void updateList(List<DiscoverEntity> discoverEntities) {
        list.setVisibility(View.VISIBLE);
        // The click listener is set only after a successful load, so taps before any data arrive
        // do nothing.
        list.setOnItemClickListener(this);
        discoverAdapter.update(discoverEntities);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // position indexes discoverEntities directly, as no header view is added to this list;
        // entries with an empty show_url are not opened.
        if(!TextUtils.isEmpty(discoverEntities.get(position).getShow_url())){
            intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("showShare", true);
            intent.putExtra("isArticle", true);
            intent.putExtra("name", discoverEntities.get(position).getName());
            intent.putExtra("share_desc", discoverEntities.get(position).getShare_desc());
            intent.putExtra("share_img", discoverEntities.get(position).getShare_img());
            // share=1 is joined with "&" as a further query parameter. Example: a show_url ending
            // in ?a=b gives a share_url ending in ?a=b&share=1.
            intent.putExtra("share_url", discoverEntities.get(position).getShow_url() + "&share=1");
            intent.putExtra("url", discoverEntities.get(position).getShow_url());
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }
}
