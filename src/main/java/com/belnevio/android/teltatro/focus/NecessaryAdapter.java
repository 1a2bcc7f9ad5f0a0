/*
 * Backs the recommended-apps expandable list: each group is a category name and its children are
 * that category's AppBean entries, held in the insertion-ordered map mItem. The constructor starts
 * an asynchronous AppLoader request and registers for install, uninstall, app-change and upgrade
 * events, which stay registered until unregisterSystemEvent is called. setListView attaches the
 * adapter, adds the footer, wires pull-to-refresh and keeps every group expanded. A successful
 * load replaces mItem, drops apps removed by the installed-app filter, refreshes each button
 * state, expands the groups and calls the loadFinish hook. Events re-evaluate the affected button
 * states and call the same hook.
 */
package com.belnevio.android.teltatro.focus;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.bean.NecessaryBean;
import com.belnevio.android.teltatro.business.AppFilterBusiness;
import com.belnevio.android.teltatro.business.AppLoader;
import com.belnevio.android.teltatro.business.AppTypeBusiness;
import com.belnevio.android.teltatro.common.util.UiHelper;
import com.belnevio.android.teltatro.common.view.ListFooterView;
import com.belnevio.android.teltatro.common.view.LoadingView;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.detail.DetailActivity;
import com.belnevio.android.teltatro.download.AppStateBusiness;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.widget.ProgressButton;
import com.belnevio.android.teltatro.widget.pulltorefresh.PullToRefreshExpandableListView;
import com.teltatro.sdk.R;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * NecessaryAdapter/必备软件
 */
