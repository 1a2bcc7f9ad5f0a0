package com.teltatro.qbonsdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a List of items. A row view is made by createRowView only when the list view
 * has none to reuse, and every row is then bound by fillRowView.
 */
public abstract class ObjectAdapter<T> extends BaseAdapter {

    /**
     * Row click callback; the object is the item the row shows.
     */
    public interface ObjectAdapterListener {
        public void onItemClick(Object object);
    }

    protected Context context;
    protected List<T> list;

    public ObjectAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    public abstract View createRowView(int position, T item);

    public abstract void fillRowView(int position, View view, T item);

    /**
     * Shows the given list, which the adapter keeps (not a copy), and redraws.
     */
    public void setList(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public List<T> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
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
        T item = getItem(position);
        View view = convertView;
        if (view == null) {
            view = createRowView(position, item);
        }
        fillRowView(position, view, item);
        return view;
    }
}
