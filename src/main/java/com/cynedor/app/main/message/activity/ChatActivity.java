/*
 * One-to-one chat screen on the JMessage SDK. onCreate opens the conversation with targetId,
 * registers for message events, loads the history and may send a car or wanted-car summary as a
 * text message. sendText and the event handler both end in refresh, which reloads every message
 * into mMsgList for the inner adapter. A car chosen on MySellActivity is sent the same way, and
 * the receiver registered in onCreate is unregistered in onDestroy.
 */
package com.cynedor.app.main.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.discover.buy.entity.SeeksCarBean;
import com.cynedor.app.main.discover.entity.SaleInfoBean;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.utils.Util;
import com.cynedor.app.utils.jmchatting.HandleResponseCode;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 单聊页面：与targetId的会话，收发文字消息；带着车源(saleInfoBean/onSellReport)或求购(seeksCarBean)
 * 进来时，把这辆车的信息作为一条消息发给对方
 */
public class ChatActivity extends BaseActivity {
    /**
     * Request/result pair for MySellActivity; only this combination with data sends a car.
     */
    private static final int REQUEST_MY_SELL = 315;
    private static final int RESULT_MY_SELL = 316;

    /**
     * Peer user name; messages from this name are theirs, and any other sender is drawn as the
     * local user's.
     */
    private String targetId;
    private Conversation mConv;
    /**
     * Replaced wholesale by refresh; the adapter reads this field, not a copy.
     */
    private List<Message> mMsgList = new ArrayList<Message>();
    private ListView mListView;
    private ChatAdapter mAdapter;
    private EditText et_input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        targetId = getIntent().getStringExtra("targetId");
        TitlebarUtil.setTitle(this, getIntent().getStringExtra("convTitle"));
        TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mConv = Conversation.createSingleConversation(targetId);
        if (mConv == null) { // 聊天账号未登录
            Toast.makeText(this, R.string.chat_not_login, Toast.LENGTH_SHORT).show();
            finish();
            // Returning stops setup, so nothing below runs with a null conversation.
            return;
        }
        mListView = (ListView) findViewById(R.id.chat_list);
        et_input = (EditText) findViewById(R.id.chat_et_input);
        mAdapter = new ChatAdapter();
        mListView.setAdapter(mAdapter);
        findViewById(R.id.chat_btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = et_input.getText().toString().trim();
                // Input is trimmed, so whitespace-only text is not sent, and the box is cleared
                // only after a send.
                if (text.length() > 0) {
                    sendText(text);
                    et_input.setText("");
                }
            }
        });
        // 选择自己在售的车辆发到当前聊天
        findViewById(R.id.chat_btn_my_sell).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ChatActivity.this, MySellActivity.class), REQUEST_MY_SELL);
            }
        });
        // Needed so onEventMainThread receives MessageEvent callbacks; paired with the unregister
        // in onDestroy.
        JMessageClient.registerEventReceiver(this);
        // History is loaded first, so the auto-sent car message appears after it once its send
        // completes.
        refresh();
        // The savedInstanceState check stops the summary from being resent when the activity is
        // recreated; if both extras exist, only the sale one is sent.
        if (savedInstanceState == null && getIntent().hasExtra("saleInfoBean")) {
            sendText(saleText((SaleInfoBean) getIntent().getSerializableExtra("saleInfoBean")));
        } else if (savedInstanceState == null && getIntent().hasExtra("seeksCarBean")) {
            sendText(seekText((SeeksCarBean) getIntent().getSerializableExtra("seeksCarBean")));
        }
    }

    @Override
    protected void onDestroy() {
        JMessageClient.unRegisterEventReceiver(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MY_SELL && resultCode == RESULT_MY_SELL && data != null) {
            sendText(saleText((SaleInfoBean) data.getSerializableExtra("onSellReport")));
        }
    }

    /**
     * 收到新消息：是对方发来的就刷新
     */
    public void onEventMainThread(MessageEvent event) {
        // Messages from other users are ignored here, so this screen refreshes only for the open
        // conversation's peer.
        if (targetId.equals(event.getMessage().getFromUser().getUserName())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    private void sendText(String text) {
        Message msg = mConv.createSendTextMessage(text);
        // Set before sendMessage so the result is caught; the callback posts to the UI thread
        // before touching any views.
        msg.setOnSendCompleteCallback(new BasicCallback() {
            @Override
            public void gotResult(final int status, String desc) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Status 0 is success and reloads the list to show the sent message; any
                        // other code goes to HandleResponseCode.
                        if (status == 0) {
                            refresh();
                        } else {
                            HandleResponseCode.onHandle(ChatActivity.this, status, false);
                        }
                    }
                });
            }
        });
        JMessageClient.sendMessage(msg);
    }

    private void refresh() {
        // Viewing the conversation counts as reading it, so its unread count is reset on each
        // reload.
        mConv.resetUnreadCount();
        mMsgList = mConv.getAllMessage();
        mAdapter.notifyDataSetChanged();
        // Jumps to the newest message at the bottom.
        mListView.setSelection(mMsgList.size() - 1);
    }

    /**
     * 车源消息，例如：[车源] 大众朗逸 1.6L 2015年 8.5万 3.2万公里 北京
     */
    private String saleText(SaleInfoBean bean) {
        String text = "[车源] " + bean.getLong_name() + " " + bean.getSale_name() + " " + bean.getCar_year() + "年 "
                + bean.getPrice() + "万 " + bean.getMiles() + "万公里 " + bean.getCity_name();
        // The chat link is appended only when Util.isStringNotNull accepts it.
        if (Util.isStringNotNull(bean.getChat_url())) {
            text += " " + bean.getChat_url();
        }
        return text;
    }

    /**
     * 求购消息，例如：[求购] 宝马3系 20-30万 2016年 北京 无事故
     */
    private String seekText(SeeksCarBean bean) {
        String text = "[求购] " + bean.getSeries();
        // Optional fields in this fixed order; any that Util.isStringNotNull rejects are skipped
        // along with their space.
        String[] parts = {bean.getPrice(), bean.getCar_year(), bean.getMark(), bean.getArea(), bean.getExtra()};
        for (String part : parts) {
            if (Util.isStringNotNull(part)) {
                text += " " + part;
            }
        }
        return text;
    }

    private class ChatAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMsgList.size();
        }

        @Override
        public Object getItem(int position) {
            return mMsgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled without a holder, so the text view is looked up on every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.item_chat_msg, parent, false);
            }
            LinearLayout row = (LinearLayout) convertView;
            TextView tvContent = (TextView) convertView.findViewById(R.id.tv_chat_msg_content);
            Message msg = mMsgList.get(position);
            tvContent.setText(msg.getContent().getText());
            // 自己发的靠右，对方发的靠左
            boolean isMine = !targetId.equals(msg.getFromUser().getUserName());
            row.setGravity(isMine ? android.view.Gravity.RIGHT : android.view.Gravity.LEFT);
            // Gravity and background are set in both cases because a recycled row may come from
            // the other side.
            tvContent.setBackgroundResource(isMine ? R.color.chat_msg_mine_bg : R.color.white);
            return convertView;
        }
    }
}
