/*
 * Shows a list of messages, each with a title, a time, content text and an icon chosen by its
 * status. Row clicks are not handled here. The adapter tags each row's container with its position
 * and sends the clicked view to the Callback given in the constructor.
 */
package com.cynedor.app.main.profile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.main.profile.entity.NewsEntity;
import com.cynedor.app.utils.LogUtils;

import java.util.List;

public class NewsAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    /**
     * Reused by every getView call. It holds whichever entry was bound last.
     */
    private NewsEntity newsEntity;
    private List<NewsEntity> newsEntities;

    public NewsAdapter(Context context, List<NewsEntity> newsEntities, Callback callback) {
        this.context = context;
        this.newsEntities = newsEntities;
        this.callback = callback;
    }

    /**
     * Swaps in the new list and redraws. The rows read from this list from then on.
     */
    public void update(List<NewsEntity> newsEntities) {

        this.newsEntities = newsEntities;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return newsEntities.size();
    }

    @Override
    public NewsEntity getItem(int position) {
        return newsEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHoder viewHoder;

        if (convertView == null) {
            viewHoder = new ViewHoder();
            convertView = LayoutInflater.from(context).inflate(R.layout.activty_news, null);
            viewHoder.title = (TextView) convertView.findViewById(R.id.news_title);
            viewHoder.time = (TextView) convertView.findViewById(R.id.news_time);
            viewHoder.content = (TextView) convertView.findViewById(R.id.news_content);
            viewHoder.lin_news = (LinearLayout) convertView.findViewById(R.id.lin_news);
            viewHoder.imageView = (ImageView) convertView.findViewById(R.id.img_has_new);
            convertView.setTag(viewHoder);
        } else {
            viewHoder = (ViewHoder) convertView.getTag();
        }

        // Status 0 shows the img_news icon and status 1 shows no_news_img.
        newsEntity = newsEntities.get(position);
        viewHoder.title.setText(newsEntity.getName());
        viewHoder.time.setText(newsEntity.getCreated_at());
        viewHoder.content.setText(newsEntity.getContent());
        if (newsEntity.getStatus() == 0) {
            viewHoder.imageView.setImageResource(R.drawable.img_news);
        } else if (newsEntity.getStatus() == 1) {
            viewHoder.imageView.setImageResource(R.drawable.no_news_img);
        }
        // The position is stored on the clickable container, so the Callback can read it back from
        // the view it gets as an Integer. Because the tag is set on every bind, a recycled row
        // reports its current position.
        viewHoder.lin_news.setTag(position);
        viewHoder.lin_news.setOnClickListener(this);

        return convertView;
    }

    class ViewHoder {
        TextView title;
        TextView time;
        TextView content;
        LinearLayout lin_news;
        ImageView imageView;
    }

    /**
     * Logs the clicked view, then passes it to the Callback. Which row was clicked is found from
     * the view's tag.
     */
    @Override
    public void onClick(View v) {
        LogUtils.v("zjadapter", "" + v);
        callback.click(v);
    }


    private Callback callback;

    public interface Callback {
        void click(View v);
    }

}
