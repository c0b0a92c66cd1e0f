/*
 * Shows saved violation-query records: one row per plate, with undealt count, demerit points and
 * fine, plus a delete icon. Tapping the icon opens a confirmation dialog. Confirming sends a
 * delete request for the record's id. Only when the server reports success is the record removed
 * through deleteItem, which also calls the entity's delete and refreshes the list. A waiting
 * dialog covers the request and is closed on both success and failure; server rejections and
 * request failures show a toast.
 */
package com.cynedor.app.main.tool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.main.profile.entity.UpdateDialogOperate;
import com.cynedor.app.main.tool.entity.RecordListEntity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.view.dialog.DeleteReportDialog;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONObject;

/**
 * 违法记录适配器
 */
public class RecordAdapter extends BaseAdapter {
    private List<RecordListEntity> recordListEntities;   //数据集合列表
    private Context context;
    private RecordListEntity recordListEntity;  //对象
    /**
     * Holds the confirmation dialog opened last; its callbacks dismiss it through this field.
     */
    private DeleteReportDialog materialDialog;
    public RecordAdapter(Context context, List<RecordListEntity> recordListEntities) {
        this.context=context;
        this.recordListEntities=recordListEntities;
    }
    //整体更新数据
    public void update(List<RecordListEntity> recordListEntities){
        // Keeps the caller's list reference, so removals made by deleteItem also change the
        // caller's list.
        this.recordListEntities=recordListEntities;
        notifyDataSetChanged();
    }
    //单个删除数据
    public void deleteItem(int Index) {
        // Calls delete on the entity before removing it from the list. Index must be a valid
        // position, and every later row shifts down by one.
        recordListEntities.get(Index).delete();
        this.recordListEntities.remove(Index);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return recordListEntities.size();
    }

    @Override
    public RecordListEntity getItem(int position) {
        return recordListEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_record_info, null);
            viewHolder.img_record_btn = (ImageView) convertView.findViewById(R.id.img_record_btn); //ImageView 删除按钮
            viewHolder.text_record_num = (TextView) convertView.findViewById(R.id.text_record_num);   //TextView  车牌
            viewHolder.text_record_wei = (TextView) convertView.findViewById(R.id.text_record_wei);//TextView  未处理
            viewHolder.text_record_Point = (TextView) convertView.findViewById(R.id.text_record_Point); //TextView 记录 扣分
            viewHolder.text_record_money = (TextView) convertView.findViewById(R.id.text_record_money);//TextView 记录金额
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
       // Stored in a field, so it holds the entity of whichever row was bound last.
       recordListEntity=recordListEntities.get(position);   //item数据传递
        viewHolder.img_record_btn.setTag(position);
        viewHolder.img_record_btn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is carried through the dialog to
                // deleteReport.
                showDeleteDialog(position);
            }
        });
        viewHolder.text_record_num.setText(recordListEntity.getPlate_num());
        // Concatenating with an empty string turns the number into text, so setText shows the
        // value rather than treating an int as a resource id.
        viewHolder.text_record_wei.setText(recordListEntity.getUndealCount() + "");      //string 类型
        viewHolder.text_record_Point.setText(recordListEntity.getDemeritPoint() + ""); //string 类型
        viewHolder.text_record_money.setText(recordListEntity.getChargeAmount()+""); //string 类型

        return convertView;
    }

    private void showDeleteDialog(final int position) {
        // A new dialog is built on each tap and replaces the previous one in the field.
        materialDialog = new DeleteReportDialog(context);
        materialDialog.setData(new UpdateDialogOperate() {
            @Override
            public void executeCancel(String input) {
                materialDialog.dismiss();
            }

            @Override
            public void executeCommit(String input) {
                // The confirmation is dismissed before the request starts, so only the waiting
                // dialog stays visible.
                materialDialog.dismiss();
                deleteReport(position);
            }
        }, "是否确定删除记录？", false);
        materialDialog.show();
    }

    /**
     * 删除记录
     */
    private void deleteReport(final int position) {
        // The entity itself is captured now, so the success handler can find it again even if rows
        // moved while the request was in flight.
        final RecordListEntity target=getItem(position);
        int id=target.getId();
        ProgressUtil.showWaittingDialog(context);
        WebServiceUtils.getInstance().deleteDestory(id,new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The waiting dialog is closed first, whatever the response holds; a null response
                // then changes nothing.
                ProgressUtil.closeWaittingDialog();
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        // indexOf finds the record by equals and gives -1 if it has already left
                        // the list, in which case nothing is removed. For example, a record that
                        // was at position 3 when the icon was tapped and has since moved to 2 is
                        // removed from 2.
                        int index=recordListEntities.indexOf(target);
                        if (index >= 0) {
                            deleteItem(index);
                        }
                    } else {
                        // The server rejected the call: the list is left as it is and the server's
                        // message is shown.
                        Toast.makeText(context, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressUtil.closeWaittingDialog();
                // The request failed: the record stays, and the generic failure string resource is
                // shown.
                Toast.makeText(context, R.string.msg_summit_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }
    public  class ViewHolder{
        ImageView img_record_btn;       //删除
        TextView text_record_num;       //车牌
        TextView text_record_wei;       //未处理
        TextView text_record_Point;    //扣分
        TextView text_record_money;    //金额
    }
}
