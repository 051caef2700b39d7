/*
 * Serves a list of items to a ListView, one row per item. It inflates the row layout only when no
 * recycled row is passed in, and lets the subclass bind the item to the row. setItems swaps in a
 * whole new list and tells the view to refresh.
 */
package com.kk.yingyu100k.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list's adapter over a list of items, one row of the same layout each; a subclass fills a row
 * from its item.
 */
public abstract class ItemListAdapter<T> extends BaseAdapter {
    private final int rowLayout;
    private List<T> items = new ArrayList<T>();

    protected ItemListAdapter(int rowLayout) {
        this.rowLayout = rowLayout;
    }

    public void setItems(List<T> items) {
        // The list is held by reference, so later changes to it show only after another
        // notifyDataSetChanged.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay stable across setItems calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent without attaching, so the row gets the parent's layout
            // params and the ListView adds the row itself.
            convertView = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        }
        bindRow(convertView, getItem(position));
        return convertView;
    }

    protected abstract void bindRow(View row, T item);
}
