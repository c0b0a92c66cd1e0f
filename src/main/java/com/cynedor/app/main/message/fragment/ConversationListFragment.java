/*
 * Shows the current user's chat conversations from JMessageClient, each with its title, last
 * message text, time and unread badge, and opens ChatActivity for the one tapped. The fragment
 * registers for message events when its view is built and unregisters when the view is destroyed.
 * Each MessageEvent reloads and re-sorts the whole list through sortConvList. mDatas is shared by
 * the adapter and the click handler, and sortConvList swaps in a fresh list instead of editing the
 * old one.
 */
package com.cynedor.app.main.message.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseFragment;
import com.cynedor.app.main.message.activity.ChatActivity;
import com.cynedor.app.main.message.tools.SortConvList;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 消息页：当前用户的会话列表，最新的在前，点击进入聊天
 */
public class ConversationListFragment extends BaseFragment {
    private View rootView;
    private ListView mListView;
    private ConvListAdapter mAdapter;
    /**
     * Starts empty, so the adapter can count its rows before the first load.
     */
    private List<Conversation> mDatas = new ArrayList<Conversation>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_conv_list, container, false);
        mListView = (ListView) rootView.findViewById(R.id.conv_list_view);
        mListView.setEmptyView(rootView.findViewById(R.id.conv_list_empty));
        mAdapter = new ConvListAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mDatas directly; this matches the rows because the adapter
                // reads the same list.
                Conversation conv = mDatas.get(position);
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("convTitle", conv.getTitle());
                intent.putExtra("targetId", conv.getTargetId());
                startActivity(intent);
            }
        });
        // Registering makes JMessageClient deliver each MessageEvent to onEventMainThread. The
        // unregister in onDestroyView pairs with it, so each created view registers exactly once.
        JMessageClient.registerEventReceiver(this);
        sortConvList();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        JMessageClient.unRegisterEventReceiver(this);
        super.onDestroyView();
    }

    /**
     * 收到新消息时刷新列表
     */
    public void onEventMainThread(MessageEvent event) {
        // getActivity is null once the fragment is detached, and the event is then dropped.
        // Otherwise the reload is posted to the UI thread, because it changes adapter data.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sortConvList();
                }
            });
        }
    }

    /**
     * 重新读取会话列表并按最后一条消息的时间排序（最新的在前）
     */
    public void sortConvList() {
        // mAdapter is set in onCreateView, so a call made before the view exists does nothing.
        if (mAdapter == null) {
            return;
        }
        // Replacing the field is enough, because the adapter reads mDatas on every call rather
        // than keeping its own copy.
        mDatas = JMessageClient.getConversationList();
        Collections.sort(mDatas, new SortConvList());
        mAdapter.notifyDataSetChanged();
    }

    private class ConvListAdapter extends BaseAdapter {
        /**
         * Formats as month-day and hour:minute with no year, using one formatter per adapter.
         */
        private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_conversation, parent, false);
            }
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_conv_title);
            TextView tvTime = (TextView) convertView.findViewById(R.id.tv_conv_time);
            TextView tvContent = (TextView) convertView.findViewById(R.id.tv_conv_content);
            TextView tvUnread = (TextView) convertView.findViewById(R.id.tv_conv_unread);
            Conversation conv = mDatas.get(position);
            tvTitle.setText(conv.getTitle());
            Message latest = conv.getLatestMessage();
            // Without a latest message, both fields are cleared so a recycled row doesn't keep
            // another conversation's text and time.
            if (latest != null) {
                tvContent.setText(latest.getContent().getText());
                tvTime.setText(format.format(new Date(conv.getLastMsgDate())));
            } else {
                tvContent.setText("");
                tvTime.setText("");
            }
            // The badge is shown only for a count above zero and is hidden otherwise.
            if (conv.getUnReadMsgCnt() > 0) {
                tvUnread.setText(String.valueOf(conv.getUnReadMsgCnt()));
                tvUnread.setVisibility(View.VISIBLE);
            } else {
                tvUnread.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
