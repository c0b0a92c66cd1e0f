/*
 * Displays a message whose title, time and content arrive as intent extras, and reports the
 * message as read to the server. The server reply only decides the result sent back: after a
 * successful reply, result code 28 carries status 1 and the message id to the calling screen.
 */
package com.cynedor.app.main.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.profile.entity.NewsEntity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.TitlebarUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsDetailsActivity extends BaseActivity{

	private TextView title , time ,  content ;

	private Intent data ;
	private int id = 0 ;
	
	private Gson gson ;
	private NewsEntity newsEntity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activtiy_news_details);
		data = getIntent();
		// The starting intent must carry extras, since getExtras is dereferenced directly; an
		// absent id reads as 0.
		id = data.getExtras().getInt("id");
		init();
		initTitle();
		// initView reads the text extras from data, so data must be assigned before it runs.
		initView();
		getNewsDetail();
	}
	
	private void getNewsDetail(){
		// When offline, no request is made and no result is set, so the caller gets no read
		// status.
		if(!isNetworkConnected()){
			return;
		}
		WebServiceUtils.getInstance().readNews(id, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if(response != null){
					ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
					if(apiCallResult.isSuccess()){
							Intent intent = new Intent();
							intent.putExtra("status", 1);
							intent.putExtra("id", id);
							// Because this is set from the callback, it reaches the caller only if
							// the activity has not already finished.
							setResult(28, intent);
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
	
	private void initTitle() {
		TitlebarUtil.setTitle(NewsDetailsActivity.this, "我的消息");
		TitlebarUtil.showLeftFirstButton(NewsDetailsActivity.this).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish(); 
			}
		});
	}
	

	
	private void init(){
		gson = new Gson();
	}
	
	private void initView(){
		title = (TextView) findViewById(R.id.tex_title);
		time = (TextView) findViewById(R.id.tex_time);
		content = (TextView) findViewById(R.id.tex_content);
		
		String title1 = data.getStringExtra("title");
		String time1 = data.getStringExtra("time");
		String content1 = data.getStringExtra("content");
		title.setText(title1);
		time.setText(time1);
		content.setText(content1);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

}
