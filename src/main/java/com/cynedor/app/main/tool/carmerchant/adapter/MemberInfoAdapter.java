/*
 * Shows one row per MemberEnity with its phone, a monthly amount and an optional nickname, and
 * lets the user open or delete a member. Tapping a row starts MemberInfoActivity with the member's
 * phone, monthly query count, id and nickname as extras. Tapping the delete icon calls
 * showDeleteDialog, then deleteMember, which sends the request through WebServiceUtils and calls
 * deleteItem to drop the row locally when the API result reports success. A waiting dialog is
 * shown during the request, and each response callback closes it.
 */
package com.cynedor.app.main.tool.carmerchant.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.main.profile.entity.UpdateDialogOperate;
import com.cynedor.app.main.tool.carmerchant.activity.MemberInfoActivity;
import com.cynedor.app.main.tool.carmerchant.enity.MemberEnity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.LogUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.view.dialog.MessageDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ta.utdid2.android.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberInfoAdapter extends BaseAdapter {
    Context mContext;
    List<MemberEnity> mList;
    private String account = "";
    private int month_query;
    private int id;
    /**
     * A single dialog field is reused. Each showDeleteDialog call replaces it, and the dialog
     * callbacks read the field when they run, not a captured local.
     */
    private MessageDialog mMessageDialog;
    /**
     * Stores the given list itself, not a copy, so deleteItem later removes the item from the
     * caller's list as well.
     */
    public void update(List<MemberEnity> memberEnities){
        this.mList = memberEnities ;
        notifyDataSetChanged();
    }

    public MemberInfoAdapter(Context context, List<MemberEnity> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public MemberEnity getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The entity is read before binding so the click listeners below can capture it together
        // with position.
        final MemberEnity memberEnity = mList.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_member_info, null);
            viewHolder.memberAccount = (TextView) convertView.findViewById(R.id.tv_member_account);
            viewHolder.checkNumber = (TextView) convertView.findViewById(R.id.member_month_check_number);
            viewHolder.delectImg = (ImageView) convertView.findViewById(R.id.iv_delect_member);
            viewHolder.nickname = (TextView) convertView.findViewById(R.id.tv_nick_name);
            viewHolder.lv_nick = (LinearLayout) convertView.findViewById(R.id.lv_nick);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The listener is set on every bind because a recycled row keeps its old listener. Setting
        // it again makes the captured position match the row now shown.
        viewHolder.delectImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(position);

            }
        });
        account = memberEnity.getPhone();
        month_query = memberEnity.getTrader_month_query();
        id = memberEnity.getId();
        viewHolder.memberAccount.setText("" + memberEnity.getPhone());
        // The monthly query count is multiplied by 15 and followed by 元, so a count of 3 shows as
        // "45元".
        viewHolder.checkNumber.setText(memberEnity.getTrader_month_query() * 15 + "元");
        // The nickname container is hidden when StringUtils.isEmpty reports no nickname. The text
        // is still set below so a reused row never keeps an earlier member's name.
        if (StringUtils.isEmpty(memberEnity.getNickname())){
            viewHolder.lv_nick.setVisibility(View.GONE);
        }else {
            viewHolder.lv_nick.setVisibility(View.VISIBLE);
        }
        viewHolder.nickname.setText(memberEnity.getNickname());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MemberInfoActivity.class);
                intent.putExtra("phone", memberEnity.getPhone());
                intent.putExtra("month_query",memberEnity.getTrader_month_query());
                intent.putExtra("id",memberEnity.getId());
                intent.putExtra("nickname",memberEnity.getNickname());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView memberAccount;
        TextView checkNumber;
        ImageView delectImg;
        TextView nickname;
        LinearLayout lv_nick;
    }

    /**
     * Builds a confirm dialog with 确定 and 取消 as the OK and Cancel labels, a 注意 title, the prompt
     * 删除该成员, and the member's phone in brackets, so phone 123 reads "(123)". Only the confirm
     * button leads on to deleteMember.
     */
    private void showDeleteDialog(final int position) {
        mMessageDialog = new MessageDialog(mContext);
        mMessageDialog.setTextOk("确定");
        mMessageDialog.setTextColorOk("#3d5b96");
        mMessageDialog.setTextColorNo("#b2b2b2");
        mMessageDialog.setTextNo("取消");
        mMessageDialog.setMessageTitle("注意");
        mMessageDialog.setContent("删除该成员");
        mMessageDialog.setContextAccount("(" + mList.get(position).getPhone() + ")");
        mMessageDialog.setData(new UpdateDialogOperate() {
            @Override
            public void executeCancel(String type) {
                if (mMessageDialog != null) {
                    mMessageDialog.dismiss();
                }
            }

            @Override
            public void executeCommit(String type) {
                // Dismissing this dialog first leaves only the waiting dialog from deleteMember on
                // screen during the request.
                mMessageDialog.dismiss();
                deleteMember(position);

            }
        });
        mMessageDialog.show();

    }
    private void deleteMember(final int position) {
        // The server id is read from the list at request time, using the position captured when
        // the dialog opened.
        int id = getItem(position).getId();
        ProgressUtil.showWaittingDialog(mContext);
        WebServiceUtils.getInstance().deleteMember(id, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                ProgressUtil.closeWaittingDialog();
                // Only a non-null JSON body is examined. URLTools.getCommonApiResult turns it into
                // a result whose success flag decides between removing the row and showing the
                // server's message in a toast.
                if (response != null) {
                    LogUtils.v("MemberInfoAdapter", "response" + response.toString() + "statusCode" + statusCode + "headers" + headers.toString());
                    ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
                    if (apiResultModel.isSuccess()) {
                        // The row is removed only after the server confirms, using the same
                        // position that supplied the id above.
                        deleteItem(position);
                    } else {
                        Toast.makeText(mContext, apiResultModel.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // The handler has three failure overloads, one for each body shape: JSON object, raw
            // string and JSON array. Each closes the waiting dialog and shows 删除失败, so the user
            // sees the failure whichever overload runs.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressUtil.closeWaittingDialog();
                Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
                if (errorResponse != null) {
                    LogUtils.v("MemberInfoAdapter", errorResponse.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ProgressUtil.closeWaittingDialog();
                Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressUtil.closeWaittingDialog();
                Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Removes by index, which moves later items up one place, then redraws. An index outside 0 to
     * size minus 1 throws IndexOutOfBoundsException.
     */
    public void deleteItem(int position){
        mList.remove(position);
        notifyDataSetChanged();
    }
}
