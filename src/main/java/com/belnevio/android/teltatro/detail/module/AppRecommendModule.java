/*
 * Shows a grid of apps recommended alongside the one on the detail page. initView inflates the
 * layout, creates a GridAdapter over mShowAppBeans and starts the network request. The response
 * fills mShowAppBeans with at most eight items and mAllAppBeans with the full list, then notifies
 * the adapter. Because the adapter holds the same list object, clearing and refilling
 * mShowAppBeans is what changes the grid. The adapter registers itself for install, uninstall,
 * app-change and upgrade events in its constructor and refreshes rows on matching events; clear
 * undoes that registration.
 */
package com.belnevio.android.teltatro.detail.module;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.bean.SoftDetialBean;
import com.belnevio.android.teltatro.business.UrlManager;
import com.belnevio.android.teltatro.common.DataResult;
import com.belnevio.android.teltatro.common.util.UiHelper;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.detail.DetailActivity;
import com.belnevio.android.teltatro.detail.MoreRecommendActivity;
import com.belnevio.android.teltatro.detail.sidebar.TagsGridView;
import com.belnevio.android.teltatro.download.AppStateBusiness;
import com.belnevio.android.teltatro.net.FetchDataHelper;
import com.belnevio.android.teltatro.net.FetchListHandle;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.widget.ProgressButton;
import com.teltatro.sdk.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppRecommendModule extends DetailAppModule {

	View mLayout;
	private TagsGridView mRecommendAppGrid;
	/**
	 * Shared by reference with mGridAdapter, which reads it in getCount and getView.
	 */
	private List<AppBean> mShowAppBeans = new ArrayList<AppBean>();
	/**
	 * Full response list, handed to MoreRecommendActivity by the more button.
	 */
	private List<AppBean> mAllAppBeans = new ArrayList<AppBean>();
	private View mShowAllRecommend;
	RelativeLayout recommendLayout;

	private GridAdapter mGridAdapter;

	AppRecommendModule(Context context, SoftDetialBean bean) {
		super(context, bean);
	}

	/**
	 * Unregisters the grid adapter from the four events it listens to.
	 */
	public void clear() {
		// If initView never reached adapter creation, mGridAdapter is still null when it is passed
		// here.
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_INSTALL, mGridAdapter);
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_UNINSTALL, mGridAdapter);
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, mGridAdapter);
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_UPGRADE, mGridAdapter);
	}

	View initView() {
		try {
			mLayout = View.inflate(mContext, R.layout.detail_sdk_recommend, null);
			recommendLayout = (RelativeLayout) mLayout.findViewById(R.id.detail_ads_rl);
			mRecommendAppGrid = (TagsGridView) mLayout.findViewById(R.id.recommond_grid);
			mGridAdapter = new GridAdapter(mContext, mShowAppBeans, mRecommendAppGrid);
			mRecommendAppGrid.setAdapter(mGridAdapter);
			mShowAllRecommend = mLayout.findViewById(R.id.btnRecommendMore);
			mShowAllRecommend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The first event is logged even when there is nothing to show; the second
					// only after the activity is started.
					NdWrapAnalytics.onEvent(mContext, 190083);
					if (mAllAppBeans == null || mAllAppBeans.size() == 0) {
						return;
					}
					Intent intent = new Intent(mContext, MoreRecommendActivity.class);
					intent.putExtra("data", (Serializable) mAllAppBeans);
					mContext.startActivity(intent);
					NdWrapAnalytics.onEvent(mContext, 190090);
				}
			});
			// Runs last so the grid, adapter and button that the callbacks touch already exist.
			requestIcon();
		} catch (Exception e) {
			mLayout.setVisibility(View.GONE);
			e.printStackTrace();
		}
		return mLayout;
	}

	private View requestIcon() {
		String url = "";
		// A positive resId is the preferred lookup key, then the package identifier; with neither,
		// no request is made and the section keeps its inflated state.
		if (mBean.resId > 0) {
			url = UrlManager.getRecommandUrl(String.valueOf(mBean.resId), null, 10, mBean.cid);
		} else if (mBean.identifier != null) {
			url = UrlManager.getRecommandUrl(null, mBean.identifier, 10, mBean.cid);
		} else {
			return mLayout;
		}

		FetchDataHelper.request(url, new FetchListHandle<AppBean>() {
			@Override
			public void onError(int errorCode, String errorMessage) {
				recommendLayout.setVisibility(View.GONE);
			}

			@Override
			public void onSuccessed(DataResult<AppBean> dataResult) {
				int recommentListNum = 0;
				
				if (dataResult.list != null && dataResult.list.size() > 0) {
					
					recommendLayout.setVisibility(View.VISIBLE);
					
					// Caps the shown count: 5 to 7 results show 4 with the more button, 9 or more
					// show 8 with the button, and 8 or fewer than 5 show them all with the button
					// hidden. For example 12 results show 8, while exactly 8 show all 8 without
					// the button.
					int showNum = dataResult.list.size();
					if (showNum > 4 && showNum < 8) {
						recommentListNum = 4;
						mShowAllRecommend.setVisibility(View.VISIBLE);
					} else if (showNum > 8) {
						recommentListNum = 8;
						mShowAllRecommend.setVisibility(View.VISIBLE);
					} else {
						recommentListNum = showNum;
						mShowAllRecommend.setVisibility(View.GONE);
					}
					mShowAppBeans.clear();
					for (int i = 0; i < recommentListNum; i++) {
						mShowAppBeans.add(dataResult.list.get(i));
					}
					
					
					// Kept apart so the more screen gets every result, not only the capped set.
					mAllAppBeans.clear();
					mAllAppBeans.addAll(dataResult.list);
					mGridAdapter.notifyDataSetChanged();
				}else {
					
					// A null or empty list hides the whole recommendation block, as onError does.
					recommendLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public AppBean parseItem(JSONObject json) throws JSONException {
				AppBean appBean = new AppBean();
				appBean.initDataFromJson(json);
				return appBean;
			}			
		});
		return mLayout;
	}

	
	
	public class GridAdapter extends BaseAdapter implements SystemEvent.EventListener {

		Context mContext;
		List<AppBean> mList;
		GridView mGridView;

		/**
		 * Each new adapter stays registered for these four events until clear removes it.
		 */
		public GridAdapter(Context context, List<AppBean> list, GridView gridView) {
			mContext = context;
			mList = list;
			mGridView = gridView;
			SystemEvent.addListener(SystemEventConst.EVENT_TYPE_INSTALL, this);
			SystemEvent
					.addListener(SystemEventConst.EVENT_TYPE_UNINSTALL, this);
			SystemEvent.addListener(
					SystemEventConst.EVENT_TYPE_APP_CHANGE, this);
			SystemEvent
					.addListener(SystemEventConst.EVENT_TYPE_UPGRADE, this);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.detail_sdk_recommend_item, null);
				holder = new ViewHolder();
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.icon);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.title);
				holder.stateView = (ProgressButton) convertView
						.findViewById(R.id.app_ad_progress_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final AppBean info = mList.get(position);
			final ProgressButton pb = holder.stateView;
			// Recycled rows can carry a previous app's button state, so it is reset before
			// rebinding.
			holder.stateView.resetButton();
			holder.stateView.setTag(info.resId);
			holder.nameView.setText(info.name);
			PandaImageHelper.load(holder.iconView, info.logo, R.drawable.app_default);
			// A fresh listener is set on every bind so clicks use the app now at this position,
			// not one from an earlier bind of a recycled row.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = info.detailUrl;
					Intent intent = new Intent(mContext,
							DetailActivity.class);
					intent.putExtra("URL", url);
					mContext.startActivity(intent);
					NdWrapAnalytics.onEvent(mContext, 181036);

				}
			});
			holder.stateView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppStateBusiness
							.excuteFunction(mContext, info, pb);
					UiHelper.updateAppProgress(mGridView);
					NdWrapAnalytics.onEvent(mContext, 190089);
				}
			});
			holder.stateView.setTag(info.resId);
			AppStateBusiness
					.setBtnText(mContext, info, holder.stateView);
			UiHelper.updateAppProgress(mGridView);
			return convertView;
		}

		@Override
		public void onEvent(int eventType, Intent data) {
			String packageName = null;
			boolean multiple = false;
			if(data != null){
				multiple = data.getBooleanExtra("multiple", false);
				packageName = data.getStringExtra("packageName");
			}
			// Upgrade events reach this method too but match none of these types, so they cause no
			// refresh.
			if(eventType == SystemEventConst.EVENT_TYPE_INSTALL 
					|| eventType == SystemEventConst.EVENT_TYPE_UNINSTALL
					|| eventType == SystemEventConst.EVENT_TYPE_APP_CHANGE){
				// A single-package event refreshes only if that package is one of the shown apps;
				// a batch event always refreshes. With null data, multiple is false and
				// packageName is null, so nothing refreshes.
				if(!multiple){
					for(AppBean appInfo : mList){
						if((packageName != null && packageName.equals(appInfo.identifier))){
							notifyDataSetChanged();
							break;
						}
					}
				}else{
					notifyDataSetChanged();
				}
			}
		}
		
		class ViewHolder {
			ImageView iconView;
			TextView nameView;
			ProgressButton stateView;
		}
	}
}
