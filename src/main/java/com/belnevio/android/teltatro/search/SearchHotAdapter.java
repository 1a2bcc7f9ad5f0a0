/*
 * Renders hot-search entries as fixed-size square tiles, each with a small icon, a text line and a
 * background image view. getView picks one of three looks from the bean: keyword mode when desc is
 * null, a described app tile when resType is 1, and a picture tile otherwise. getResTypeImage,
 * which the search-history adapter also uses, maps a resource type number to its small icon.
 */
package com.belnevio.android.teltatro.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevio.android.teltatro.bean.SearchBean;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.pandaimage.UrlImage;
import com.belnevio.android.teltatro.util.ui.ScreenUtil;
import com.teltatro.sdk.R;

import java.util.List;

public class SearchHotAdapter extends BaseAdapter{
    private LayoutInflater mInflater;
    private List<SearchBean> hotList ;
    private int textColorBgTrans;
    private int textColorBg;
    private int whiteColor;
    public static boolean wattingShow=true;
    public static final String SEARCH_HOT_LIST_PATH=SystemConst.HOT_KEY_DIR+"search_hot_list";

    public class ViewHolder {
		TextView nameView;
		ImageView imageView;
		ImageView bgView;
	}

	protected ViewHolder initHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.nameView = (TextView) convertView
				.findViewById(R.id.text);
		holder.imageView = (ImageView) convertView
				.findViewById(R.id.image);
		holder.bgView = (ImageView) convertView
				.findViewById(R.id.background_image);
		return holder;

	}
	
	/**
	 * Types 2, 3 and 4 have their own icons; any other value, including 1, falls back to the app
	 * icon.
	 */
	public static int getResTypeImage(final int resType){
		int res;
		switch(resType){
		case  2:
			res=R.drawable.ic_res_game_small;
			break;
		case  3:
			res=R.drawable.ic_res_av_small;
			break;
		case  4:
			res=R.drawable.ic_res_ebook_small;
			break;
		default:
			res=R.drawable.ic_res_app_small;
		}
		return res;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder mHolder;
		if (convertView == null) {
			convertView =  mInflater.inflate(R.layout.item_hot_list,parent,false);
			AbsListView.LayoutParams lp;
			// Width and height use the same percentx2px value, so every tile is square whatever
			// sizes the layout declares.
			lp=new AbsListView.LayoutParams(ScreenUtil.percentx2px(23),ScreenUtil.percentx2px(23));
			
			convertView.setLayoutParams(lp);
			mHolder = initHolder(convertView);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// Views are recycled, so every branch below resets visibility, text and the background
		// image instead of relying on the inflated defaults.
		final SearchBean bean = hotList.get(position);
		// Without a description the tile shows the keyword in the bean's own text colour over the
		// bean's solid background colour.
		if (bean.desc == null) {
			mHolder.imageView.setVisibility(View.VISIBLE);
			
			mHolder.imageView.setImageResource(getResTypeImage(bean.resType));


			mHolder.nameView.setVisibility(View.VISIBLE);// 中间
			mHolder.nameView.setText(bean.keyword);
			mHolder.nameView.setTextColor(bean.frontColor);
			mHolder.nameView.setBackgroundColor(textColorBgTrans);

			// Clears any logo bitmap a recycled tile may still hold, so the plain colour shows.
			mHolder.bgView.setImageBitmap(null);
			mHolder.bgView.setBackgroundColor(bean.bgColor);

		} else {// 大图
			mHolder.imageView.setVisibility(View.VISIBLE);
 
			// 显示文字

			mHolder.nameView.setVisibility(View.VISIBLE);// 中间
			// With a description, the description replaces the keyword and is drawn white, unless
			// the resType 1 branch overrides the colour.
			mHolder.nameView.setText(bean.desc);
			mHolder.nameView.setTextColor(whiteColor);
			mHolder.nameView.setBackgroundColor(textColorBgTrans);

			if ( bean.resType  == 1 ) {
				mHolder.imageView.setVisibility(View.VISIBLE);
				// 显示icon
				if ("".equals(bean.logoUrl)) {
					mHolder.imageView.setImageResource(getResTypeImage(bean.resType));
				} else {
					PandaImageHelper.load(mHolder.imageView, new UrlImage(bean.logoUrl),R.drawable.common_loading_10);
				}

				
				mHolder.bgView.setImageBitmap(null);
				mHolder.bgView.setBackgroundColor(bean.bgColor);

			mHolder.nameView.setTextColor(bean.frontColor);
	

			} else {// 大图
				mHolder.bgView.setImageBitmap(null);
				mHolder.bgView.setBackgroundColor(bean.bgColor);

			if ("".equals(bean.logoUrl)) {
					mHolder.imageView.setImageResource(getResTypeImage(bean.resType));
				} else {
					// For non-app tiles the logo becomes the background picture, so the small icon
					// is hidden; with no logo the type icon stays visible over the plain colour.
					mHolder.imageView.setVisibility(View.GONE);
					PandaImageHelper.load(mHolder.bgView, new UrlImage(bean.logoUrl),R.drawable.common_loading_10);
				}
			
				// 显示文字
				mHolder.nameView.setVisibility(View.VISIBLE);// 中间
			
				// Gives the text its own backing colour so it stays readable over the picture.
				mHolder.nameView.setBackgroundColor(textColorBg);
			}
		}
		 

		return convertView;
	}

}
