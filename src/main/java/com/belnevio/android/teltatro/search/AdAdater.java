/*
 * Lists a string array as text rows from the ad_item layout and marks one position with the
 * ad_circle drawable on the text's left. setSelect moves the mark and redraws the list, and a null
 * array shows no rows.
 */
package com.belnevio.android.teltatro.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltatro.sdk.R;

/**
 * 推荐广告适配器
 * @ClassName: AdAdater
 * 
 */
public class AdAdater extends BaseAdapter {

    private String[] dataArr;

    /**
     * Starts at 0, so the first row is marked until setSelect is called.
     */
    private int selectPosition = 0;

    private LayoutInflater mInflater;

    public AdAdater(Context context, String[] itemArr) {
        mInflater = LayoutInflater.from(context);
        dataArr = itemArr;
    }

    @Override
    public int getCount() {
        return dataArr != null ? dataArr.length : 0;
    }

    /**
     * No item object or id is exposed; rows are addressed by position alone.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setSelect(int selected) {
        selectPosition = selected;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler viewHolder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.ad_item, null);
            viewHolder = new ViewHodler();
            viewHolder.adItemTxt = (TextView) convertView.findViewById(R.id.ad_item_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHodler) convertView.getTag();
        }

        // Every row has its drawable either set or cleared, so a recycled view never keeps an old
        // marker.
        if (selectPosition == position) {
            viewHolder.adItemTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ad_circle, 0, 0, 0);
        } else {
            viewHolder.adItemTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        viewHolder.adItemTxt.setText(dataArr[position]);

        return convertView;
    }

    class ViewHodler {
        TextView adItemTxt;
    }
}
