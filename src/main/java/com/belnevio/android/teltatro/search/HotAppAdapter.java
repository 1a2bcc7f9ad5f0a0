/*
 * Shows hot search entries from hotList in a grid, one icon and one text per cell. getHotList
 * returns the list object itself, so whatever callers put in it is what getView reads by position.
 * Entries without desc show their keyword with an icon chosen by resType. Entries with desc show
 * the desc and then, by type and logo URL, a loaded logo, a type icon, or no icon over a shaded
 * text background.
 */
package com.belnevio.android.teltatro.search;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevio.android.teltatro.bean.SearchBean;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.pandaimage.UrlImage;
import com.teltatro.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class HotAppAdapter extends BaseAdapter {
    /**
     * Built from SystemConst.HOT_KEY_DIR plus search_hot_list; HotKeywordAdapter defines the same
     * path.
     */
    public static final String SEARCH_HOT_LIST_PATH = SystemConst.HOT_KEY_DIR
            + "search_hot_list";

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Starts empty; getHotList hands out this same object rather than a copy.
     */
    private List<SearchBean> hotList = new ArrayList<SearchBean>();
    // 字体颜色
    private int defaultTextColor = 0xFF000000;
    private int whiteColor = 0xFFFFFFFF;
    private int blackColor = 0xFF000000;
    // 加阴影的背景色
    private int textColorBg = 0x50000000;
    // 透明色
    private int textColorBgTrans = Color.TRANSPARENT;

    private GridView gridView;

    private int mIndex = 0;

    private boolean isClickChangeBtn = false;


    public HotAppAdapter(Context context, GridView gridView, View emptyView, LayoutInflater mInflater) {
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
        mHolder.imageView = (ImageView) convertView.findViewById(R.id.icon);

        return mHolder;
    }

    public class ViewHolder {
        ImageView imageView;
        TextView nameView;
    }

    /**
     * Maps resType 2, 3 and 4 to the sticker, theme and wallpaper icons; 1 and any other value
     * give app_default.
     */
    public static int getResTypeImage(int resType) {
        int id = R.drawable.app_default;
        switch (resType) {
            case 1 :
                id = R.drawable.app_default;
                break;
            case 2 :
                id = R.drawable.app_sticker;
                break;
            case 3 :
                id = R.drawable.app_theme;
                break;
            case 4 :
                id = R.drawable.app_wallpaper;
                break;
            default :
                id = R.drawable.app_default;
        }

        return id;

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
            // Inflated against parent without attaching, and the holder is stored as the view's
            // tag so recycled views skip the lookups.
            convertView = mInflater.inflate(R.layout.search_hot_app_item, parent, false);
            mHolder = initHolder(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        SearchBean data = hotList.get(position);

        // 旧的关键字热词
        if (data.desc == null) {
            // Visibility, color and background are all reset here because the view may be recycled
            // from a shaded or icon-less cell.
            mHolder.imageView.setVisibility(View.VISIBLE);
            mHolder.imageView.setImageResource(getResTypeImage(data.resType));
            
            mHolder.nameView.setVisibility(View.VISIBLE);
            mHolder.nameView.setText(data.keyword);
            mHolder.nameView.setTextColor(defaultTextColor);
            mHolder.nameView.setBackgroundColor(textColorBgTrans);
        } else {
            // Making the icon visible first undoes a GONE that the non-app branch below may have
            // left on a recycled view.
            mHolder.imageView.setVisibility(View.VISIBLE);
            mHolder.nameView.setVisibility(View.VISIBLE);
            mHolder.nameView.setText(data.desc);
            mHolder.nameView.setTextColor(defaultTextColor);

            if (data.resType == 1) {
                // 应用类型显示LOGO，文字不带阴影背景
                mHolder.imageView.setVisibility(View.VISIBLE);
                // 如果返回值logoUrl 是空
                if ("".equals(data.logoUrl)) {
                    // Only an exact empty string counts as no logo; a null logoUrl takes the URL
                    // branch.
                    mHolder.imageView.setImageResource(getResTypeImage(data.resType));
                } else {
                    // PandaImageHelper is given the logo URL and the icon view, with
                    // ic_download_default passed as the drawable argument.
                    PandaImageHelper.load(mHolder.imageView, new UrlImage(data.logoUrl),
                            R.drawable.ic_download_default);
                }

                mHolder.nameView.setTextColor(defaultTextColor);
                mHolder.nameView.setBackgroundColor(textColorBgTrans);
            } else {
                // 如果返回值logoUrl 是空
                if ("".equals(data.logoUrl)) {
                    mHolder.imageView.setImageResource(getResTypeImage(data.resType));
                } else {
                    // For non-app types a logo URL is never loaded: the icon is hidden and the
                    // text stands alone. A null logoUrl also lands here.
                    mHolder.imageView.setVisibility(View.GONE);
                }

                mHolder.nameView.setVisibility(View.VISIBLE);
                // Non-app entries get the translucent black 0x50000000 behind their text, while
                // app entries get a transparent one.
                mHolder.nameView.setBackgroundColor(textColorBg);
            }
        }

        return convertView;
    }

}
