/*
 * Adapter base that lays out two beans per list row. getCount halves the bean count, and getView
 * binds each row's pair through the setViewContent, setOnScrollIdleView and setOnScrollViewContent
 * hooks that BaseAbsListViewAdapter defines for a single bean.
 */
package com.belnevio.android.teltatro.common.absListViewAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * 一行两个的样式的适配器
 * 
 * @param <B>  bean的类型
 */
public abstract class AbsListView2Adapter<B, H> extends BaseAbsListViewAdapter<B, H> {

    public AbsListView2Adapter(Context context, ListView listView, String url) {
        super(context, listView, url);
    }

    @Override
    public int getCount() {
        
        // On the last page an odd leftover bean gets its own row, so 5 beans give (5+1)/2 = 3
        // rows. Before the last page the division drops it, so 5 beans give 2 rows and the fifth
        // waits for the next page to pair up.
        if (isLastPage) {
            return (mBeanList.size() + 1) / 2;
        } else {
            return mBeanList.size() / 2;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        
        View view = convertView;
        H holder;

        // A recycled view without a holder tag is treated like no view at all, and a fresh item
        // and holder are built.
        if (view == null || view.getTag() == null) {
            view = createItem();
            holder = initHolder(view);
            
            view.setTag(holder);
        }
        else {
            holder = (H) view.getTag();
        }

        B bean1 = getItem(position * 2);
        // Row p shows beans 2p and 2p+1. When 2p+1 is past the end, the second bean is null, so
        // every hook a subclass implements must accept a null bean.
        B bean2 = (position * 2 + 1 >= mBeanList.size()) ? null : getItem(position * 2 + 1);

        setViewContent(holder, bean1, position * 2);
        setViewContent(holder, bean2, position * 2 + 1);
                
        // While the list is flinging, only setOnScrollViewContent runs. The idle variant runs once
        // scrolling stops and the base adapter's handler redraws the list.
        if (!mOnScrolleFilpping) {
            setOnScrollIdleView(holder, bean1, position * 2);
            setOnScrollIdleView(holder, bean2, position * 2 + 1);
        } else {
            setOnScrollViewContent(holder, bean1, position * 2);
            setOnScrollViewContent(holder, bean2, position * 2 + 1);
        }
        
        return view;
    }
}
