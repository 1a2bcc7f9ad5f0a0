/*
 * Shows hot search keywords as text-only grid cells from the search_hot_keyword_item layout. Rows
 * come from hotList, which getHotList returns itself so callers can fill it. Each cell shows desc,
 * or the keyword for entries without desc, in black over one of two grey shades chosen by
 * position.
 */
package com.belnevio.android.teltatro.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.belnevio.android.teltatro.bean.SearchBean;
import com.belnevio.android.teltatro.data.SystemConst;
import com.teltatro.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class HotKeywordAdapter extends BaseAdapter {
    /**
     * Same path value as HotAppAdapter.SEARCH_HOT_LIST_PATH.
     */
    public static final String SEARCH_HOT_LIST_PATH = SystemConst.HOT_KEY_DIR
            + "search_hot_list";

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Starts empty; getHotList hands out this same object rather than a copy.
     */
    private List<SearchBean> hotList = new ArrayList<SearchBean>();
    
    private int defaultTextColor = 0xFF000000;

    private int textColorBg1 = 0xffededed;
    private int textColorBg2 = 0xffdedede;

    private GridView gridView;

    private boolean isClickChangeBtn = false;


    public HotKeywordAdapter(Context context, GridView gridView, View emptyView, LayoutInflater mInflater) {
        this.mContext = context;
        this.gridView = gridView;
        this.mInflater = mInflater;
    }

    public List<SearchBean> getHotList() {
        return hotList;
    }

    protected ViewHolder initHolder(View convertView) {

        ViewHolder mHolder = new ViewHolder();
        mHolder.nameView = (TextView) convertView.findViewById(R.id.desc);

        return mHolder;
    }

    public class ViewHolder {
        TextView nameView;
    }


    @Override
    public int getCount() {
        return hotList.size();
    }

    @Override
    public SearchBean getItem(int position) {
        return hotList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position also serves as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder mHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.search_hot_keyword_item, parent, false);
            mHolder = initHolder(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        SearchBean data = hotList.get(position);

        // 旧的关键字热词
        if (data.desc == null) {
            // A null desc marks an older keyword entry, so its keyword is shown instead.
            mHolder.nameView.setText(data.keyword);
        } else {
            mHolder.nameView.setText(data.desc);
        }

        mHolder.nameView.setTextColor(defaultTextColor);
        // The shade changes every two positions: 0 and 1 get 0xffededed, 2 and 3 get 0xffdedede,
        // and 4 and 5 go back to the first.
        int fac = (position / 2) % 2;
        if (fac == 0) {
            mHolder.nameView.setBackgroundColor(textColorBg1);
        } else {
            mHolder.nameView.setBackgroundColor(textColorBg2);
        }

        return convertView;
    }

}
