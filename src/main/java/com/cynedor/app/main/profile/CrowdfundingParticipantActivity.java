/*
 * Shows who has joined a crowdfunding activity. The activity passed in the intent fills a list
 * header with the joined and target counts, a progress bar and a masked winner phone number, and a
 * ListView below the header lists participants fetched from the server. onCreate runs init,
 * initTitlebar, initView and loadView in that order, because each step uses objects made by the
 * one before: the adapter from init and the header views from initView. listRefresh requests the
 * participant list for the activity's id, parses the data field with Gson and hands the result to
 * the adapter; onResume runs it again whenever the screen comes back into view.
 */
package com.cynedor.app.main.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.profile.adapter.ParticipantAdapter;
import com.cynedor.app.main.profile.entity.ActivityEntity;
import com.cynedor.app.main.profile.entity.ParticipantEntity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.LogUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.utils.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 窗口功能：众筹参与者
 */
public class CrowdfundingParticipantActivity extends BaseActivity {

    private String TAG = "CrowdfundingParticipantActivity";
    private Context context;

    private Gson gson;
    private ActivityEntity activityEntity;
    private ParticipantEntity participantEntity;
    private ParticipantAdapter adapter;
    /**
     * Runtime type of ArrayList<ParticipantEntity>, captured through a TypeToken subclass so Gson
     * can build a typed list despite erasure.
     */
    private Type listType;

    /**
     * Starts empty and is the list given to the adapter in init; each successful refresh reassigns
     * this field to a newly parsed list instead of filling the original one.
     */
    private ArrayList<ParticipantEntity> participantEntities;

    private ListView listView;
    private View headerView;
    private LinearLayout ll_winner;
    private TextView tv_has_join_population,tv_total_population,tv_winner;
    private RoundCornerProgressBar rc_population;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crowdfunding_participant);

        init();
        initTitlebar();
        initView();
        loadView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so a fresh launch with a connection starts this
        // request as well as the one from loadView.
        listRefresh();
    }

    private void init() {
        context = this;
        gson =new Gson();
        if(getIntent()!=null){
            // The extra is read under the key EmissionEntity; if it is absent, activityEntity
            // stays null, loadView skips every header value, and listRefresh still needs a
            // non-null entity to read its id.
            activityEntity = (ActivityEntity) getIntent().getSerializableExtra("EmissionEntity");
        }

        listType = new TypeToken<ArrayList<ParticipantEntity>>(){}.getType();
        participantEntities = new ArrayList<>();

        adapter = new ParticipantAdapter(this,participantEntities);
    }

    private void initTitlebar() {
        TitlebarUtil.setTitle(this, R.string.title_activity_crowdfunding);
        TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();;
            }
        });
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.activity_crowdfunding_participant_listview);
        // Inflated with a null parent, so the header gets no layout params from the ListView until
        // it is added as a header view.
        headerView = LayoutInflater.from(context).inflate(R.layout.participant_list_header,null);

        tv_has_join_population = (TextView) headerView.findViewById(R.id.participant_list_header_tv_has_join_population);
        tv_total_population = (TextView) headerView.findViewById(R.id.participant_list_header_tv_total_population);
        rc_population = (RoundCornerProgressBar) headerView.findViewById(R.id.participant_list_header_rc_population);
        ll_winner = (LinearLayout) headerView.findViewById(R.id.participant_list_header_ll_winner);
        tv_winner = (TextView) headerView.findViewById(R.id.participant_list_header_tv_winner);

    }

    private void loadView() {

        if(activityEntity!=null){
            tv_has_join_population.setText(activityEntity.getJoin_count()+"");
            // The target count and bar are set only when the target is larger than the joined
            // count: a target of 50 with 20 joined sets max 50 and progress 20; otherwise both
            // keep their layout defaults.
            if(activityEntity.getParticipant()>activityEntity.getJoin_count()){
                tv_total_population.setText(activityEntity.getParticipant()+"");
                rc_population.setVisibility(View.VISIBLE);
                rc_population.setMax(activityEntity.getParticipant());
                rc_population.setProgress(activityEntity.getJoin_count());
            }
            // With no winner phone the winner row is hidden.
            if(!Util.isStringNotNull(activityEntity.getWinner_phone())){
                ll_winner.setVisibility(View.GONE);
            }else{
                // Only an 11-character number is shown, with characters 3 to 6 masked, so
                // 12345678901 becomes 123****8901; any other non-empty length leaves the row's
                // visibility as the layout sets it.
                if(activityEntity.getWinner_phone().length()==11){
                    ll_winner.setVisibility(View.VISIBLE);
                    StringBuffer sb = new StringBuffer(activityEntity.getWinner_phone());
                    sb.replace(3, 7, "****");
                    tv_winner.setText(String.format(getString(R.string.winner_is),sb));
                }
            }
        }
        // The header is added before setAdapter, which ListView on older Android versions
        // requires.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);

        if(isNetworkConnected()){
            listRefresh();
        }
    }

    public void listRefresh() {
        // The waiting dialog opened here is closed in both callbacks; a null success body closes
        // it without touching the list.
        ProgressUtil.showWaittingDialog(context);
        WebServiceUtils.getInstance().participantList(activityEntity.getId(),new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                ProgressUtil.closeWaittingDialog();
                if (response != null) {
                    LogUtils.d(TAG,response.toString());
                    // The common result wrapper decides success; when it reports failure, the
                    // server's message is toasted and the current list stays on screen.
                    ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
                    if (apiResultModel.isSuccess()) {
                        LogUtils.d(TAG, apiResultModel.getDataString());
                        // Parses the data string into a new ArrayList through listType and passes
                        // that list to the adapter.
                        participantEntities = gson.fromJson(apiResultModel.getDataString(), listType);
                        updateList(participantEntities);
                    }else{
                        Toast.makeText(context,apiResultModel.getMsg(),Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (errorResponse != null) {
                    LogUtils.v(TAG, "fail="+errorResponse.toString());
                }
                ProgressUtil.closeWaittingDialog();
                // Every failure shows the generic load-failure text, whether or not an error body
                // came back.
                Toast.makeText(context,getString(R.string.msg_load_fail),Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateList(List<ParticipantEntity> participantEntities) {
        adapter.update(participantEntities);
    }
}
