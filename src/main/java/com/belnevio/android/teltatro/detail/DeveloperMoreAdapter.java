/*
 * Loads a developer's apps from a URL and shows each one as a list row with icon, name, download
 * count, stars, size and a state button. doRequest fetches through a developer handle that turns
 * each JSON object into an AppBean. On success it can drop installed apps, appends the page
 * through the base class, and then passes any developer contact info to the registered
 * OnDeveloperInfosListener. setViewContent fills a row's text and badges. Two more hooks set the
 * button text: one loads the icon with extra flags and reads cached text, the other loads it
 * plainly, wires the button and refreshes progress.
 */
package com.belnevio.android.teltatro.detail;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.business.AppFilterBusiness;
import com.belnevio.android.teltatro.business.AppTypeBusiness;
import com.belnevio.android.teltatro.common.absListViewAdapter.AbsAppListViewAdapter;
import com.belnevio.android.teltatro.common.util.UiHelper;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.detail.handle.FetchListDeveloperHandle;
import com.belnevio.android.teltatro.detail.sidebar.DeveloperDataResult;
import com.belnevio.android.teltatro.download.AppStateBusiness;
import com.belnevio.android.teltatro.net.FetchDataHelper;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.widget.ProgressButton;
import com.teltatro.sdk.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DeveloperMoreAdapter extends AbsAppListViewAdapter<DeveloperMoreAdapter.ViewHolder> implements SystemEvent.EventListener{

	/**
	 * When true, each name gets a 1-based rank prefix; for example position 2 shows "3. " before
	 * the name.
	 */
	protected boolean isShowRank = false;
	
	
	/**
	 * 设置监听
	 * @param l
	 */
	public void setGetDeveloperInfosListener(OnDeveloperInfosListener l){
		// Only one listener is kept; a later call replaces it.
		mListener = l;
	}
	
	/**
	 * 监听，并将监听值返回
	 */
	private OnDeveloperInfosListener mListener;
	/**
	 * 获得开发者信息
	 */
	public interface OnDeveloperInfosListener{
		/**
		 * 获得开发者信息
		 * @param infos[String] 0 phone; 1 email
		 */
		public void onGetDeveloperInfo(String[] infos);
	}

	
	/**
	 * 构造函数
	 * @param context
	 * @param listView
	 * @param url
	 */
	public DeveloperMoreAdapter(Context context, ListView listView, String url) {
		super(context, listView, url);
	}

	@Override
	protected void onDataItemClick(View view, int position) {
		// Opens the app's detail page with the bean's detailUrl as the URL extra, then logs an
		// analytics event.
		AppBean bean = mBeanList.get(position);
		String url = bean.detailUrl;
		Intent intent = new Intent(mContext, DetailActivity.class); 
		intent.putExtra("URL", url);
		mContext.startActivity(intent);
		//统计
		NdWrapAnalytics.onEvent(mContext, 181023);
		
	}

	@Override
	protected void doRequest(String url) {
		FetchDataHelper.request(url, new FetchListDeveloperHandle<AppBean>() {

			@Override
			public void onError(int code, String error) {
				notifyRequestError();
			}

			@Override
			public AppBean parseItem(JSONObject json) throws JSONException {
				AppBean vo = new AppBean();
				// Each JSON object in the response becomes one AppBean built by initDataFromJson.
				vo.initDataFromJson(json);			
				return vo;
			}

			@Override
			public void onSuccessed(DeveloperDataResult<AppBean> requestResult) {
				boolean isFilter = DeveloperMoreAdapter.this.isFilter;
				if (isFilter) {
					// Filtering runs before appendData, so installed apps never reach the list.
					// last and index go from the response to the base class unchanged.
					AppFilterBusiness.filterInstalledAppBean(mContext, requestResult.list);
				}
				appendData(requestResult.list, requestResult.last, requestResult.index);
				
				// Runs on every successful page that carries infos, after the rows are added, so
				// the listener can be called more than once.
				if(mListener != null && requestResult.infos != null){
					mListener.onGetDeveloperInfo(requestResult.infos);
				}
			}
		});

	}

	@Override
	protected void setViewContent(final ViewHolder holder, AppBean info, int position) {
		//详情
		Context context = mContext;
		if(isShowRank){
			holder.nameView.setText((position + 1) + ". " + info.name);
		}else{
			holder.nameView.setText(info.name);
		}
		
		holder.numberView.setText(context.getString(R.string.downloads, info.number));
		// speciesType 2 gets the online badge and the web button background. Any other value gets
		// its badge from AppTypeBusiness and the ripple button background.
		if (info.speciesType == 2) {
			holder.appType.setVisibility(View.VISIBLE);
			holder.appType.setBackgroundResource(R.drawable.list_app_icon_online);
			holder.stateView.setBackgroundResource(R.drawable.bg_button_web);
		}else {
			AppTypeBusiness.showType(holder.appType, info.appType);
			
			holder.stateView.setBackgroundResource(R.drawable.ripple_btn_selector);
		}
		
		holder.version_size_View.setText(info.size);
		
		UiHelper.composeStarView(context, holder.starLinear, info.star,
				R.drawable.star_normal, R.drawable.star_press);
		// The button is only reset here; its text is set later in setOnScrollIdleView or
		// setOnScrollViewContent.
		holder.stateView.resetButton();
	}
	
	@Override
	protected void setOnScrollIdleView(ViewHolder holder, AppBean bean, int position) {
		final AppBean info = bean;
		final ProgressButton pb = holder.stateView;
		PandaImageHelper.load(holder.icon, bean.logo, R.drawable.common_default_icon);
		// A new listener is set on each bind and captures this bean and button, so a reused row
		// never acts on the bean it showed before.
		holder.stateView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				NdWrapAnalytics.onEvent(mContext, 181022);
				AppStateBusiness.excuteFunction(mContext,  info, pb);
				UiHelper.updateAppProgress(pb);
			}
		});
		
		// Both scroll hooks tag the button with the bean's resId before setting its text; after
		// that, progress is refreshed for the whole list.
		holder.stateView.setTag(bean.resId);
		AppStateBusiness.setBtnText(mContext, bean , holder.stateView);
		UiHelper.updateAppProgress(mListView);
	}

	@Override
	protected void setOnScrollViewContent(ViewHolder holder, AppBean bean, int position) {
		holder.stateView.setTag(bean.resId);
		PandaImageHelper.load(holder.icon, bean.logo, R.drawable.common_default_icon,true,false);
		// The lighter counterpart of setOnScrollIdleView: no click listener, button text from
		// AppStateBusiness's cache method, and the icon loaded with two extra flags.
		AppStateBusiness.setBtnTextFromCache(mContext , bean , holder.stateView);
	}

	@Override
	protected View createItem() {
		// Inflated with no parent; initHolder then looks up its child views once and keeps them in
		// a ViewHolder.
		return View.inflate(mContext, R.layout.list_app_item_withtype, null);
	}

	public class ViewHolder {
		public ImageView icon;
		
		public ImageView appType;
		
		public TextView numberView;
		
		public TextView nameView;
		
		public LinearLayout starLinear;

		public TextView version_size_View;
		
		public ProgressButton stateView;
	}

	@Override
	protected ViewHolder initHolder(View item) {
		ViewHolder holder = new ViewHolder();
		holder.icon = (ImageView) item.findViewById(R.id.icon);
		holder.appType = (ImageView) item.findViewById(R.id.list_app_item_type);
		holder.numberView = (TextView) item.findViewById(R.id.list_app_item_number);
		holder.nameView = (TextView) item.findViewById(R.id.list_app_item_name);
		holder.starLinear = (LinearLayout) item.findViewById(R.id.list_app_item_star_linear);
		holder.version_size_View = (TextView) item.findViewById(R.id.list_app_item_version_and_size);
		holder.stateView = (ProgressButton) item.findViewById(R.id.list_app_item_download_state);
		return holder;
	}
}
