/*
 * Shows a list of SortBean categories fetched from a URL and reorders them by order values saved
 * in preferences. The constructor starts loadData, which shows the loading view while the list is
 * empty and the footer spinner otherwise. The SortLoader callback replaces mBeanList, and
 * updateData then applies the saved orders and sorts the list. setListView must run before
 * setOnItemClickClass, because the click wiring and the footer removal both go through mListView.
 * getView binds one bean per row and loads its icon through PandaImageHelper over a placeholder.
 */
package com.belnevio.android.teltatro.soft;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnevio.android.teltatro.bean.SortBean;
import com.belnevio.android.teltatro.business.SortLoader;
import com.belnevio.android.teltatro.common.view.ListFooterView;
import com.belnevio.android.teltatro.common.view.LoadingView;
import com.belnevio.android.teltatro.main.MainActivity;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.pandaimage.UrlImage;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.android.teltatro.widget.pulltorefresh.PullToRefreshListView;
import com.teltatro.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortAdapter extends BaseAdapter {

	/**
	 * Replaced wholesale by each successful load and then re-sorted in place by updateData; every
	 * position-based method indexes into it.
	 */
	protected List<SortBean> mBeanList = new ArrayList<SortBean>();
	String mUrl;
	protected Context mContext;
	/**
	 * Selects which preference key family updateData reads: 0 app, 1 game, 2 theme, 3 ring, 4
	 * wallpager. Any other value leaves mOrderList as it was.
	 */
	int mCode;

	protected LayoutInflater mImflater;

	ListFooterView mFooter;
	LoadingView mLoadView;

	/**
	 * Loading starts here, so the footer and loading view must exist before loadData is called
	 * below.
	 */
	public SortAdapter(Context ctx, String url, int code) {
		mContext = ctx;
		mUrl = url;
		mCode = code;
		mImflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFooter = new ListFooterView(mImflater);
		mLoadView = new LoadingView(ctx);
		loadData(url);
	}

	void loadData(final String url) {
		// An empty list gets the full-screen loading state; a list that already has rows only
		// shows the footer's waiting state.
		if (mBeanList.isEmpty())
			mLoadView.showViewLoading();
		else
			mFooter.showFooterViewWaiting();
		SortLoader.request(url, new SortLoader.OnAppFinishListener() {
			@Override
			public void onAppListFinish(List<SortBean> list) {
				// A null list means the request failed. mBeanList is then kept, and a retry
				// listener that calls loadData again with the same url is attached.
				if (list != null) {
					// The footer is removed only when a list view has been attached; before
					// setListView it is not yet in any list.
					if (mListView != null)
						mListView.removeFooterView(mFooter.getFooterView());
					mBeanList = list;
					SortAdapter.this.notifyDataSetChanged();
				} else {
					View.OnClickListener mErrorClickLisenter = new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							loadData(url);
						}
					};
					if (mBeanList.isEmpty()) {
						mLoadView.showLoadFailed(null, mErrorClickLisenter);
					} else
						mFooter.showFooterViewError(mErrorClickLisenter);
				}
				// Runs on failure as well, so an unchanged list is still merged with the saved
				// orders and re-sorted.
				updateData();
			}
		});
	}

	class ComparatorSort implements Comparator<SortBean> {

		@Override
		public int compare(SortBean obj1, SortBean obj2) {
			// Returns only the sign of the difference, for example orders 7 and 3 give 4, which
			// becomes 1.
			int flag = obj1.getOrder() - obj2.getOrder();
			return flag > 0 ? 1 : flag < 0 ? -1 : 0;
		}

	}

	/**
	 * Rebuilt from preferences on every updateData call; it holds only names and orders.
	 */
	List<SortBean> mOrderList = new ArrayList<SortBean>();

	/**
	 * For the chosen type, reads a size n and then n name/order pairs stored under indexed keys,
	 * for example "app_name_0" and "app_order_0". Each bean whose name matches is given the stored
	 * order, then the list is sorted by order.
	 */
	void updateData() {
		switch (mCode) {
		case 0:
			int applen = PreferenceUtil.getInteger(mContext, "app_size", 0);
			mOrderList.clear();
			for (int i = 0; i < applen; i++) {
				SortBean mBean = new SortBean();
				mBean.setName(PreferenceUtil.getString(mContext, "app_name_" + i,
						""));
				mBean.setOrder(PreferenceUtil.getInteger(mContext, "app_order_"
						+ i, 0));
				mOrderList.add(mBean);
			}
			break;
		case 1:
			int gamelen = PreferenceUtil.getInteger(mContext, "game_size", 0);
			mOrderList.clear();
			for (int i = 0; i < gamelen; i++) {
				SortBean mBean = new SortBean();
				mBean.setName(PreferenceUtil.getString(mContext, "game_name_" + i,
						""));
				mBean.setOrder(PreferenceUtil.getInteger(mContext, "game_order_"
						+ i, 0));
				mOrderList.add(mBean);
			}
			break;
		case 2:
			int themelen = PreferenceUtil.getInteger(mContext, "theme_size", 0);
			mOrderList.clear();
			for (int i = 0; i < themelen; i++) {
				SortBean mBean = new SortBean();
				mBean.setName(PreferenceUtil.getString(mContext, "theme_name_"
						+ i, ""));
				mBean.setOrder(PreferenceUtil.getInteger(mContext, "theme_order_"
						+ i, 0));
				mOrderList.add(mBean);
			}
			break;
		case 3:
			int ringlen = PreferenceUtil.getInteger(mContext, "ring_size", 0);
			mOrderList.clear();
			for (int i = 0; i < ringlen; i++) {
				SortBean mBean = new SortBean();
				mBean.setName(PreferenceUtil.getString(mContext, "ring_name_" + i,
						""));
				mBean.setOrder(PreferenceUtil.getInteger(
						mContext, "ring_order_" + i, 0));
				mOrderList.add(mBean);
			}
			break;
		case 4:
			int wallpagerlen = PreferenceUtil.getInteger(mContext,
					"wallpager_size", 0);
			mOrderList.clear();
			for (int i = 0; i < wallpagerlen; i++) {
				SortBean mBean = new SortBean();
				mBean.setName(PreferenceUtil.getString(mContext, "wallpager_name_"
						+ i, ""));
				mBean.setOrder(PreferenceUtil.getInteger(mContext,
						"wallpager_order_" + i, 0));
				mOrderList.add(mBean);
			}
			break;
		}
		List<SortBean> mSortBeans = new ArrayList<SortBean>();
		// Each matched bean is moved out of mBeanList into mSortBeans. The break right after
		// remove ends the inner loop, so the iteration never continues over the changed list. Only
		// the first bean with a given name is moved.
		for (SortBean bean1 : mOrderList) {
			for (SortBean bean2 : mBeanList) {
				if (bean1.getName().equals(bean2.getName())) {
					bean2.setOrder(bean1.getOrder());
					mSortBeans.add(bean2);
					mBeanList.remove(bean2);
					break;
				}

			}
		}

		// Moved beans go to the end, and Collections.sort is stable. Beans with equal order values
		// therefore keep their current relative position, and unmatched beans keep the order the
		// loader gave them.
		mBeanList.addAll(mSortBeans);
		Comparator<SortBean> mComparator = new ComparatorSort();
		Collections.sort(mBeanList, mComparator);
	}

	ListView mListView;

	public void setListView(ListView listView) {
		mListView = listView;
		// The footer is added here so that loadData can later remove it once data arrives.
		mListView.addFooterView(mFooter.getFooterView());
		if (mListView instanceof PullToRefreshListView) {
			((PullToRefreshListView) mListView).setAdapter(this);
			((PullToRefreshListView) mListView).setPullEnable(false);
		} else
			mListView.setAdapter(this);
		// Lets the loading view act as the list's empty view, so it shows only while getCount is
		// zero.
		mLoadView.setEmptyView(listView);
	}

	public void setOnItemClickClass(final Class c, final int groupId,
			final int activityId) {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header rows shift click positions, for example with one header a click at
				// position 3 maps to bean index 2. A negative index means a header was tapped and
				// is ignored.
				int idx = position;
				if (mListView.getHeaderViewsCount() > 0) {
					idx = position - mListView.getHeaderViewsCount();
				}

				if (idx >= 0) {
					String url = mBeanList.get(idx).getUrl();
					String title = mBeanList.get(idx).getName();
					Intent intent = new Intent(mContext, c);
					intent.putExtra("URL", url);
					intent.putExtra("TITLE", title);
					// A negative groupId launches the activity directly. The same intent then also
					// gets GROUPID and, when the hosting activity's parent is MainActivity, is
					// passed to setContent.
					if (groupId < 0) {

						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					}
					intent.putExtra("GROUPID", groupId);
					if (mContext instanceof Activity) {
						Activity parent1 = ((Activity) mContext).getParent();
						if (parent1 instanceof MainActivity) {
							MainActivity activity = (MainActivity) parent1;
							activity.setContent(groupId, activityId, intent);
						}
					}
				}

			}
		});

	}

	@Override
	public int getCount() {
		int i = 0;
		if (mBeanList != null)
			i = mBeanList.size();
		return i;
	}

	@Override
	public Object getItem(int position) {
		return mBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A fresh row is inflated and its child views are cached in a ViewHolder tag. Recycled
		// rows reuse that holder, so findViewById runs once per row view.
		if (convertView == null) {
			convertView = (RelativeLayout) mImflater.inflate(
					2130903369, null);
			mViewHolder = new ViewHolder();

			mViewHolder.icon = (ImageView) convertView
					.findViewById(R.id.icon);
			mViewHolder.name = (TextView) convertView.findViewById(R.id.item_name);
			mViewHolder.describe = (TextView) convertView
					.findViewById(R.id.item_describe);
			convertView.setTag(mViewHolder);
		} else
			mViewHolder = (ViewHolder) convertView.getTag();

		SortBean bean = mBeanList.get(position);
		mViewHolder.position = position;
		// A non-zero count is appended after the name, for example name "Tools" with count 12
		// shows "Tools(12)".
		if (bean.getCount() == 0)
			mViewHolder.name.setText(Html.fromHtml(bean.getName()));
		else
			mViewHolder.name.setText(Html.fromHtml(bean.getName()) + "("
					+ String.valueOf(bean.getCount()) + ")");
		mViewHolder.describe.setText(bean.getSummary());
		// The placeholder image is set before loading, so a recycled row never keeps the previous
		// bean's icon while the new one loads. The URL tag records which icon the view now
		// expects.
		mViewHolder.icon.setTag(bean.getIcon());
		mViewHolder.icon.setImageResource(2130838036);
		updateIcon(bean.getIcon(), mViewHolder.icon);
		return convertView;
	}

	protected void updateIcon(String url, ImageView view) {
		PandaImageHelper.load(view, new UrlImage(url),
				2130838036, false);
	}

	class ViewHolder {
		TextView name;
		ImageView icon;
		TextView describe;
		/**
		 * Starts at -1 until getView assigns the row position.
		 */
		int position = -1;
	}

}
