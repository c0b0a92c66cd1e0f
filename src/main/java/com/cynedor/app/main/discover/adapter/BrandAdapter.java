/*
 * Lists brands in a dialog. Each row shows a logo, a name and an optional heart icon that marks
 * and toggles whether the brand is among the user's favorites. The favorites list is held apart
 * from the row list. getView matches each row's id against it to pick the icon, and a heart tap
 * matches again to choose between the add and delete requests. After either request succeeds, the
 * favorites are fetched again, the rows are redrawn and the UdataFavor listener gets the new list.
 * Heart taps need the context to be a MainActivity, which also receives the login result when the
 * user is signed out.
 */
package com.cynedor.app.main.discover.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.main.MainActivity;
import com.cynedor.app.main.discover.entity.BrandEntiity;
import com.cynedor.app.main.profile.LoginActivity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BrandAdapter extends BaseAdapter {

    Context mContext;
    List<BrandEntiity> mList;
    /**
     * Favorites used to pick each heart image; while it is null, getView leaves the icon image as
     * it is.
     */
    List<BrandEntiity> favoarList;
    /**
     * Decides whether the heart icon is shown on every row or hidden on all.
     */
    boolean isVisable;
    /**
     * Scratch flag for the click handler, recomputed from favoarList on each tap.
     */
    boolean tag = false;
    Gson gson = new Gson();
    Type brandType;

    /**
     * Scratch flag for getView, reset for each row before the id scan.
     */
    boolean initTag = false;

    /**
     * Must be set through setUdateFavor before a refresh with isTag true completes, since that
     * path calls it.
     */
    UdataFavor setUdataFavor;

    public BrandAdapter(Context mContext, List<BrandEntiity> mList,List<BrandEntiity> favoarList, boolean isVisable) {
        this.mContext = mContext;
        this.mList = mList;
        this.favoarList = favoarList;

          // With no list supplied, the favorites are fetched; false limits the refresh to a redraw
          // and keeps the listener out of it.
          if (favoarList==null){
              favorBrandData(false);
          }

        this.isVisable = isVisable;
    }


    /**
     * Starts with no favorites list, so icons are not switched until updata or a successful add or
     * delete supplies one.
     */
    public BrandAdapter(Context mContext, List<BrandEntiity> mList, boolean isVisable) {
        this.mContext = mContext;
        this.mList = mList;
        this.isVisable = isVisable;
    }

    /**
     * Only swaps the list; the caller must call notifyDataSetChanged for the rows to show it.
     */
    public void updata(List<BrandEntiity> favoarList) {
        this.favoarList = favoarList;
    }

    public void setUdateFavor(UdataFavor setUdataFavor){
        this.setUdataFavor = setUdataFavor;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BrandEntiity mBrandEntiity = mList.get(position);
        ViewHolder mViewHolder;
        // Rows are inflated once and then reused; the holder stored in the tag saves repeated
        // findViewById calls.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_brand_dialog, null);
            mViewHolder.logo = (ImageView) convertView.findViewById(R.id.iv_brand_logo);
            mViewHolder.brand = (TextView) convertView.findViewById(R.id.tv_brand_name);
            mViewHolder.ivFavor = (ImageView) convertView.findViewById(R.id.iv_favor_brand);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        if (isVisable) {
            mViewHolder.ivFavor.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.ivFavor.setVisibility(View.GONE);
        }

        if (Util.isStringNotNull(mBrandEntiity.getLogo_url())) {
            Picasso.with(mContext).load(mBrandEntiity.getLogo_url()).resize(100, 100).into(mViewHolder.logo);
        } else {
            // Clearing the image keeps a recycled row from showing the logo of the brand it held
            // before.
            mViewHolder.logo.setImageDrawable(null);
        }

        //品牌关注
        if (favoarList !=null){
            // Linear scan by id. With favorite ids 3 and 7 and a row id of 7, the loop stops at
            // the second entry with initTag true, and the filled heart is shown.
            initTag = false;
            for(int i =0;i<favoarList.size();i++){
                if (favoarList.get(i).getId() ==mBrandEntiity.getId()){
                    initTag = true;
                    break;
                }else {
                    initTag = false;
                }
            }
            if (initTag){
                mViewHolder.ivFavor.setImageResource(R.drawable.favorite);
            }else {
                mViewHolder.ivFavor.setImageResource(R.drawable.unfavorite);
            }
        }

        // Both finals refer to the same holder, captured so the request callbacks can change this
        // row's icon.
        final ViewHolder finalViewHolder1 = mViewHolder;
        final ViewHolder finalViewHolder2 = mViewHolder;
        mViewHolder.ivFavor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes the adapter was built with a MainActivity context.
                if (!((MainActivity)mContext).hasLogined()){
                    //未登录时打开登录页面
                    Intent addCarIntent = new Intent(mContext, LoginActivity.class);
                    // Login starts through MainActivity with request code 15, so the result goes
                    // to that activity and not to this adapter.
                    addCarIntent.putExtra("type", 8);
                    ((MainActivity) mContext).startActivityForResult(addCarIntent, 15);
                }else {
                    // Favorite state is looked up again at tap time instead of reusing the binding
                    // result, so a list refreshed since the row was drawn decides the action.
                    if (favoarList!=null){
                        if (favoarList.size() ==0)
                              tag = false;
                        for(int i = 0;i<favoarList.size();i++){
                            if (favoarList.get(i).getId() == mBrandEntiity.getId()){
                                tag = true;
                                break;
                            }else {
                                tag = false;
                            }
                        }

                    }else {
                        tag = false;
                    }
                    // A brand already in the favorites is removed by the tap; otherwise it is
                    // added.
                    if (tag){
                        //delete favor brand
                        deleteFavorBrand(mBrandEntiity.getId(), finalViewHolder1.ivFavor);
                    }else {
                        //add favor brand
                        addFavorBand(mBrandEntiity.getId(),finalViewHolder2.ivFavor);
                    }

                }
            }
        });


        mViewHolder.brand.setText(mBrandEntiity.getName());
        return convertView;
    }

    static class ViewHolder {
        ImageView logo, ivFavor;
        TextView brand;
    }

    private void addFavorBand(int band_id, final ImageView imageView) {
        WebServiceUtils.getInstance().addFavorBrand(band_id, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    // On success the icon switches at once, then the favorites are fetched again
                    // with isTag true so the list, the rows and the listener catch up.
                    if (apiCallResult.isSuccess()) {
                        Toast.makeText(mContext, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                        imageView.setImageResource(R.drawable.favorite);
                        favorBrandData(true);
                    } else {
                        Toast.makeText(mContext, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Transport failures show the raw response text as the toast message.
                Toast.makeText(mContext, responseString, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void deleteFavorBrand(int brand_id, final ImageView imageView) {
        WebServiceUtils.getInstance().delecteFavorBrand(brand_id, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        Toast.makeText(mContext, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                        imageView.setImageResource(R.drawable.unfavorite);
                        favorBrandData(true);

                    } else {
                        Toast.makeText(mContext, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed delete leaves the icon and the list unchanged and shows no message.
                super.onFailure(statusCode, headers, responseString, throwable);

            }
        });
    }

    /**
     * The rows are redrawn with the result. With isTag true it also goes through updata and to
     * setUdataFavor.
     */
    private void favorBrandData(final boolean isTag) {
        WebServiceUtils.getInstance().favorBrandList(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {


                        // The TypeToken keeps the generic element type that Gson needs to build
                        // BrandEntiity items; a plain class literal would lose it to erasure.
                        brandType = new TypeToken<ArrayList<BrandEntiity>>() {
                        }.getType();
                        favoarList = gson.fromJson(apiCallResult.getDataString(), brandType);
                        notifyDataSetChanged();
                        if (isTag){
                            updata(favoarList);
                            setUdataFavor.udataFavorClick(favoarList);
                        }


                    } else {
                        // When the API reports failure, the list held so far is passed on
                        // unchanged.
                        if (isTag){
                            updata(favoarList);
                            setUdataFavor.udataFavorClick(favoarList);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

            }
        });
    }

    /**
     * Receives the favorites list produced by the refresh that follows a successful add or delete.
     */
    public interface UdataFavor{
        void  udataFavorClick(List<BrandEntiity> favorList);
    }

}
