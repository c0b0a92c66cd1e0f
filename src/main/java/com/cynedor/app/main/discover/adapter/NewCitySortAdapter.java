/*
 * Lists cities by name in item_newcity_sort rows, each with an icon that shows whether the city is
 * among the user's favorites and toggles that state on the server when tapped. favorList holds the
 * current favorites: getView scans it by city_id to pick the icon, and a tap scans it again to
 * choose between addFavor and canelFavor. On success, both requests call favoCityData, which
 * reloads the favorites, stores them through updata and passes them to the UdataFavor listener.
 * For that reason setUdateFavor must be called before any toggle completes. The context must be a
 * MainActivity, because the tap handler casts to it for the login check.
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
import com.cynedor.app.main.discover.entity.NewCityList;
import com.cynedor.app.main.profile.LoginActivity;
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

public class NewCitySortAdapter extends BaseAdapter {

    List<NewCityList> list;
    List<NewCityList> favorList;
    Context mContext;
    private Gson gson = new Gson();
    /**
     * The Gson target type ArrayList<NewCityList>, set only by the four-argument constructor.
     * favoCityData needs it to parse the reloaded favorites.
     */
    private Type favorType;
    UdataFavor setUdataFavor;
    /**
     * Shows or hides the favorite icon on every row.
     */
    boolean isVisable;
    /**
     * Scratch flags shared by all rows and overwritten on each scan, so their value holds only
     * right after the loop that sets them.
     */
    boolean initTag = false;
    boolean tag = false;

    public NewCitySortAdapter(Context context, List<NewCityList> list, List<NewCityList> favorList,
                              boolean isVisable) {
        this.list = list;
        this.mContext = context;
        this.favorList = favorList;
        this.favorType = new TypeToken<ArrayList<NewCityList>>() {
        }.getType();
        this.isVisable = isVisable;

    }

    /**
     * Leaves favorList null. Until updata supplies a list, getView sets no icon image, so rows
     * keep whatever image the layout or a recycled view had.
     */
    public NewCitySortAdapter(Context context, List<NewCityList> list, boolean isVisable) {
        this.list = list;
        this.mContext = context;
        this.isVisable = isVisable;
    }

    /**
     * Receives the freshly loaded favorites after each add or cancel that the server answers.
     */
    public interface UdataFavor {
        void udataFavorClick(List<NewCityList> favorList);
    }

    public void setUdateFavor(UdataFavor setUdataFavor) {
        this.setUdataFavor = setUdataFavor;
    }

    /**
     * Swaps favorList only. Without notifyDataSetChanged, the icons change only when rows are next
     * bound.
     */
    public void updata(List<NewCityList> favoarList) {
        this.favorList = favoarList;
    }

    @Override
    public int getCount() {
        // Unlike favorList, list must not be null.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NewCityList newCity = list.get(position);
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_newcity_sort, null);
            viewHolder.ivFavor = (ImageView) convertView.findViewById(R.id.iv_isfavor);
            viewHolder.mTextView = (TextView) convertView.findViewById(R.id.dialog_tv_cityname);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.mTextView.setText(newCity.getCity_name());
        // The city id is stored on the icon so that the network callbacks can check the recycled
        // view still shows the same city before changing its image.
        viewHolder.ivFavor.setTag(newCity.getCity_id());
        if (isVisable) {
            viewHolder.ivFavor.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivFavor.setVisibility(View.GONE);
        }
        if (favorList != null) {
                    /*initTag 只是一个临时变量，用来判断联网得回来数据中是否包含该条目，
                    用于初始化 该条目是否被收藏---true为被收藏*/
            if (favorList.size() == 0) {
                initTag = false;
            }
            // For example, with favorites with ids 3 and 7 and a row for city 7: at i=0, 3 differs
            // from 7, so initTag is false; at i=1 the ids match, so initTag becomes true, the loop
            // breaks and the favorite drawable is shown. An empty list skips the loop, and the
            // earlier check sets initTag to false.
            for (int i = 0; i < favorList.size(); i++) {
                if (favorList.get(i).getCity_id() == newCity.getCity_id()) {
                    initTag = true;
                    break;
                } else {
                    initTag = false;
                }
            }
            if (initTag) {
                viewHolder.ivFavor.setImageResource(R.drawable.favorite);
            } else {
                viewHolder.ivFavor.setImageResource(R.drawable.unfavorite);
            }
        }

        // The click scans favorList again instead of reading the drawn icon, because updata may
        // have replaced the list since this row was bound.
        viewHolder.ivFavor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a login, the tap opens LoginActivity with type 8 and request code 15 for
                // a result on MainActivity, and changes no favorite.
                if (!((MainActivity) mContext).hasLogined()) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.putExtra("type", 8);
                    ((MainActivity) mContext).startActivityForResult(intent, 15);
                } else {
                    if (favorList != null) {
                        if (favorList.size() == 0) {
                            tag = false;
                        }
                        for (int i = 0; i < favorList.size(); i++) {
                            if (favorList.get(i).getCity_id() == newCity.getCity_id()) {
                                tag = true;
                                break;
                            } else {
                                tag = false;
                            }
                        }
                    } else {
                        // A null favorites list counts as not favorited, so the tap adds the city.
                        tag = false;
                    }
                    if (tag) {
                        canelFavor(newCity.getCity_id(), viewHolder.ivFavor);
                    } else {
                        addFavor(newCity.getCity_id(), viewHolder.ivFavor);
                    }
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView mTextView;
        ImageView ivFavor;
    }

    //撤销收藏
    private void canelFavor(final int city_id, final ImageView imageView) {
        // Asks the server to remove the city, then updates the icon and reloads the favorites only
        // when the API result reports success.
        WebServiceUtils.getInstance().deletefavorCity(city_id, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        // Integer.valueOf boxes the id so it can be compared with the Integer tag.
                        // If the view was recycled to another city in the meantime, its icon is
                        // left alone.
                        if (Integer.valueOf(city_id).equals(imageView.getTag())) {
                            imageView.setImageResource(R.drawable.unfavorite);
                        }
                        // The reload runs even though the icon was already updated, so that
                        // favorList and the listener get the server's list.
                        favoCityData();
                        Toast.makeText(mContext, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // A failed request shows the response text and leaves favorList and the icon
                // unchanged.
                Toast.makeText(mContext, responseString, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //收藏
    private void addFavor(final int city_id, final ImageView imgeView) {
        // Mirrors canelFavor but adds the city and switches the icon to the favorite drawable.
        WebServiceUtils.getInstance().addfavorCity(city_id, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        if (Integer.valueOf(city_id).equals(imgeView.getTag())) {
                            imgeView.setImageResource(R.drawable.favorite);
                        }
                        favoCityData();
                        Toast.makeText(mContext, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(mContext, responseString, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //获取最新收藏列表，同时更新界面
    private void favoCityData() {
        // Fetches the whole favorites list. A response that is not null replaces favorList and
        // notifies the listener, whether or not the API result reports success.
        WebServiceUtils.getInstance().favorCityList(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        // Gson parses the data string into an ArrayList<NewCityList> using
                        // favorType.
                        favorList = gson.fromJson(apiCallResult.getDataString(), favorType);
                        updata(favorList);
                        // The listener is called without a null check, so it must be registered by
                        // this point.
                        setUdataFavor.udataFavorClick(favorList);
                    } else {
                        favorList = gson.fromJson(apiCallResult.getDataString(), favorType);
                        updata(favorList);
                        setUdataFavor.udataFavorClick(favorList);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure nothing else happens, and favorList keeps its previous contents.
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }
}
