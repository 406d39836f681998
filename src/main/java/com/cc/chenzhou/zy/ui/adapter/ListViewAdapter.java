/*
 * Adapts a list of T to a ListView with one row layout: getView reuses a recycled row or inflates
 * one, then passes it and its item to the subclass's convert.
 */
package com.cc.chenzhou.zy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over one row layout; subclasses fill each row in convert.
 */
public abstract class ListViewAdapter<T> extends BaseAdapter {
    protected Context mContext;
    private final int layoutId;
    private List<T> list = new ArrayList<>();

    public ListViewAdapter(Context context, int layoutId) {
        this.mContext = context;
        this.layoutId = layoutId;
    }

    public void setList(List<T> list) {
        // A null list becomes an empty one, so getCount and getItem need no null check.
        this.list = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    public abstract void convert(int position, View view, T item);

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row still holds what an earlier item set, so convert must set every field it
        // touches.
        View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        convert(position, view, getItem(position));
        return view;
    }
}
