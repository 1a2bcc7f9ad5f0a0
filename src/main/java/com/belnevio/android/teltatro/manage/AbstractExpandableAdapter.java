/*
 * Builds a two-level list of the user's installed apps, with group headings chosen by the sort
 * type: install age, APK size bucket, pinyin initial, or time since last open. The constructor
 * registers for install, uninstall, upgrade and list-refresh events, sets up the icon provider,
 * and calls loadData. loadData sorts the installed-app list, asks the subclass for a MyAppBean per
 * package, and files each bean under a heading via loadItem. Group and child positions index into
 * the insertion-ordered mItem map. setListView attaches the adapter and keeps every group
 * expanded, and each event rebuilds the whole map.
 */
package com.belnevio.android.teltatro.manage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.InstalledAppBean;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.log.LogAppProvider;
import com.belnevio.android.teltatro.util.content.SoftUtil;
import com.belnevio.android.teltatro.util.content.StringUtil;
import com.belnevio.android.teltatro.util.ui.BitmapUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractExpandableAdapter extends BaseExpandableListAdapter
		implements SystemEvent.EventListener {
	protected Context mContext;

	protected LayoutInflater mInflater;

	protected PackageManager mPM = null;

	/**
	 * Maps each group title to its apps. As a LinkedHashMap it keeps groups in the order their
	 * first app arrived from the sorted list, and that order defines every group position.
	 */
	protected Map<String, List<MyAppBean>> mItem;

	private final ImageDownloader imageDownloader = new ImageDownloader();

	/**
	 * Set once in the constructor; it picks both the comparator and the grouping rule used by
	 * loadItem.
	 */
	private SortType mSortType;

	private Comparator<InstalledAppBean> mComparator;

	protected ExpandableListView mListView;

	public enum SortType {
		TIME, SIZE, ALPHA, USE
	}

	/**
	 * 按安装时间排序，新的在前
	 */
	class TimeComparator implements Comparator<InstalledAppBean> {
		/**
		 * Puts the newer APK first, judged by the file modification time at sourceDir. For
		 * example, o1 modified at 200 and o2 at 100 give ret = -100, so the result is -1 and o1
		 * sorts ahead. Any exception, such as a null packageInfo, leaves 0, so the pair counts as
		 * equal.
		 */
		public int compare(InstalledAppBean o1, InstalledAppBean o2) {
			int result = 0;

			try {
				File f1 = new File(o1.packageInfo.applicationInfo.sourceDir);
				File f2 = new File(o2.packageInfo.applicationInfo.sourceDir);

				// The long difference is reduced to its sign rather than cast to int, so large
				// gaps cannot wrap around.
				long ret = f2.lastModified() - f1.lastModified();
				if (ret > 0) {
					result = 1;
				} else if (ret < 0) {
					result = -1;
				} else {
					result = 0;
				}
			} catch (Exception ex) {
				ex.toString();
			}

			return result;
		}
	}

	/**
	 * 按安装包大小排序，大的在前
	 */
	class SizeComparator implements Comparator<InstalledAppBean> {
		public int compare(InstalledAppBean o1, InstalledAppBean o2) {
			int result = 0;

			try {
				File f1 = new File(o1.packageInfo.applicationInfo.sourceDir);
				File f2 = new File(o2.packageInfo.applicationInfo.sourceDir);

				// Puts the larger APK first. With 10 MB against 4 MB, ret is positive, so the
				// result is -1 and o1 comes first.
				long ret = f1.length() - f2.length();
				if (ret > 0) {
					result = -1;
				} else if (ret < 0) {
					result = 1;
				} else {
					result = 0;
				}
			} catch (Exception ex) {
				ex.toString();
			}

			return result;
		}
	}

	/**
	 * 按名称拼音首字母排序
	 */
	class AlphaComparator implements Comparator<InstalledAppBean> {
		/**
		 * Compares only the pinyin first-character strings, so apps sharing an initial compare
		 * equal and keep their prior relative order, because Collections.sort is stable.
		 */
		public int compare(InstalledAppBean o1, InstalledAppBean o2) {
			int result = 0;

			try {
				String name1 = StringUtil.getPinYinFirstChar(o1.name);
				String name2 = StringUtil.getPinYinFirstChar(o2.name);

				result = name1.compareTo(name2);
			} catch (Exception ex) {
				ex.toString();
			}

			return result;
		}
	}

	/**
	 * 按最近打开时间排序
	 */
	class UseComparator implements Comparator<InstalledAppBean> {
		/**
		 * Orders by the last-open time read from the log, ascending: a later time for o1 returns
		 * 1, so it sorts after o2. Apps with a time of 0 therefore come first. Each comparison
		 * reads the log twice.
		 */
		public int compare(InstalledAppBean o1, InstalledAppBean o2) {
			int result = 0;

			// 取得打开应用的时间
			long time1 = LogAppProvider.readLog(mContext, o1.packageName);
			long time2 = LogAppProvider.readLog(mContext, o2.packageName);

			long ret = time1 - time2;
			if (ret > 0) {
				result = 1;
			} else if (ret < 0) {
				result = -1;
			} else {
				result = 0;
			}

			return result;
		}
	}

	abstract void setBtnText(final ViewHolder holder);

	abstract String getDesStr(MyAppBean app);

	abstract void setBtnAction(MyAppBean app, ViewHolder holder);

	abstract void showItemClickDlg(int groupPosition, int childPosition);

	/**
	 * Subclass hook that creates the bean for a package; returning null leaves that package out of
	 * the list entirely (see loadData).
	 */
	abstract MyAppBean getAppBean(String packageName);

	/**
	 * コンストラクター
	 * 
	 * @param context
	 * @param type
	 */
	public AbstractExpandableAdapter(Context context, SortType type) {
		super();

		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_INSTALL, this);// 监听安装事件
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UNINSTALL, this); // 监听卸载事件
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UPGRADE, this); // 监听更新事件
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_INSTALLED_LIST_REFLESH, this);// 监听已安装列表刷新事件

		// Must be assigned before loadData runs at the end of the constructor, because loadData
		// switches on it.
		mSortType = type;

		// コンテキスト
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 获取包管理器
		mPM = mContext.getPackageManager();

		// 通过包名获取图标
		imageDownloader.setBitmapProvider(new ImageDownloader.BitmapProvider() {
			@Override
			public Bitmap getBitmap(String packageName, ImageDownloader.Mode mode) {
				Bitmap bitmap = null;

				try {
					Drawable drawable = mPM.getApplicationIcon(packageName);
					bitmap = BitmapUtil.drawableToBitmap(drawable);
				} catch (PackageManager.NameNotFoundException e) {
					bitmap = new BitmapDrawable().getBitmap();
				}

				return bitmap;
			}
		});

		// データ読み込み
		loadData();
	}

	/**
	 * データ読み込み(SortTypeで順番変更)
	 */
	protected void loadData() {
		// A new map on every call, so apps removed since the last load disappear rather than
		// linger.
		mItem = new LinkedHashMap<String, List<MyAppBean>>();

		// 安装软件列表集合
		List<InstalledAppBean> beanList = SoftUtil.getUserInstalledAppList(mContext);
		// 根据情况进行排序
		switch (mSortType) {
			case TIME:
				mComparator = new TimeComparator();
				break;
			case SIZE:
				mComparator = new SizeComparator();
				break;
			case ALPHA:
				mComparator = new AlphaComparator();
				break;
			case USE:
				mComparator = new UseComparator();
				break;
		}

		// SortTypeに基づいて、アサートリストをソートする
		if (null != mComparator) {
			// Sorting decides both the group order and the order within each group, since beans
			// are appended in this order and the map keeps the first-seen group order.
			Collections.sort(beanList, mComparator);
		}

		for (final InstalledAppBean bean : beanList) {
			try {
				// Package info is re-read here; packages that vanished after the list was built
				// are skipped.
				bean.packageInfo = mContext.getPackageManager().getPackageInfo(bean.packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				continue;
			}

			PackageInfo info = bean.packageInfo;
			ApplicationInfo app = info.applicationInfo;
			MyAppBean appBean = getAppBean(app.packageName);

			if (null != appBean) {
				appBean.packageName = app.packageName;
				// A label already supplied by the subclass is kept; only a missing one is filled
				// from the installed app name.
				if (null == appBean.label) {
					appBean.label = bean.name;
				}
				appBean.size = bean.size;
				appBean.applicationInfo = app;
				appBean.version = bean.versionName;
				appBean.versionCode = bean.versionCode;

				// SortTypeでグループを読み込む
				loadItem(appBean, mSortType);
			}
		}
	}

	/**
	 * SortTypeでグループを読み込む
	 * 
	 * @param appBean
	 * @param sortType
	 */
	public void loadItem(MyAppBean appBean, SortType sortType) {
		// グループ名を確認
		String key = "";

		switch (sortType) {
			case ALPHA:
				key = StringUtil.getPinYinFirstChar(appBean.label); // 获取首字符
				break;
			case SIZE:
				// SIZE标题
				String[] choice_group = mContext.getResources().getStringArray(R.array.sort_size_choice_group);
				File apk = new File(appBean.applicationInfo.sourceDir);
				// Buckets by APK file length, not by the size string: over 30 MB goes to title 0,
				// over 11 MB to 1, over 5 MB to 2, otherwise 3. For example, an 8 MB APK lands in
				// title 2. The resource array needs at least four entries.
				if (apk.length() > 30L * SystemConst.MBYTE) {
					key = choice_group[0];
				} else if (apk.length() > 11L * SystemConst.MBYTE) {
					key = choice_group[1];
				} else if (apk.length() > 5L * SystemConst.MBYTE) {
					key = choice_group[2];
				} else {
					key = choice_group[3];
				}
				break;
			case TIME:
				// TIME标题
				choice_group = mContext.getResources().getStringArray(R.array.sort_time_choice_group);
				apk = new File(appBean.applicationInfo.sourceDir);
				long curTime = System.currentTimeMillis();
				// Time since the APK file was last modified: under DAY goes to title 0, under WEEK
				// to 1, otherwise 2.
				if (curTime - apk.lastModified() < SystemConst.DAY) {
					key = choice_group[0];
				} else if (curTime - apk.lastModified() < SystemConst.WEEK) {
					key = choice_group[1];
				} else {
					key = choice_group[2];
				}
				break;
			case USE:
				long opentime = LogAppProvider.readLog(mContext, appBean.packageName);
				long curTime1 = System.currentTimeMillis();
				// USE标题
				choice_group = mContext.getResources().getStringArray(R.array.sort_use_choice_group);
				// A 0 from the log means no record, giving title 0. Otherwise the gap picks title
				// 1 (over MONTH), 2 (over MONTH/2), 3 (over WEEK), or 4. The array needs five
				// entries.
				if (opentime == 0) { // LOG表里没有该应用记录
					key = choice_group[0]; // 从未使用
				} else if (curTime1 - opentime > SystemConst.MONTH) { // 超过一个月
					key = choice_group[1];
				} else if (curTime1 - opentime > SystemConst.MONTH / 2) { // 超过半个月
					key = choice_group[2];
				} else if (curTime1 - opentime > SystemConst.WEEK) { // 超过一周
					key = choice_group[3];
				} else {
					key = choice_group[4];
				}
				break;
		}

		// An empty key leaves the app out of every group, so it is not shown.
		if (!"".equals(key)) {
			if (mItem.containsKey(key)) {
				mItem.get(key).add(appBean);
			} else {
				List<MyAppBean> list = new ArrayList<MyAppBean>();
				list.add(appBean);
				mItem.put(key, list);
			}
		}
	}

	/**
	 * 指定的所在组列表中第一项位置
	 * 
	 * @param groupName
	 * @return
	 */
	public int getGroupHeadPosition(String groupName) {
		// Returns the flat row of a group header, counting one row per header plus one per child,
		// which matches the layout when every group is expanded. With groups A (3 apps) and B (2
		// apps), A is at 0 and B at 0 + 3 + 1 = 4. An unknown name gives -1.
		int position = 0;

		for (Map.Entry<String, List<MyAppBean>> entry : mItem.entrySet()) {
			if (entry.getKey().equals(groupName)) {
				return position;
			}

			position = position + entry.getValue().size() + 1;
		}

		return -1;
	}

	// 取得子列表
	protected List<MyAppBean> getChildList(int groupPosition) {
		// The entry set is copied to an array on each call so a map entry can be reached by
		// position. A groupPosition outside the range throws.
		Object[] objs = mItem.entrySet().toArray();
		Map.Entry<String, List<MyAppBean>> item = ((Map.Entry<String, List<MyAppBean>>) objs[groupPosition]);
		return item.getValue();
	}

	// 获取组列表
	protected String getGroupName(int groupPosition) {
		Object[] objs = mItem.entrySet().toArray();
		Map.Entry<String, List<MyAppBean>> item = ((Map.Entry<String, List<MyAppBean>>) objs[groupPosition]);
		return item.getKey();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildList(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just positions; hasStableIds returns false, so the list does not rely on them
		// across reloads.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// Reuses a recycled row through its ViewHolder tag. Every field is rebound on each call,
		// because a recycled row still shows the previous app.
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = this.createItemView();

			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.appname);
			holder.size = (TextView) convertView.findViewById(R.id.sizetxt);
			holder.image = (ImageView) convertView.findViewById(R.id.appicon);
			holder.version = (TextView) convertView.findViewById(R.id.version);
			holder.app_btn = (Button) convertView.findViewById(R.id.app_btn);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Called before the app is fetched, so the subclass sets the button text from the holder
		// alone.
		setBtnText(holder);

		final MyAppBean app = (MyAppBean) getChild(groupPosition, childPosition);

		holder.version.setText(getDesStr(app));

		final ViewHolder tempholder = holder;
		// A new listener is set on each bind, so it captures this row's current app rather than
		// the one the view first showed.
		holder.app_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setBtnAction(app, tempholder);
			}
		});

		// Concatenation turns a null size into the text "null" rather than throwing.
		holder.size.setText(app.size + "");
		// The icon comes from imageDownloader, which uses the PackageManager provider set up in
		// the constructor.
		imageDownloader.download(app.packageName, holder.image);
		holder.name.setText(app.label);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return getChildList(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupName(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mItem.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GViewHolder holder = null;
		if (null == convertView) {
			holder = new GViewHolder();
			convertView = mInflater.inflate(R.layout.manageactivity_listview_groupitem, null);
			holder.name = (TextView) convertView.findViewById(R.id.group_name);

			convertView.setTag(holder);
		} else {
			holder = (GViewHolder) convertView.getTag();
		}

		holder.name.setText(getGroupName(groupPosition));
		return convertView;

	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void onEvent(int eventType, Intent data) {
		// After a reload, each group is expanded again, matching the always-expanded rule from
		// setListView, before the view is notified.
		if (eventType == SystemEventConst.EVENT_TYPE_INSTALL || eventType == SystemEventConst.EVENT_TYPE_UNINSTALL
				|| eventType == SystemEventConst.EVENT_TYPE_UPGRADE || eventType == SystemEventConst.EVENT_TYPE_INSTALLED_LIST_REFLESH) {// 发生变动，重新获取列表信息
			loadData();
			if (null != mListView) {
				for (int i = 0; i < mItem.size(); i++) {
					mListView.expandGroup(i);
				}
			}
			notifyDataSetChanged();
		}
	}

	// children内のアイテム
	public View createItemView() {
		return mInflater.inflate(R.layout.manageactivity_listview_item, null);
	}

	/**
	 * Stores the list so that later events can re-expand it; the groups existing now are expanded
	 * immediately.
	 */
	public void setListView(final ExpandableListView list) {
		list.setAdapter(this);
		mListView = list;
		for (int i = 0; i < mItem.size(); i++) {
			list.expandGroup(i);
		}

		list.setGroupIndicator(null);

		list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			// 禁止所有的组被点击
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the click, so tapping a header never toggles its group.
				return true;
			}
		});

		list.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			// 禁止所有的组被收起
			@Override
			public void onGroupCollapse(int groupPosition) {
				// Any collapse is undone at once, so groups always stay open.
				list.expandGroup(groupPosition);
			}
		});

		// 点击子项弹出操作界面
		list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				// 点击统计
				NdWrapAnalytics.onEvent(mContext, 170056);

				showItemClickDlg(groupPosition, childPosition);
				// Returning false leaves the click unmarked as handled after the subclass dialog
				// is shown.
				return false;
			}
		});

	}

	/**
	 * Fields are filled in loadData. The label is set only when the subclass left it null, and
	 * state is never written here.
	 */
	public class MyAppBean implements Serializable {
		String label;
		String packageName;
		/** 应用信息 */
		ApplicationInfo applicationInfo;
		String size = null;
		String version = "";
		int state;
		/** 版本号 */
		public int versionCode;
	}

	protected class ViewHolder {
		public TextView name;
		public TextView version;
		public TextView size;
		public ImageView image;
		public Button app_btn;
	}

	protected class GViewHolder {
		public TextView name;
	}

}
