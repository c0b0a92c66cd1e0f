/*
 * Binds a list of GCarEntity items to rows inflated from list_good_car, and caches each row's
 * child views in a ViewHolder stored as the row's tag. The adapter keeps the caller's list
 * reference rather than copying it. update swaps in a new list and calls notifyDataSetChanged so
 * the list view redraws. Each row's go-see text carries its position as a tag and sends clicks to
 * the adapter's own onClick.
 */
package com.cynedor.app.main.discover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.main.discover.entity.GCarEntity;

import java.util.ArrayList;

public class GCarListAdapter extends BaseAdapter implements View.OnClickListener {

    private  Context context;
    LayoutInflater inflater;
    /**
     * Backing list read directly by getCount, getItem and getView, so it must be non-null before
     * the list view first asks for a count.
     */
    private ArrayList<GCarEntity> car_list;
    public GCarListAdapter(Context context,ArrayList<GCarEntity> car_list){
        this.context=context;
        this.car_list=car_list;

        inflater= LayoutInflater.from(context);
    }
    /**
     * Replaces the reference, not the contents, so later changes to the old list no longer reach
     * the view.
     */
    public void update(ArrayList<GCarEntity> newlist){
        car_list=newlist;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return car_list.size();
    }

    @Override
    public Object getItem(int i) {
        return car_list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so an item's id changes when update supplies a list in a
        // different order.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        GCarEntity entity=car_list.get(i);
        // A null view means there is no recycled row; the findViewById lookups run only here and
        // are cached in the holder for reuse.
        if(view==null){
            holder=new ViewHolder();
            view= LayoutInflater.from(context).inflate(R.layout.list_good_car,null);
            holder.pictures=(ImageView)view.findViewById(R.id.car_pictures);
            holder.new_or_sedhand=(ImageView)view.findViewById(R.id.car_list_new_or_sedhand);
            holder.car_time=(TextView)view.findViewById(R.id.car_list_time);
            holder.car_brand=(TextView)view.findViewById(R.id.car_list_car_brand);
            holder.car_exhaust=(TextView)view.findViewById(R.id.car_list_car_exhaust);
            holder.car_configuration=(TextView)view.findViewById(R.id.car_list_car_configuration);
            holder.infor=(LinearLayout)view.findViewById(R.id.sed_car_information);
            holder.car_accident=(TextView)view.findViewById(R.id.car_list_car_accident);
            holder.car_maintenance=(TextView)view.findViewById(R.id.car_list_car_maintenance);
            holder.car_kilometers=(TextView)view.findViewById(R.id.car_list_car_kilometers);
            holder.car_show=(TextView)view.findViewById(R.id.car_list_car_show);
            holder.seen_num=(TextView)view.findViewById(R.id.car_list_seen_num);
            holder.humb_up_num=(TextView)view.findViewById(R.id.car_list_humb_up_num);
            holder.go_see=(TextView)view.findViewById(R.id.car_list_go_see);
            view.setTag(holder);
        }else{
            holder=(ViewHolder)view.getTag();
        }
        // Only these two views are rebound per position; the rest keep their layout contents.
        holder.seen_num.setText(entity.getName());
        // The tag is reset on every bind because a recycled row's go_see still holds the position
        // of the item it showed before.
        holder.go_see.setTag(i);
        holder.go_see.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; only the go-see id has a case.
        switch (v.getId()){
            case R.id.car_list_go_see:
                context.startActivity(null);
                break;
        }
    }

    /**
     * One instance per inflated row, attached with setTag and read back with getTag when the row
     * is recycled.
     */
    class ViewHolder{
         ImageView pictures;        //图片
         ImageView new_or_sedhand;      //是否是新车或二手车
         TextView car_time;         //上牌时间
         TextView car_brand;        //车信息
         TextView car_exhaust;      //车信息
         TextView car_configuration;        //车信息
         LinearLayout infor;       //二手车信息栏
         TextView car_accident;     //事故情况
         TextView car_maintenance;      //保养情况
         TextView car_kilometers;       //里程
         TextView car_show;         //存放中心
         TextView seen_num;     //客户查看次数
         TextView humb_up_num;      //客户点赞
         TextView go_see;       //去心里看看
    }
}
