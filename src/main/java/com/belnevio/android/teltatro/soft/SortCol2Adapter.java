/*
 * Lays the same SortBean list out two per row and handles taps on each half itself rather than
 * through the ListView item listener. getCount halves the bean count rounding up, and getView maps
 * row r to beans 2r and 2r+1, hiding the right cell when the list has an odd length. Each cell's
 * click goes to onItemClick, which logs analytics, then either opens a dialog, launches the target
 * activity, or asks the parent MainActivity to show it. setOnItemClickClass only stores the
 * target, so it must be called before any cell is tapped.
 */
package com.belnevio.android.teltatro.soft;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.SortBean;
import com.belnevio.android.teltatro.main.MainActivity;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.pandaimage.UrlImage;
import com.belnevio.android.teltatro.util.content.StringUtil;
import com.teltatro.sdk.R;

/**
 * 二列的排序Adapter
 */
public class SortCol2Adapter extends SortAdapter {
	/**
	 * These private copies shadow the same-named superclass fields and hold the same constructor
	 * values; methods in this class read these copies.
	 */
	private String mUrl;
	private int mCode;
	private Class activityClass;
	private int groupId;
	private int activityId;

	
	public SortCol2Adapter(Context ctx, String url, int code) {
		super(ctx, url, code);
		this.mUrl = url;
		this.mCode = code;
	}
	/**
	 * Replaces the superclass version, which installs a ListView listener. Here the values are
	 * only stored for onItemClick to read later.
	 */
	public void setOnItemClickClass(final Class activityClass, final int groupId,
			final int activityId) {
		this.activityClass = activityClass;
		this.groupId = groupId;
		this.activityId = activityId;
	}
	/**
	 * position is the bean's index in mBeanList, not the row index. With a negative groupId, a
	 * category of type 1 shown inside SoftActivity opens a dialog instead of launching; every
	 * other negative-groupId case starts a new task and returns.
	 */
	public void onItemClick(SortBean mBean, int position) {
		userCategoryAction(mCode, position);
		NdWrapAnalytics.onEvent(mContext, 190007);
		String url = mBean.getUrl();
		String title = mBean.getName();
		Intent oIntent = new Intent(mContext, activityClass);
		oIntent.putExtra("URL", url);
		oIntent.putExtra("TITLE", title);
		if (groupId < 0) {
			if(mBean.getCateType() == 1 && mContext instanceof SoftActivity){
				((SoftActivity)mContext).showSexDialog(mBean);
			}else{
				oIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(oIntent);
			}		
			return;
		}
		oIntent.putExtra("GROUPID", groupId);
		if (mContext instanceof Activity) {
			Activity parent = ((Activity) mContext).getParent();
			if (parent instanceof MainActivity) {
				MainActivity activity = (MainActivity) parent;
				activity.setContent(groupId, activityId, oIntent);
			}
		}
	}

	@Override
	public int getCount() {
		int i = 0;
		if (mBeanList != null)
			i = (mBeanList.size() + 1) / 2;
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			convertView = mImflater.inflate(2130903370, null);
			mViewHolder = new ViewHolder();
			mViewHolder.layout1 = convertView
					.findViewById(R.id.sort_two_layout_1);
			mViewHolder.icon1 = (ImageView) convertView
					.findViewById(R.id.icon1);
			mViewHolder.name1 = (TextView) convertView
					.findViewById(R.id.sort_two_name_1);
			mViewHolder.describe1 = (TextView) convertView
					.findViewById(R.id.sort_two_describe_1);
			mViewHolder.layout2 = convertView
					.findViewById(R.id.sort_two_layout_2);
			mViewHolder.icon2 = (ImageView) convertView
					.findViewById(R.id.icon2);
			mViewHolder.name2 = (TextView) convertView
					.findViewById(R.id.sort_two_name_2);
			mViewHolder.describe2 = (TextView) convertView
					.findViewById(R.id.sort_two_describe_2);
			convertView.setTag(mViewHolder);
		} else
			mViewHolder = (ViewHolder) convertView.getTag();

		final int index = position;
		// Row r shows bean 2r on the left, for example row 2 shows beans 4 and 5.
		final SortBean bean1 = mBeanList.get(position * 2);
		mViewHolder.name1.setText(Html.fromHtml(bean1.getName()));

		mViewHolder.describe1.setText(getSummary(bean1.getSummary()));
		mViewHolder.icon1.setTag(bean1.getIcon());
		updateIcon(bean1.getIcon(), mViewHolder.icon1);
		// The listener is reassigned on every bind, so a recycled row always reports the bean it
		// currently shows.
		mViewHolder.layout1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onItemClick(bean1, index * 2);
			}
		});

		// With 5 beans, row 2's right index 5 is out of range, so that cell is hidden and its
		// listener is cleared so it cannot report a stale bean.
		if (position * 2 + 1 >= mBeanList.size()) {
			 // INVISIBLE rather than GONE keeps the left cell at its half width.
			 mViewHolder.layout2.setVisibility(View.INVISIBLE);
			 mViewHolder.layout2.setOnClickListener(null);
		} else {
			 mViewHolder.layout2.setVisibility(View.VISIBLE);
			final SortBean bean2 = mBeanList.get(position * 2 + 1);
			mViewHolder.name2.setText(Html.fromHtml(bean2.getName()));
	
			mViewHolder.describe2.setText(getSummary(bean2.getSummary()));
			mViewHolder.icon2.setTag(bean2.getIcon());
			updateIcon(bean2.getIcon(), mViewHolder.icon2);
			mViewHolder.layout2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onItemClick(bean2, index*2 + 1);
				}
			});
		}

		return convertView;
	}

	protected void updateIcon(String url, ImageView view) {
		PandaImageHelper.load(view, new UrlImage(url),
				2130838036, false);
	}

	class ViewHolder {
		View layout1;
		View layout2;
		
		ImageView icon1;
		TextView name1;
		TextView describe1;

		ImageView icon2;
		TextView name2;
		TextView describe2;
	}

	/**
	 * 获得简介：取前两段，分行显示
	 */
	public String getSummary(String summary) {
		// Null or empty input gives an empty string. Otherwise the text is split on "、", for
		// example "a、b、c" becomes "a" and "b" on two lines.
		if (StringUtil.isNullOrEmpty(summary)) {
			return "";
		}

		StringBuffer summaryBuffer = new StringBuffer();
		String[] splitStr = summary.split("、");
		summaryBuffer.append(splitStr[0]);
		if (splitStr.length > 1) {
			summaryBuffer.append("\n");
			summaryBuffer.append(splitStr[1]);
		}
		return summaryBuffer.toString();
	}

	/**
	 * Only the first 50 positions are logged, so app events span 200100 to 200149 and game events
	 * span 200150 to 200199 without overlapping. Any other sort type logs nothing.
	 */
	private void userCategoryAction(int SortType, int position) {
		if(position >= 50){
			return;
		}
		if(SortType == 0){ //用户点击应用分类

			NdWrapAnalytics.onEvent(mContext, 200100 + position);
		}else if(SortType == 1){ //用户点击游戏分类
			NdWrapAnalytics.onEvent(mContext, 200150 + position);
		}

	}

}
