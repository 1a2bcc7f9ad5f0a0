/*
 * Builds a row of clickable tab entries inside a supplied parent view. Without the type flag it
 * holds the home page's top-level tabs as AdBean items; with the flag it holds the media source
 * reservation bar as MediaSourceTab items. Construction fills the shared list, then init registers
 * for the tab-update event, hooks a one-shot sizing pass, starts a network fetch and draws
 * whatever the list already holds. Fetch callbacks replace the list and post to a handler that
 * redraws the row, and the home bar also rebuilds from its disk cache when the update event
 * arrives. Clicks log analytics and then open a detail screen, a web view, the coupon wall or the
 * page-skip helper.
 */
package com.belnevio.android.teltatro.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.AdBean;
import com.belnevio.android.teltatro.business.TabBusiness;
import com.belnevio.android.teltatro.business.TabBusiness.TabListener;
import com.belnevio.android.teltatro.common.CommonSkipPageBO;
import com.belnevio.android.teltatro.data.SaveFlowSetting;
import com.belnevio.android.teltatro.data.ServerAction;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.media.MediaOrderActivity;
import com.belnevio.android.teltatro.media.MediaSourceTab;
import com.belnevio.android.teltatro.media.MediaTabDetailActivity;
import com.belnevio.android.teltatro.net.ActionHandler;
import com.belnevio.android.teltatro.net.FetchDataHelper;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.pandaimage.RemoteImage;
import com.belnevio.android.teltatro.sessionmanage.LoginHelper;
import com.belnevio.android.teltatro.util.content.StringUtil;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.JSONUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.teltatro.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 首页一级tab布局,或者是媒体源列表布局
 * 
 */
public class TabManagerView<T> implements SystemEvent.EventListener {
	/**
	 * Every cast of T in this class follows this flag, so the list must hold MediaSourceTab items
	 * when it is true and AdBean items when it is false.
	 */
	private boolean tabType = false;// 默认为false（首页一级tab）
	private boolean mediaTag = false;
	LinearLayout mLinearLayout;
	/** 首页整体布局 */
	View mView;
	Context mContext;

	private static int act = 222;
	/**
	 * Built once when the class loads; the same string also keys the disk cache read by
	 * defaultTabList, so changing it changes which cached response is found.
	 */
	private static String url = SystemConst.BASE_URL
			+ "/softs.ashx?"
			+JSONUtil.getCommonUrlParam(act)
			+ "&iv="+8 + "&places="+43;

	/**
	 * Shared by the fetch callbacks, the handler, createView and the sizing listener; callbacks
	 * assign a new list instead of editing this one.
	 */
	List<T> mList = new ArrayList<T>();
	
	int height = 0;
	private int i = 0;

	/**
	 * @param mView
	 *            父容器布局
	 */
	public TabManagerView(Context mContext, View mView) {
		// The home-bar constructor loads the cached tabs before init, so the row can show old tabs
		// while the network request is still pending.
		this.mContext = mContext;
		this.mView = mView;
		defaultTabList();
		init();

	}

	/**
	 * 如果type为true 为媒体源管理中的预定栏
	 */
	public TabManagerView(Context mContext, View mView, boolean type) {
		// The media constructor skips the cache, so the list starts empty and createView hides the
		// row until data arrives.
		this.mContext = mContext;
		this.mView = mView;
		this.tabType = type;
		init();

	}

