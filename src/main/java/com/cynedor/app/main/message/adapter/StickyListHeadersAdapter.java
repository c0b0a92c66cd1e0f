package com.cynedor.app.main.message.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A ListAdapter that also supplies section headers, so one adapter serves both rows and headers.
 * Items meant to share a header must return equal ids from getHeaderId.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

    /**
     * Gets a header view for the given position. The header will be displayed at the top
     * of the list (sticky).
     * 
     * @param position
     *            The position in the list
     * @param convertView
     *            The old header view that can be reused
     * @param parent
     *            The parent view group
     * @return The header view
     */
    public View getHeaderView(int position, View convertView, ViewGroup parent);

    /**
     * Returns the header id for the item at the given position.
     * Those items with the same header id will be grouped under the same
     * header view.
     * 
     * @param position
     *            The position of the item with the header
     * @return An id for the header
     */
    public long getHeaderId(int position);
}
