/*
 * Fills the search-suggestion list. Each row comes from one item of a mixed list that may hold
 * Tags, plain Strings or Apps entries, and the item's runtime class name picks how the row is
 * drawn. Tag rows show a name and an icon, and string rows show only text. App rows add a progress
 * download button: a click goes first to an optional DownLoadListeners callback, then to
 * AppStateBusiness with an AppBean built from the entry. The constructor registers the adapter for
 * install, uninstall and app-change system events, and onEvent refreshes the list when a changed
 * package matches a listed app or when the event covers several packages.
 */
package com.belnevio.android.teltatro.search;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.common.util.UiHelper;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.download.AppStateBusiness;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.widget.ProgressButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 填充搜索联想词
 */
public class SearchKeyWordMatchAdapter extends ArrayAdapter<Object> implements SystemEvent.EventListener {
	private int mResource = -1;
	/**
	 * Replaced in the constructor by the same list object handed to the superclass, so onEvent
	 * scans exactly the entries being displayed.
	 */
	private List<Object> mList = new ArrayList<Object>();
	private Context mContext;
	private ListView mListView;
	/** 下载接口 **/
	private DownLoadListeners downLoadListeners;
	/**
	 * URL templates filled in by SearchActivity's formatters in apps2AppBean: downUrl for free
	 * apps, downUrl2 for apps whose price parses to a nonzero number, and detailUrl for the detail
	 * page.
	 */
	private String downUrl = null;
	private String downUrl2 = null;
	private String detailUrl = null;
	private LayoutInflater mInflater;

	public interface DownLoadListeners {
		/**
		 * 下载的点击事件
		 * @param apps 实体
		 * @param pos 实体在列表中的索引
		 */
		public void downLoadClick(SearchCloueKeywordMatch.Apps apps, int pos);
	}

