/*
 * Shows the cities of one province, received as a serialized entity under the "cityEntity" intent
 * extra, in a list. onCreate runs initData first, so both the title and the list adapter see the
 * parsed province. initTitle uses the province name as the screen title, and initView binds the
 * adapter built from the province's city list.
 */
package com.cynedor.app.main.tool.limitMove.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.tool.limitMove.adapter.CityEmissionAdapter;
import com.cynedor.app.main.tool.limitMove.enity.City;
import com.cynedor.app.main.tool.limitMove.enity.ProvincesEnity;
import com.cynedor.app.utils.TitlebarUtil;

import java.util.List;

/**
 * 描述:限迁排放标准-城市列表
 */

public class CityEmissionActivity extends BaseActivity {
    private List<City> mCityList;
    private CityEmissionAdapter adapter;
    private ProvincesEnity mProvincesEnity;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_emission);
        initData();
        initTitle();
        initView();
    }
    private void initData(){
        // The caller must put a ProvincesEnity under the "cityEntity" extra; both the extras
        // lookup and the cast expect it to be there.
        mProvincesEnity = (ProvincesEnity) getIntent().getExtras().getSerializable("cityEntity");
        // The adapter is built only when the province has at least one city; for a null or empty
        // list it stays null.
        if (mProvincesEnity.getCityList()!=null&&mProvincesEnity.getCityList().size()>0){
            mCityList = mProvincesEnity.getCityList();
            adapter = new CityEmissionAdapter(this,mCityList);
        }
    }
    private void initTitle() {
        if(null!=mProvincesEnity){
            TitlebarUtil.setTitle(this,mProvincesEnity.getProvinces());
            TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CityEmissionActivity.this.finish();
                }
            });
        }

    }
    private void initView(){
        mListView = (ListView) findViewById(R.id.listview_emission_city);
            // With a null adapter the ListView shows no rows, which is why notifyDataSetChanged is
            // called only on a real adapter.
            mListView.setAdapter(adapter);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
    }
}
