/*
 * Tags sit in one horizontal LinearLayout row that never wraps, unlike the library's TagView,
 * which moves tags that do not fit onto further lines.
 */
package com.cunoraz.tagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for cunoraz TagView (the library can't be had here): a row of tags, each a TextView.
 * A deletable tag ends in "×"; tapping it tells the OnTagDeleteListener, which removes the tag
 * with remove(position) if it wants it gone.
 */
public class TagView extends LinearLayout {

    public interface OnTagDeleteListener {
        void onTagDeleted(TagView view, Tag tag, int position);
    }

    private final List<Tag> tags = new ArrayList<Tag>();
    private OnTagDeleteListener deleteListener;

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Shows these tags in place of the ones shown before. */
    public void addTags(ArrayList<Tag> newTags) {
        tags.clear();
        tags.addAll(newTags);
        drawTags();
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void remove(int position) {
        if (position >= 0 && position < tags.size()) {
            tags.remove(position);
            drawTags();
        }
    }

    public void setOnTagDeleteListener(OnTagDeleteListener listener) {
        this.deleteListener = listener;
    }

    private void drawTags() {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (6 * density);
        for (int i = 0; i < tags.size(); i++) {
            final Tag tag = tags.get(i);
            final int position = i;
            TextView view = new TextView(getContext());
            SpannableStringBuilder text = new SpannableStringBuilder(tag.text);
            if (tag.isDeletable) {
                int start = text.length();
                text.append("  ×");
                text.setSpan(new ForegroundColorSpan(tag.deleteIndicatorColor), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The whole tag is the tap target for deletion here, while in the library only the
                // separate delete mark calls onTagDeleted.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (deleteListener != null) {
                            deleteListener.onTagDeleted(TagView.this, tag, position);
                        }
                    }
                });
            }
            view.setText(text);
            view.setTextColor(tag.tagTextColor);
            view.setPadding(pad * 2, pad, pad * 2, pad);
            if (tag.background != null) {
                view.setBackground(tag.background);
            } else {
                GradientDrawable box = new GradientDrawable();
                box.setColor(tag.layoutColor);
                box.setCornerRadius(tag.radius * density);
                view.setBackground(box);
            }
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(pad / 2, pad / 2, pad / 2, pad / 2);
            addView(view, lp);
        }
    }
}
