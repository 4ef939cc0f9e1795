/*
 * A BaseAdapter over a List; a null list becomes an empty one, so getCount never meets null. Item
 * ids are the positions, and updateListView swaps in a new list and redraws.
 */
package com.minolor.yhsh.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a List, with the list view it serves where the caller gives one.
 */
public abstract class MyBaseAdapter<T, V> extends BaseAdapter {

    protected Context context;
    protected List<T> list;
    protected V listView;

    public MyBaseAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list == null ? new ArrayList<T>() : list;
    }

    public MyBaseAdapter(Context context, List<T> list, V listView) {
        this(context, list);
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void updateListView(List<T> list) {
        // The given list is kept as it is, not copied, so later changes to it show on the next
        // redraw.
        this.list = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }
}
