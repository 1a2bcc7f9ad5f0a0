package com.belnevio.android.teltatro.common.absListViewAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 一行一个的样式的适配器
 * 
 * @param <B>  bean的类型
 * @param <H> ViewHolder类型参数
 */
public abstract class AbsListViewAdapter<B, H> extends BaseAbsListViewAdapter<B, H> {

    /**
     * @param context  上下文
     * @param listView 初始化需要设置的listview
     * @param url      访问的基础链接
     */
    public AbsListViewAdapter(Context context, ListView listView, String url) {
        super(context, listView, url);
        // Row clicks reach onDataItemClick with the data index: the list's header rows are
        // subtracted, and clicks on headers or on the footer are dropped.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int index = position - ((ListView) parent).getHeaderViewsCount();
                if (index >= 0 && index < mBeanList.size()) {
                    onDataItemClick(view, index);
                }
            }
        });
    }

    @Override
    public int getCount() {
        return mBeanList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        H holder;

        // A recycled view without a holder tag is treated as new, so every row that is bound has a
        // holder.
        if (view == null || view.getTag() == null) {
            view = createItem();
            holder = initHolder(view);

            view.setTag(holder);
        }
        else {
            holder = (H) view.getTag();
        }

        B bean = getItem(position);

        setViewContent(holder, bean, position);

        // Rows are drawn cheaply while the list is moving. The idle path runs when the scroll
        // stops and a redraw is posted.
        if (!mOnScrolleFilpping) {
            setOnScrollIdleView(holder, bean, position);
        } else {
            setOnScrollViewContent(holder, bean, position);
        }

        return view;
    }
}