	/**
	 * Besides storing its arguments, subscribes the adapter to three system event types, so
	 * onEvent runs for each install, uninstall or app change.
	 */
	public SearchKeyWordMatchAdapter(Context context, int textViewResourceId, List<Object> objects, ListView listView,
			String url, String url2, String detailUrl) {
		super(context, textViewResourceId, objects);
		mResource = textViewResourceId;
		mContext = context;
		mList = objects;
		this.mListView = listView;
		this.downUrl = url;
		this.downUrl2 = url2;
		this.detailUrl = detailUrl;
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_INSTALL, this);
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UNINSTALL, this);
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, this);
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Reuses the ViewHolder stored as convertView's tag, or inflates mResource and tags the new
	 * view with a fresh holder. Rows are recycled, so all three child views are first made visible
	 * again, and each branch then hides what its type doesn't use. Without that reset, a row last
	 * used for a string would keep its icon hidden when rebound to a tag or an app.
	 */
	@Override
	public View getView(final int selectIndex, View convertView, ViewGroup parent) {
		View view;
		final ViewHolder viewHolder;
		Object object = getItem(selectIndex);
		String className = object.getClass().getName();
		if (convertView == null) {
			viewHolder = new ViewHolder();
			view = mInflater.inflate(mResource, parent, false);
			initViewHolder(viewHolder, view);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		final ProgressButton pb = viewHolder.down_load_btn;
		viewHolder.down_load_btn.setVisibility(View.VISIBLE);
		viewHolder.restype.setVisibility(View.VISIBLE);
		viewHolder.text.setVisibility(View.VISIBLE);
		// Matching is by exact class name, so a subclass of these types falls into none of the
		// branches.
		if (className.equals(tagsClassName)) {
			viewHolder.down_load_btn.setVisibility(View.GONE);
			final SearchCloueKeywordMatch.Tags tags = (SearchCloueKeywordMatch.Tags) object;
			viewHolder.text.setText(tags.name);
			// 加载资源图标
			PandaImageHelper.load(viewHolder.restype, tags.icon, R.drawable.app_icon_default);
		} else if (className.equals(stringClassName)) {
			String str = (String) object;
			viewHolder.down_load_btn.setVisibility(View.GONE);
			viewHolder.restype.setVisibility(View.GONE);
			viewHolder.text.setText(str);
		} else if (className.equals(appsClassName)) {
			final SearchCloueKeywordMatch.Apps apps = (SearchCloueKeywordMatch.Apps) object;
			viewHolder.text.setText(apps.name);
			// 加载资源图标
			PandaImageHelper.load(viewHolder.restype, apps.icon, R.drawable.app_icon_default);
			// A new listener is set on every bind, replacing the previous one on the reused
			// button, and it captures the entry and position now being shown.
			viewHolder.down_load_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (downLoadListeners != null) {
						downLoadListeners.downLoadClick(apps, selectIndex);
					}
					// 下载点击事件
					AppStateBusiness.excuteFunction(mContext, apps2AppBean(apps), pb);
					// 更新进度条
					UiHelper.updateAppProgress(mListView);
				}
			});
			// The button is tagged with the bound app's resId before its text and progress are set
			// from the app's current state.
			viewHolder.down_load_btn.setTag(apps.resId);
			AppStateBusiness.setBtnText(mContext, apps2AppBean(apps), viewHolder.down_load_btn);
			UiHelper.updateAppProgress(viewHolder.down_load_btn);
			viewHolder.down_load_btn.resetButton();
		}

		return view;
	}

	private static final String appsClassName = SearchCloueKeywordMatch.Apps.class.getName();
	private static final String tagsClassName = SearchCloueKeywordMatch.Tags.class.getName();
	private static final String stringClassName = String.class.getName();

	/**
	 * Copies a suggestion entry into an AppBean and chooses the download template by price. For
	 * example, price "0" or "0.00" parses to 0 and keeps downUrl, and "1.99" switches to downUrl2.
	 * A null or non-numeric price throws inside the try block, so it also keeps downUrl.
	 */
	private AppBean apps2AppBean(SearchCloueKeywordMatch.Apps bean) {
		AppBean appBean = new AppBean();
		appBean.detailUrl = SearchActivity.formateDetailUrl(detailUrl, bean);
		appBean.price = bean.price;

		// 收费应用使用第二个下载地址
		String url = downUrl;
		try{
			Float f = Float.valueOf(appBean.price);
			if(f.floatValue() != 0){
				url = downUrl2;
			}
		}catch (Exception e) {
			// 价格无法解析时使用默认下载地址
		}
		appBean.downloadUrl = SearchActivity.formateUrl(url, bean);
		appBean.resId = bean.resId;
		appBean.identifier = bean.identifier;
		appBean.name = bean.name;
		appBean.versionName = bean.versionName;
		appBean.versionCode = bean.versionCode;
		appBean.cateName = bean.cateName;
		// A null count string becomes 0, and otherwise Integer.valueOf turns a value such as "12"
		// into 12; pos and score are handled the same way.
		appBean.fSize = bean.fsize == null ? 0 : Integer.valueOf(bean.fsize);
		appBean.size = bean.size;
		appBean.pos = bean.pos == null ? 0 : Integer.valueOf(bean.pos);
		appBean.score = bean.score == null ? 0 : Integer.valueOf(bean.score);
		appBean.warn = false;
		return appBean;
	}

	/**
	 * Caches a row's three child views and is stored as the row view's tag, so recycled rows skip
	 * the findViewById lookups.
	 */
	class ViewHolder {
		/*
		 * 名称
		 */
		public TextView text;

		/*
		 * 资源类型
		 */
		public ImageView restype;
		/** 下载 **/
		ProgressButton down_load_btn;

	}

	/**
	 * 初始化
	 * 
	 * @param view
	 */
	private void initViewHolder(final ViewHolder viewHolder, final View view) {
		viewHolder.text = (TextView) view.findViewById(R.id.text);
		viewHolder.restype = (ImageView) view.findViewById(R.id.restype);
		viewHolder.down_load_btn = (ProgressButton) view.findViewById(R.id.down_load_btn);
	}

	/**
	 * Only one listener is held, so a later call replaces the current one. With none set, a click
	 * still starts the download.
	 */
	public void setDownLoadListeners(DownLoadListeners downLoadListeners) {
		this.downLoadListeners = downLoadListeners;
	}

	/**
	 * Reads the multiple flag and packageName from the intent. A null intent counts as a single
	 * event with no package, which matches no entry and so refreshes nothing. For a single event,
	 * the list is refreshed once, at the first Apps entry whose identifier equals the package. A
	 * batch event refreshes without any matching.
	 */
	@Override
	public void onEvent(int type, Intent intent) {
		boolean multiple = false;// 批量安装
		String pname = null;
		if (intent != null) {
			multiple = intent.getBooleanExtra("multiple", false);
			pname = intent.getStringExtra("packageName");
		}
		if (type == SystemEventConst.EVENT_TYPE_INSTALL || type == SystemEventConst.EVENT_TYPE_UNINSTALL
				|| type == SystemEventConst.EVENT_TYPE_APP_CHANGE) {
			if (!multiple) {
				// 单次安装
				for (Object bean : mList) {
					if (bean.getClass().getName().equals(appsClassName)) {
						SearchCloueKeywordMatch.Apps apps = (SearchCloueKeywordMatch.Apps) bean;
						if (pname != null && pname.equals(apps.identifier)) {
							notifyDataSetChanged();
							return;
						}
					}
				}
			} else {
				// 批量安装
				notifyDataSetChanged();
			}
		}
	}
}