public class NecessaryAdapter extends BaseExpandableListAdapter implements AbsListView.OnScrollListener,
		SystemEvent.EventListener {
	Context mContext;
	String mUrl;
	LayoutInflater mInflater;
	ExpandableListView mListView;
	ListFooterView mFooter;
	LoadingView mLoadView;
	/**
	 * Category name to its apps. LinkedHashMap keeps the order the server returned, and getGroup
	 * relies on that order to index groups by position; subclasses read it directly.
	 */
	protected Map<String, List<AppBean>> mItem;

	/**
	 * 构造函数
	 */
	public NecessaryAdapter(Context context, String url) {
		mContext = context;
		mUrl = url;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFooter = new ListFooterView(mInflater);
		mLoadView = new LoadingView(mContext);
		mItem = new LinkedHashMap<String, List<AppBean>>();
		// The load can finish before setListView runs, so its callback checks mListView for null,
		// and setListView expands any groups that are already present.
		loadData(url);

		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_INSTALL, this);
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UNINSTALL, this);
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, this);
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UPGRADE, this);
	}

	/**
	 * Removes the four listeners the constructor registered; the owning screen calls it as it is destroyed.
	 */
	public void unregisterSystemEvent() {
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_INSTALL, this);
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_UNINSTALL, this);
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, this);
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_UPGRADE, this);
	}

	@Override
	public void onEvent(int eventId, Intent intent) {
		// Upgrade events always refresh every app. Other events refresh only apps whose identifier
		// equals the "packageName" extra, unless the "multiple" extra is set; with neither a name
		// nor the flag, nothing changes.
		String packageName = null;
		boolean multiple = false;
		if (intent != null) {
			multiple = intent.getBooleanExtra("multiple", false);
			packageName = intent.getStringExtra("packageName");
		}
		if (eventId == SystemEventConst.EVENT_TYPE_UPGRADE) {
			multiple = true;
		}
		if (eventId == SystemEventConst.EVENT_TYPE_INSTALL || eventId == SystemEventConst.EVENT_TYPE_UNINSTALL
				|| eventId == SystemEventConst.EVENT_TYPE_APP_CHANGE || eventId == SystemEventConst.EVENT_TYPE_UPGRADE) {
			if (multiple) {
				Iterator<Map.Entry<String, List<AppBean>>> iter = mItem.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, List<AppBean>> entry = iter.next();
					List<AppBean> val = entry.getValue();
					for (AppBean bean : val) {
						AppStateBusiness.getBtnState(mContext, bean);
					}
				}
				loadFinish();
				notifyDataSetChanged();
			} else {
				Iterator<Map.Entry<String, List<AppBean>>> iter = mItem.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, List<AppBean>> entry = iter.next();
					List<AppBean> val = entry.getValue();
					for (AppBean bean : val) {
						// Each matching bean triggers its own loadFinish and notify, so a package
						// listed in two categories refreshes twice.
						if (packageName != null && packageName.equals(bean.identifier)) {
							AppStateBusiness.getBtnState(mContext, bean);
							loadFinish();
							notifyDataSetChanged();
						}
					}
				}
			}
		}

	}

	/**
	 * 加载数据
	 */
	void loadData(final String url) {
		// Shows a footer spinner when a list is already displayed, otherwise the full-screen
		// loading view.
		if (mItem != null && !mItem.isEmpty()) {
			mFooter.showFooterViewWaiting();
		} else {
			mLoadView.showViewLoading();
		}
		AppLoader.requestNecessary(url, new AppLoader.OnNecessaryFinishListener() {
			public void onNecessaryFinish(List<NecessaryBean> msg) {
				// A null result means the request failed.
				if (msg != null) {
					if (mListView != null) {
						mListView.removeFooterView(mFooter.getFooterView());
					}
					// Each successful load replaces the map rather than appending to it.
					mItem.clear();
					Iterator<NecessaryBean> iter = msg.iterator();
					while (iter.hasNext()) {
						NecessaryBean nb = iter.next();
						// The filter may empty a category; empty categories are removed from the
						// result and never become groups. A repeated category name replaces the
						// earlier list while keeping the earlier position.
						AppFilterBusiness.filterInstalledAppBean(mContext, nb.appList);
						if (nb.appList == null || nb.appList.isEmpty()) {
							iter.remove();
						} else {
							mItem.put(nb.name, nb.appList);
							for (int i = 0; i < nb.appList.size(); i++) {
								AppStateBusiness.getBtnState(mContext, nb.appList.get(i));
							}
						}
					}
					notifyDataSetChanged();
					if (mListView != null) {
						for (int i = 0; i < mItem.size(); i++) {
							mListView.expandGroup(i);
						}
					}
					loadFinish();
				} else {
					// The retry listener reloads the same URL. The full-screen error appears when
					// nothing is shown yet, the footer error otherwise.
					View.OnClickListener mErrorClickLisenter = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadData(url);
						}
					};
					if (mItem.isEmpty()) {
						mLoadView.showLoadFailed(mErrorClickLisenter);
					} else {
						mFooter.showFooterViewError(mErrorClickLisenter);
					}
				}
			}
		});
	}

	/**
	 * Empty hook that runs after each successful load and each handled event; subclasses override
	 * it to react to the current map.
	 */
	protected void loadFinish() {

	}

	/**
	 * 下拉刷新后重新加载数据
	 */
	protected void onPullLoadData(final String url) {
		// Same rebuild as loadData, but it ends by telling the pull-to-refresh list that loading
		// completed, or to recover on failure, and it shows no loading or error views.
		AppLoader.requestNecessary(url, new AppLoader.OnNecessaryFinishListener() {
			public void onNecessaryFinish(List<NecessaryBean> msg) {
				if (msg != null) {
					if (mListView != null) {
						mListView.removeFooterView(mFooter.getFooterView());
					}
					mItem.clear();
					Iterator<NecessaryBean> iter = msg.iterator();
					while (iter.hasNext()) {
						NecessaryBean nb = iter.next();
						AppFilterBusiness.filterInstalledAppBean(mContext, nb.appList);
						if (nb.appList == null || nb.appList.isEmpty()) {
							iter.remove();
						} else {
							mItem.put(nb.name, nb.appList);
							for (int i = 0; i < nb.appList.size(); i++) {
								AppStateBusiness.getBtnState(mContext, nb.appList.get(i));
							}
						}
					}
					notifyDataSetChanged();
					if (mListView != null) {
						for (int i = 0; i < mItem.size(); i++) {
							mListView.expandGroup(i);
						}
					}
					loadFinish();
					((PullToRefreshExpandableListView) mListView).onLoadingComplete();
				} else {
					((PullToRefreshExpandableListView) mListView).setRecover();
				}
			}

		});
	}

	/**
	 * Must be called once, after construction. The footer is added before the adapter is set, and
	 * pull-to-refresh lists also get a listener that reloads mUrl.
	 */
	public void setListView(final ExpandableListView list) {
		mListView = list;
		mListView.addFooterView(mFooter.getFooterView());
		if (mListView instanceof PullToRefreshExpandableListView) {
			((PullToRefreshExpandableListView) mListView).setAdapter(this);
			((PullToRefreshExpandableListView) mListView)
					.setListener(new PullToRefreshExpandableListView.P2RListViewStateListener() {

				@Override
				public void onStateChanged(int code) {
					// Only state code 1 starts a reload.
					if (code == 1) {
						onPullLoadData(mUrl);
					}
				}
			});
		} else {
			mListView.setAdapter(this);
		}

		mLoadView.setEmptyView(list);
		// Expands groups that loaded before the list was attached.
		for (int i = 0; i < mItem.size(); i++) {
			list.expandGroup(i);
		}
		list.setGroupIndicator(null);

		// Returning true consumes group clicks, and the collapse listener below re-expands any
		// group that collapses anyway, so groups always stay open.
		list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		list.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				list.expandGroup(groupPosition);
			}
		});
		// Opens the detail screen with the app's detailUrl; returning false leaves the click
		// unconsumed.
		list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				AppBean app = (AppBean) getChild(groupPosition, childPosition);
				String url = app.detailUrl;
				Intent intent = new Intent(mContext, DetailActivity.class);
				intent.putExtra("URL", url);
				mContext.startActivity(intent);
				return false;
			}

		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public int getGroupCount() {
		return mItem.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		Map.Entry<String, List<AppBean>> entry = (Map.Entry<String, List<AppBean>>) getGroup(groupPosition);
		return entry.getValue().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// The entry set is copied to an array on every call, so each lookup costs time
		// proportional to the number of groups, and an out-of-range position throws.
		Object[] objs = mItem.entrySet().toArray();
		Map.Entry<String, List<AppBean>> item = (Map.Entry<String, List<AppBean>>) objs[groupPosition];
		return item;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Map.Entry<String, List<AppBean>> entry = (Map.Entry<String, List<AppBean>>) getGroup(groupPosition);
		return entry.getValue().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds returns false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView text;
		// The group row is built in code, and its TextView is stored as the tag so recycled rows
		// skip the lookup.
		if (convertView == null) {
			LinearLayout layout = new LinearLayout(mContext);
			layout.setBackgroundColor(mContext.getResources().getColor(2131165376));
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			p.leftMargin = 10;
			p.topMargin = 5;
			p.bottomMargin = 5;
			text = new TextView(mContext);
			text.setTextColor(mContext.getResources().getColor(2131165288));
			layout.addView(text, p);
			convertView = layout;
			convertView.setTag(text);
		} else {
			text = (TextView) convertView.getTag();
		}
		Map.Entry<String, List<AppBean>> entry = (Map.Entry<String, List<AppBean>>) getGroup(groupPosition);
		// The group title is "name(count)", for example "Tools(5)" for a category with five apps.
		String s = entry.getKey() + "(" + entry.getValue().size() + ")";
		text.setText(s);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		final AppBean info = (AppBean) getChild(groupPosition, childPosition);
		ViewHolder holder;
		// Child rows use the holder pattern: the views are found once and reused when a row is
		// recycled.
		if (convertView == null) {
			convertView = (FrameLayout) mInflater.inflate(2130903250, null);
			holder = new ViewHolder();
			holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
			holder.appType = (ImageView) convertView.findViewById(R.id.app_type);
			holder.numberView = (TextView) convertView.findViewById(R.id.number);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.starLinear = (LinearLayout) convertView.findViewById(R.id.star_linear);
			holder.version_size_View = (TextView) convertView.findViewById(R.id.version_size);
			holder.stateView = (ProgressButton) convertView.findViewById(R.id.state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row still shows the previous app's button, so the button is reset and tagged
		// with this app's resId before rebinding.
		holder.stateView.resetButton();
		holder.stateView.setTag(info.resId); // 设置Tag
		// 填充数据
		holder.nameView.setText(Html.fromHtml(info.name));
		holder.numberView.setText(mContext.getString(2131296838, info.number));
		
		AppStateBusiness.setVersionSizeText(mContext, info, holder.version_size_View, 12);
		UiHelper.composeStarView(mContext, holder.starLinear, info.star, 2130838442, 2130838445);
		PandaImageHelper.load(holder.iconView, info.logo, 2130838036);
		// speciesType 2 gets a fixed badge and its own button background; other apps get their
		// badge from appType.
		if (info.speciesType == 2) {
			holder.appType.setVisibility(View.VISIBLE);
			holder.appType.setBackgroundResource(2130838043);
			// 按钮背景
			holder.stateView.setBackgroundResource(2130838363);
		} else {
			AppTypeBusiness.showType(holder.appType, info.appType);
			holder.stateView.setBackgroundResource(2130837851);
		}
		AppStateBusiness.setBtnText(mContext, info, holder.stateView);
		final ProgressButton stateButton = holder.stateView;
		// The listener is replaced on every bind, so the click acts on the app currently bound to
		// the row and then refreshes its progress display.
		stateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppStateBusiness.excuteFunction(mContext, info, stateButton);
				UiHelper.updateAppProgress(stateButton);
			}
		});
		UiHelper.updateAppProgress(holder.stateView);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * ViewHolder
	 */
	class ViewHolder {
		ImageView iconView;
		ImageView appType;
		TextView numberView;
		TextView nameView;
		LinearLayout starLinear;
		TextView version_size_View;
		ProgressButton stateView;
	}

}
