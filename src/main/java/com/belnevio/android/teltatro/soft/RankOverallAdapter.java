/*
 * Feeds a ranked app list into a ListView, moving the first three loaded items into a separate
 * header view and numbering the remaining rows after them. When caching is on, doRequest first
 * loads the locally stored response and then requests the network in every case. The network
 * result clears the cached rows, rebuilds the header and writes its raw text back to the cache
 * file. Each row's ProgressButton gets its label and click action from AppStateBusiness. Install,
 * uninstall and app-change events redraw the list when they name a listed package or cover several
 * packages.
 */
package com.belnevio.android.teltatro.soft;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.business.AppTypeBusiness;
import com.belnevio.android.teltatro.common.DataResult;
import com.belnevio.android.teltatro.common.absListViewAdapter.AbsAppListViewAdapter;
import com.belnevio.android.teltatro.common.util.UiHelper;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.detail.DetailActivity;
import com.belnevio.android.teltatro.download.AppStateBusiness;
import com.belnevio.android.teltatro.net.FetchDataHelper;
import com.belnevio.android.teltatro.net.FetchListHandle;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.util.content.StringUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.JSONUtil;
import com.belnevio.android.teltatro.widget.ProgressButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RankOverallAdapter extends AbsAppListViewAdapter<RankOverallAdapter.ViewHolder>
                        implements  SystemEvent.EventListener{
	// 是否已经拉取缓存数据
	private boolean fetchedCacheData = false;
	
	/**
	 * True once three items sit in the header; setViewContent then starts row numbers at 4 instead
	 * of 1.
	 */
	private boolean haveHead = false;
	
	/**
	 * Forces initHead on the next successful load even when a header already exists; set by
	 * doRefreshRequest and when network data replaces cached data.
	 */
	private boolean updateHead = false;
	
	/**
	 * Current header wrapper; its listeners are cleared before a new one replaces it.
	 */
	private RankHeadView head = null;

	/**
	 * The three items shown in the header; initHead removes them from mBeanList, so the body never
	 * repeats them.
	 */
	private List<AppBean> headList = new ArrayList<AppBean>();
	
    /**
     * View references looked up once per row in initHolder and reused when the row is rebound.
     */
    public class ViewHolder{
        public TextView sort_tv;
        public ImageView app_icon_iv;
        public TextView app_name_tv;
        public TextView soft_category;
        public TextView developer_tv;
        public ProgressButton stateView;
        public ImageView appType;
    }
    /**
     * 是否显示数字标识
     */
    protected boolean isShowRank = false;

    /**
     * URL of the last doRequest call, used for the network request after the cache load and as the
     * key for the cache file path.
     */
    private String mUrl;
		
	public RankOverallAdapter(Context context, ListView listView, String url){
		super(context, listView, url);
		// 给adapter添加监听器
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_INSTALL, this);
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UNINSTALL, this);
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, this);
		// Upgrade events are registered too, but onEvent only redraws for the other three types.
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UPGRADE, this);
	}
	/**
	 * 初始化headView
	 */
	public void initCommonView(){
		super.initCommonView();
		// Empty container that initHead later fills with the ranking header.
		headView = new LinearLayout(mContext);
	}
	private void initHead() {
		// Refills headList only when more than three items are loaded. For example, with 20 items
		// the header gets items 0 to 2 and the body keeps 17; with three or fewer, headList keeps
		// its previous contents.
		if (mBeanList != null && mBeanList.size() > 3) {
			headList.clear();
			headList.add(mBeanList.get(0));
			headList.add(mBeanList.get(1));
			headList.add(mBeanList.get(2));
			// Index 0 is removed three times because each removal shifts the next item down to
			// index 0.
			mBeanList.remove(0);
			mBeanList.remove(0);
			mBeanList.remove(0);
		}
		// The header is built only when exactly three items are available; otherwise haveHead is
		// false and rows are numbered from 1.
		if (headList != null && headList.size() == 3) {
			if (head != null) {
				head.clearListeners();
			}
			head = new RankHeadView(mContext, headList, headView);
			headView.removeAllViews();
			headView.addView(head.getRankHeadView());
			haveHead = true;
		} else {
			haveHead = false;
		}
	}
	@Override
	protected void onDataItemClick(View view, int position) {
		AppBean app = mBeanList.get(position);
		String url = app.detailUrl;
		Intent intent = new Intent(mContext, DetailActivity.class);
		intent.putExtra("URL", url);
		mContext.startActivity(intent);
	}
	
	/**
	 * Loads the list from the network; failures go to notifyRequestError, and a successful load
	 * appends the items and builds the header if needed.
	 */
	private void doRequestNet(String url) {
		FetchDataHelper.request(url, new FetchListHandle<AppBean>() {
			@Override
			public void onError(int code, String error) {
				notifyRequestError();
			}

			@Override
			public void sendSuccessMessage(Object data) {
				super.sendSuccessMessage(data);
				// Clearing the flag means only the first network response is written to the cache
				// file, and later doRequest calls skip the local load.
				if (cacheHttpData) {
					cacheHttpData = false;
					// The raw response is expected to be a String; it is stored under the path
					// derived from mUrl, which doRequestLocal reads next time.
					String content = (String) data;
					if (!TextUtils.isEmpty(content)) {
						try {
							JSONUtil.jsonObjectToFile(content,
									JSONUtil.getCacheHttpPath(mUrl), null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			public void onSuccessed(DataResult<AppBean> result) {
			    // If the list currently holds cached items, they are dropped so the fresh result
			    // replaces them, and updateHead makes initHead rebuild the header from the new
			    // data.
			    if (fetchedCacheData) {
			        LogUtil.d(tag, "清除数据");
	                mBeanList.clear();
	                fetchedCacheData = false;
	                updateHead = true;
	            }
				appendData(result.list, result.last, result.index);
				// 初始化头部
				if (!haveHead || updateHead) {
					updateHead = false;
					initHead();
				}
			}

			@Override
			public AppBean parseItem(JSONObject jsonObject) throws JSONException {
				AppBean bean = new AppBean();
				bean.initDataFromJson(jsonObject);
				return bean;
			}
		});
	}
	
	/**
	 * Reads the cached response first. On error it falls back to the network; on success it shows
	 * the cached list and then still refreshes from the network.
	 */
	private void doRequestLocal(String url) {
		FetchDataHelper.requestLocalData(url, new FetchListHandle<AppBean>() {
			@Override
			public void onError(int code, String error) {
				doRequestNet(mUrl);
			}

			public void onSuccessed(DataResult<AppBean> result) {
                // Marks these rows as cached so the following network success clears them.
                fetchedCacheData = true;
                appendData(result.list, result.last, result.index);
				// 初始化头部
				if (!haveHead || updateHead) {
					updateHead = false;
					initHead();
				}
				doRequestNet(mUrl);
			}

            @Override
            public AppBean parseItem(JSONObject jsonObject) throws JSONException {
                AppBean bean = new AppBean();
                bean.initDataFromJson(jsonObject);
                return bean;
            }
		});
	}

	@Override
	protected void doRequest(String url) {
		// Kept for the callbacks, which request mUrl again and write the cache for it.
		mUrl = url;
		// With caching on, the cached copy is shown before the network request; otherwise the
		// request goes straight to the network.
		if (cacheHttpData) {
			doRequestLocal(url);
		} else {
			doRequestNet(url);
		}
	}
	@Override
	protected void setViewContent(ViewHolder viewHolder, AppBean bean, int position){
		final AppBean info = getItem(position);
		if(info != null){
			// Rank label: with a header, position 0 shows "4", because ranks 1 to 3 are in the
			// header; without one it shows "1".
			viewHolder.sort_tv.setText((haveHead ? (position + 4) : (position + 1)) + "");
			PandaImageHelper.load(viewHolder.app_icon_iv, info.logo, R.drawable.common_logo);
			viewHolder.app_name_tv.setText(info.name);
			viewHolder.stateView.setBackgroundResource(R.drawable.btn_bg_white);
			viewHolder.developer_tv.setText(info.author);
			// Shows the size alone when there is no category, otherwise "category | size".
			if(StringUtil.isNullOrEmpty(info.cateName)){
				viewHolder.soft_category.setText(info.size);
			}else{
				viewHolder.soft_category.setText(info.cateName + " | " + info.size);
			}
			// Final copy so the click listener acts on this row's button.
			final ProgressButton tempStateView = viewHolder.stateView;
			viewHolder.stateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppStateBusiness.excuteFunction(mContext, info,tempStateView);
                }
            });
			if(info.speciesType == 2){// 网站
                viewHolder.appType.setVisibility(View.VISIBLE);
                viewHolder.appType.setBackgroundResource(R.drawable.bg_btn_web);
                viewHolder.stateView.setBackgroundResource(R.drawable.btn_bg_green);
            }else{// 应用
                AppTypeBusiness.showType(viewHolder.appType, info.appType);// 设置应用类型
                viewHolder.stateView.setBackgroundResource(R.drawable.btn_bg_white);
            }
			// The button is reset, then its label is set from the item's current state, so a
			// recycled row shows this item's state.
			viewHolder.stateView.resetButton();
			AppStateBusiness.setBtnText(mContext, info, viewHolder.stateView);//设置按钮状态
			viewHolder.stateView.setTag(info.resId);// 添加标签
		}
	}
	
	// ========================滑动空闲时设置item内容===============
	@Override
	protected void setOnScrollIdleView(ViewHolder holder, AppBean bean, int position){
		final AppBean info = bean;
		final ProgressButton pb = holder.stateView;
		PandaImageHelper.load(holder.app_icon_iv, bean.logo, R.drawable.common_logo);
		holder.stateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppStateBusiness.excuteFunction(mContext, info,pb);
			}
		});
		holder.stateView.setTag(bean.resId);
		AppStateBusiness.setBtnText(mContext, bean, holder.stateView);
	}

    @Override
    protected void setOnScrollViewContent(ViewHolder holder, AppBean bean, int position) {
        holder.stateView.setTag(bean.resId);
        PandaImageHelper.load(holder.app_icon_iv, bean.logo, R.drawable.common_logo, true, false);
        AppStateBusiness.setBtnTextFromCache(mContext, bean, holder.stateView);
    }
	
	@Override
	protected View createItem() {
		// The row layout is inflated without a parent; the base adapter calls initHolder on it.
		return View.inflate(mContext, R.layout.mainlist_soft_item, null);
	}

	@Override
	protected void doRefreshRequest() {
		// Set before the superclass reloads, so the refreshed data rebuilds the header.
		updateHead = true;
		super.doRefreshRequest();
	}

	@Override
    protected ViewHolder initHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        
        viewHolder.sort_tv = (TextView)convertView.findViewById(R.id.sort_tv);
        
        viewHolder.app_icon_iv = (ImageView)convertView.findViewById(R.id.iv_icon);
        viewHolder.app_name_tv = (TextView)convertView.findViewById(R.id.title);
        viewHolder.soft_category = (TextView)convertView.findViewById(2131231685);
        viewHolder.developer_tv = (TextView)convertView.findViewById(R.id.tv_developer);
        viewHolder.stateView = (ProgressButton)convertView.findViewById(R.id.tv_state);
        viewHolder.appType = (ImageView)convertView.findViewById(R.id.iv_app_type);
        UiHelper.updateAppProgress(mListView);
        return viewHolder;
    }
	
	@Override
	public void onEvent(int eventType, Intent data) {
		// Reads the package name from the event extras; app-change events may also carry a
		// "multiple" flag.
		String pkName = null;
		boolean isMultiple = false;
		if (data != null) {
			if (eventType == SystemEventConst.EVENT_TYPE_INSTALL) {
				pkName = data.getStringExtra("packageName");
			} else if (eventType == SystemEventConst.EVENT_TYPE_UNINSTALL) {
				pkName = data.getStringExtra("packageName");
		    } else if (eventType == SystemEventConst.EVENT_TYPE_APP_CHANGE) {
		        isMultiple = data.getBooleanExtra("multiple", false);
		        pkName = data.getStringExtra("packageName");
		    }
		}
		
		if (eventType == SystemEventConst.EVENT_TYPE_INSTALL ||
		    eventType == SystemEventConst.EVENT_TYPE_UNINSTALL ||
		    eventType == SystemEventConst.EVENT_TYPE_APP_CHANGE) {
		    // For a single package, the list is redrawn once, on the first item whose identifier
		    // matches; a null package name never matches.
		    if (!isMultiple) {
		        for (AppBean bean : mBeanList) {
	                if (pkName != null && pkName.equals(bean.identifier)) {
	                    notifyDataSetChanged();
	                    break;
	                }
	            }
		    } else {
		        // An event covering several packages redraws the list without checking which apps
		        // it names.
		        notifyDataSetChanged();
		    }
		}
	}

}
