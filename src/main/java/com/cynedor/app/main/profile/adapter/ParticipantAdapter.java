package com.cynedor.app.main.profile.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynedor.app.App;
import com.cynedor.app.R;
import com.cynedor.app.main.profile.entity.ParticipantEntity;
import com.cynedor.app.utils.Util;

import java.util.List;

/**
 * Participant list adapter. The first row is highlighted when it belongs to the logged-in user.
 */
public class ParticipantAdapter extends BaseAdapter {


    private List<ParticipantEntity> participantEntities;
    private Context context;
    private ParticipantEntity participantEntity;

    public ParticipantAdapter(Context context, List<ParticipantEntity> participantEntities) {
        this.participantEntities = participantEntities;
        this.context = context;
    }

    public void update(List<ParticipantEntity> participantEntities) {
        this.participantEntities = participantEntities;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // The list must not be null, including after update().
        return participantEntities.size();
    }

    @Override
    public ParticipantEntity getItem(int position) {

        return participantEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_participant_item, null);
            viewHolder.tv_user = (TextView) convertView.findViewById(R.id.layout_participant_item_tv_user);
            viewHolder.tv_join = (TextView) convertView.findViewById(R.id.layout_participant_item_tv_join);
            viewHolder.userColors = viewHolder.tv_user.getTextColors();
            viewHolder.joinColors = viewHolder.tv_join.getTextColors();
            convertView.setTag(viewHolder);


        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        participantEntity = getItem(position);
        // With no braces, this guard covers only the next line, and the highlight check below runs
        // either way. When the phone or the time is missing, the text is cleared.
        if (Util.isStringNotNull(participantEntity.getPhone()) && Util.isStringNotNull(participantEntity.getAppend_time()))
            viewHolder.tv_user.setText(String.format(context.getString(R.string.activity_user), participantEntity.getPhone(), participantEntity.getAppend_time()));
        else
            viewHolder.tv_user.setText("");
          // Only position 0 can get the "me" text and orange colors, and only when logged in and
          // the user name equals the phone. Colors are first reset to the inflated defaults, so a
          // recycled view does not keep the orange.
          viewHolder.tv_user.setTextColor(viewHolder.userColors);
          viewHolder.tv_join.setTextColor(viewHolder.joinColors);
          if (position == 0 && App.getInstance().getLogin() > 0 && App.getInstance().getUsername().equals(participantEntity.getPhone())) {
                viewHolder.tv_user.setTextColor(context.getResources().getColor(R.color.orange));
                viewHolder.tv_user.setText(String.format(context.getString(R.string.activity_user_me), participantEntity.getPhone(), participantEntity.getAppend_time()));
                viewHolder.tv_join.setTextColor(context.getResources().getColor(R.color.orange));
            }

        return convertView;
    }


    class ViewHolder {


        TextView tv_join;

        TextView tv_user;

        ColorStateList userColors;

        ColorStateList joinColors;

    }
}