	protected void init() {
		// initView must run before createView, because createView uses the layout that initView
		// looks up; initData only starts an asynchronous request, so createView first draws the
		// list as it stands.
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UPDATE_TAB_VIEW, this);
		initView();
		initData();
		createView();
	}

	private void initCache() {
		// Re-reads the cached home response and redraws without a new request; this is what
		// onEvent runs for the home bar.
		defaultTabList();
		initView();
		
		createView();
	}

	private void initData() {

		if (tabType) {
			// 如果是媒体源管理中的预定栏
			FetchDataHelper.request(MediaSourceTab.getTabUrl(),
					new ActionHandler() {

						@Override
						protected void onSuccess(Object data) {

							try {
								// A response counts as valid only when Code is "0"; any other
								// code, or a null object, hides the row.
								JSONObject json = (JSONObject) data;
								if (json != null
										&& json.optString("Code").equals("0")) {
									// Hiding here does not stop processing: if the local store
									// still has entries, the handler makes the parent visible
									// again.
									if (json.optJSONArray("Result").length() == 0) {
										// tab为空时不显示tab view
										mView.setVisibility(View.GONE);
									}
									// 解析数据
									List<MediaSourceTab> temp = MediaSourceTab
											.parse(json.optJSONArray("Result"));
									// 过滤本地已经预定的
									temp = MediaSourceTab.filterLocalExist(
											temp, mContext);
									if (temp != null && temp.size() != 0) {
										if (!MediaSourceTab.insertLocalSource(
												temp, mContext))
											// 存储数据到本地失败，TAB不显示
											mView.setVisibility(View.GONE);
									}
									List<MediaSourceTab> list = MediaSourceTab
											.getLocalSource(mContext);
									if (list == null || list.size() == 0) {
										// 本地数据库无数据，TAB不显示
										mView.setVisibility(View.GONE);
									} else {
										mList = (List<T>) list;
										mHandler.sendEmptyMessage(0);
									}
								} else
									// tab
									// info未获取到
									mView.setVisibility(View.GONE);
							} catch (Exception e) {
								// Any exception while parsing, for example a missing Result array
								// failing on length(), hides the row.
								mView.setVisibility(View.GONE);
							}
						}

						@Override
						protected void onFailed(int statusCode, Throwable error) {
							// 请求数据失败，直接读取本地数据库中的数据
							mList = (List<T>) MediaSourceTab.getLocalSource(mContext);
							if (mList == null || mList.size() == 0) {
								// 本地数据库无数据，TAB不显示
								mView.setVisibility(View.GONE);
							} else {
								mHandler.sendEmptyMessage(0);
							}
						}
					});
		} else {

			TabBusiness.requestTab(url, new TabListener() {

				@Override
				public void onTabFinish(List<AdBean> adList) {
					LogUtil.d("TabBusiness", "返回");
					// A null list is ignored, so the cached tabs stay on screen when the fetch
					// gives nothing.
					if(adList!=null){
						LogUtil.d("TabBusiness", "返回数据"+adList.size());
						mList = (List<T>) adList;
						mHandler.sendEmptyMessage(0);
						
						Long currentTime = System.currentTimeMillis (); //当前时间
						// Stores the fetch time in milliseconds under this preference key, then
						// fires the update event that this class itself listens for in onEvent.
						PreferenceUtil.putLong(mContext, "MAIN_REUEST_SECOND_TAB", currentTime);
						SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_UPDATE_TAB_VIEW);
					}
				}
			});
		}
	}

	private void initView() {

		// Each call adds a new global layout listener, and each listener removes itself on its
		// first run, so sizing runs once per call, after the next layout pass.
		mLinearLayout = (LinearLayout) mView
				.findViewById(R.id.lly_entrances_bar);
		// 布局完成后按tab数量计算每个子项的宽度
		ViewTreeObserver vto2 = mView.getViewTreeObserver();  
		vto2.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				
				mView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				LogUtil.d("TabManagerView",
						"mView width="+mView.getWidth());
				LogUtil.d("TabManagerView",
						"mView height="+mView.getHeight());
				// Width and height are read only here because the parent has no measured size
				// until layout has finished.
				height = mView.getHeight();
				int w = 0;
				// With more than 5 tabs each child gets 2/9 of the width (900px gives 200px each,
				// about 4.5 visible). Otherwise the width is shared evenly among the children
				// (900px over 3 children gives 300px). With an empty list the width stays 0.
				if(mList!=null&&mList.size()>5){
					w = mView.getWidth()*2/9;
				}else if(mList!=null&&mList.size()!=0&&mLinearLayout.getChildCount()!=0){
					w = mView.getWidth()/mLinearLayout.getChildCount();
				}
				LogUtil.d("TabManagerView",
						"mView w="+w);
				for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
					LinearLayout child = (LinearLayout) mLinearLayout
							.getChildAt(i);
					LayoutParams cParam = child.getLayoutParams();
					// Every child gets the same width, including the coupon entry and the order
					// button; with a width of 0 the children collapse.
					cParam.width = w;
					cParam.height = LayoutParams.WRAP_CONTENT;
					child.setLayoutParams(cParam);
				}
			
				
				
			}
		});
	}

	private void createView() {
		// Rebuilds from scratch, so calling it again replaces the row instead of appending to it.
		mLinearLayout.removeAllViews();
		int size = mList.size();
		if (size != 0) {
			mLinearLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < size; i++) {
				mLinearLayout.addView(createTextView(mList.get(i)));
				// 首页tab的第三项之后插入优惠墙入口
				if(i==2&&!tabType)
					mLinearLayout.addView(createTextViewForQbon());
			}
			if (tabType) {
				// The order button is added at index 0 after the loop, so it sits before every
				// media tab.
				mLinearLayout.addView(createMediaOrderButton(), 0);
			}
		} else {
			mLinearLayout.setVisibility(View.GONE);
		}
	}
	

	/**
	 * 创建优惠墙入口
	 */
	private LinearLayout createTextViewForQbon() {
		LinearLayout tLayout = (LinearLayout) View.inflate(mContext,
				R.layout.tab_text_view, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		params.gravity = Gravity.CENTER_VERTICAL;
		tLayout.setLayoutParams(params);
		TextView tv = (TextView) tLayout.findViewById(R.id.tab_text);
		ImageView iv = (ImageView) tLayout.findViewById(R.id.icon);
		tv.setTextColor(Color.BLACK);
		tv.setText(R.string.home_main_title_qbon);
		// The save-flow setting chooses between the two coupon icons.
		if (SaveFlowSetting.needSaveFlow()) {
			iv.setImageResource(R.drawable.home_special_qbon);
		} else {
			iv.setImageResource(R.drawable.home_main_qbon);
		}
		tLayout.setOnClickListener(QbonClickListener);
		return tLayout;
	}

	/**
	 * 创建媒体源预定按钮
	 */
	private LinearLayout createMediaOrderButton() {
		LinearLayout tLayout = (LinearLayout) View.inflate(mContext,
				R.layout.tab_text_view_lite, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		params.gravity = Gravity.CENTER_VERTICAL;
		tLayout.setLayoutParams(params);
		TextView tv = (TextView) tLayout.findViewById(R.id.tab_text);
		tv.setTextColor(Color.BLACK);
		tLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((Activity) mContext).startActivityForResult(new Intent(
						mContext, MediaOrderActivity.class), 0);
			}
		});
		return tLayout;
	}

	/**
	 * 创建tab布局，tab来自于首页推荐也可能来自于媒体源管理中的预定列表
	 */

	public LinearLayout createTextView(T tab) {
		LinearLayout tLayout = (LinearLayout) View.inflate(mContext,
				R.layout.tab_text_view, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		params.gravity = Gravity.CENTER_VERTICAL;
		tLayout.setLayoutParams(params);
		TextView tv = (TextView) tLayout.findViewById(R.id.tab_text);
		ImageView iv = (ImageView) tLayout.findViewById(R.id.icon);
		tv.setTextColor(Color.BLACK);

		int id = R.drawable.home_icon_default;
		// The media branch casts without a null check; a null home tab instead produces a default
		// entry with no text, no image and no click handler.
		if (tabType) {
			final MediaSourceTab mediaTab = (MediaSourceTab) tab;
			tv.setText(mediaTab.title);
			tLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 统计
					NdWrapAnalytics.onEvent(mContext,
							180003,
							mediaTab.sourceId);
					Intent intent = new Intent(mContext,
							MediaTabDetailActivity.class);
					intent.putExtra("tabName", mediaTab.title);
					intent.putExtra("tabId", mediaTab.sourceId);
					intent.putExtra("detailUrl", mediaTab.url);
					mContext.startActivity(intent);

				}
			});
			// The target URL is stored as the view tag because the shared click listeners read it
			// back with getTag.
			tLayout.setTag(mediaTab.url);

			loadImage(mediaTab.icon, iv, R.drawable.home_icon_default);
		} else if (tab != null) {
			// 首页推荐tab
			final AdBean abBean = (AdBean) tab;
			tv.setText(abBean.desc);
			tLayout.setTag(abBean.targetUrl);
			loadImage(abBean.logoUrl, iv, id);
			// A logo URL containing "type=gifts" sends the click to the gift web view; every other
			// logo, or no logo, goes to the page-skip listener.
			if (abBean.logoUrl == null || !abBean.logoUrl.contains("type=gifts")) {
				tLayout.setOnClickListener(listener);
			} else {
				tLayout.setOnClickListener(giftListener);
			}
		}

		return tLayout;
	}

	private void loadImage(String iconUrl, ImageView iv, int defaultImg) {
		// A null or empty URL shows the default image directly; otherwise the default image serves
		// as the placeholder for the remote load.
		if (!StringUtil.isNullOrEmpty(iconUrl)) {
			RemoteImage r = RemoteImage.getRemoteImage(iconUrl);
			r.setRoundCorner(false);
			PandaImageHelper.load(iv, r, defaultImg);
		} else {
			iv.setImageResource(defaultImg);
		}

	}

	/**
	 * Created with no Looper argument, so it handles messages on the thread that built this view.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// The message content is ignored: any message shows the parent, re-runs sizing and
			// rebuilds the row.
			super.handleMessage(msg);
			LogUtil.d("TabBusiness", "返回数据修改UI");
				mView.setVisibility(View.VISIBLE);
				initView();
				createView();
		}
		
	};
	
	// 优惠墙入口的点击监听器
	OnClickListener QbonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Any exception from the coupon wall is printed and swallowed, so a failed open does
			// nothing visible.
			try {
				NdWrapAnalytics.onEvent(mContext,
						200009);
				//统计
				LogUtil.d("UserAction", "点击了推荐-编辑精选-第四个位置-优惠墙");
				QbonHelper qb = QbonHelper.getInstance();
				qb.openQbon(mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	
	OnClickListener giftListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			NdWrapAnalytics.onEvent(mContext,
					200008);
			LogUtil.d("UserAction", "点击了推荐-编辑精选-第三个位置-礼物发送");
			// Reads the tag set in createTextView and opens it in a web view through LoginHelper.
			String url = (String) v.getTag();
			LoginHelper lh = new LoginHelper(mContext);
			lh.enterWebView(url);

		}
	};

	// 首页推荐标识的监听器（跳转到对应的界面）
	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.i("Detail", "TabManager");
			// Logs analytics for the target first, then hands the same URL to the page-skip
			// helper.
			String url = (String) v.getTag();
			userActionIcon(url);
			LogUtil.d("TabManagerView", "OnClickListener url=" + url);
			CommonSkipPageBO bo = new CommonSkipPageBO(mContext);
			bo.startSkipByAct(url);
		}
	};

	/**
	 * 读取缓存
	 */
	public void defaultTabList() {
		// Cleared first, so a missing cache file or a parse error leaves the list empty instead of
		// keeping old tabs.
		mList.clear();
		try {
			String tabStr = JSONUtil.getContentFromFile(
					JSONUtil.getCacheHttpPath(url), null);
			if (tabStr != null) {
				LogUtil.d("TabManagerView", "tabStr---="+tabStr);
				mList= (List<T>) TabBusiness.parseJSON(new JSONObject(tabStr));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 在本地数据库的媒体源数据发生变化后通知界面
	 */
	public void noifyDataChanged() {
		// Only the media bar reacts; it re-reads the local store and redraws without a network
		// request.
		if (tabType) {
			this.mList = (List<T>) MediaSourceTab.getLocalSource(mContext);
			initView();
			createView();
		}
	}

	@Override
	public void onEvent(int type, Intent mIntent) {
		// The event tells of the home bar's cached tabs; a media source bar keeps its own list.
		if (type == SystemEventConst.EVENT_TYPE_UPDATE_TAB_VIEW && !tabType) {
			initCache();
		}
	}
	
	/**跳转之后的统计*/
	private void userActionIcon(String url){
		if (!TextUtils.isEmpty(url)) {
			UrlParse parse = new UrlParse(url);
			int act;
			// Uses the action parsed from the URL, falling back to the secondary action when that
			// action is -1; action codes not listed below log nothing.
			if (ServerAction.getActionFromUrl(parse) == -1) {
				act = ServerAction.getSActFromUrl(parse);
			} else {
				act = ServerAction.getActionFromUrl(parse);
			}
			switch (act) {
			case 102://4G专区
				NdWrapAnalytics.onEvent(mContext, 200010);
				LogUtil.d("UserAction","点击了推荐-编辑精选-第五个位置-4G专区");
				break;
			case 140://猜你喜欢
				NdWrapAnalytics.onEvent(mContext, 200011);
				LogUtil.d("UserAction","点击了推荐-编辑精选-第六个位置-猜你喜欢");
				break;
			case 150://装机必备
				NdWrapAnalytics.onEvent(mContext, 200006);
				LogUtil.d("UserAction","点击了推荐-编辑精选-第一个位置-装机必备");
				break;
			case 226://friDay购物
				NdWrapAnalytics.onEvent(mContext, 200012);
				LogUtil.d("UserAction","推荐-编辑精选-第七个位置-friDay购物");
				break;
			case 227://游戏
				NdWrapAnalytics.onEvent(mContext, 200007);
				LogUtil.d("UserAction","点击了推荐-编辑精选-第二个位置-游戏");
				break;
			default:
				break;
			}
		}
	}
}
