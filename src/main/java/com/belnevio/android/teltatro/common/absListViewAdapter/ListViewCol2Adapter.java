/*
 * Shows app entries in a list whose items have two halves, binding each position to the left half
 * when even and the right half when odd. doRequest starts loading: with caching on it first reads
 * a local copy of the URL's data, appends it, then asks the network. The network result replaces
 * any cached rows, and the first successful response text is written to a cache file, after which
 * caching is turned off. Install, uninstall and app-change events refresh the rows so download
 * buttons show current states. Binding is split into a light pass while scrolling and a full pass
 * with click listeners when idle.
 */
package com.belnevio.android.teltatro.common.absListViewAdapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.business.AppFilterBusiness;
import com.belnevio.android.teltatro.business.AppTypeBusiness;
import com.belnevio.android.teltatro.business.FocusActDataBrowsStats;
import com.belnevio.android.teltatro.common.DataResult;
import com.belnevio.android.teltatro.common.util.ListViewUtility;
import com.belnevio.android.teltatro.common.util.UiHelper;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.detail.DetailActivity;
import com.belnevio.android.teltatro.download.AppStateBusiness;
import com.belnevio.android.teltatro.focus.FocusActivity;
import com.belnevio.android.teltatro.net.FetchDataHelper;
import com.belnevio.android.teltatro.net.FetchListHandle;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.pandaimage.RemoteImage;
import com.belnevio.android.teltatro.util.content.SoftUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.JSONUtil;
import com.belnevio.android.teltatro.widget.ProgressButton;
import com.teltatro.sdk.R;

import java.text.MessageFormat;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表带表格的adapter
 * 
 */
public class ListViewCol2Adapter extends AbsListView2Adapter<AppBean, ListViewCol2Adapter.ViewHolder> implements
		SystemEvent.EventListener {

	/** 带表格显示的样式 */
	protected int style = 0;

	/** 是否已经获取到缓存数据 */
	private boolean fetchedCacheData = false;

	/** 上一次刷新的缓存key */
	private String preRequestCacheKey = null;

	/** 表格显示样式文字 */
	private String numberString = "%1$s";
	/** 取列表推荐数据时记录总条数 */
	private  int nFocusItemCount = 0;

	/**
	 * Set to the first visible position of the list held by ListViewUtility.adapterFocus each time
	 * a filtered network page is counted.
	 */
	private  int nEyeLookItemCount = 0;

	/**
	 * 点击下载按钮
	 */
	private static boolean isClickDownLoadView = false;

	/** 是否显示排名 */
	protected boolean isShowRank = false;

	/**
	 * 构造器
	 * 
	 * @param context
	 * @param requestUrl
	 */
	public ListViewCol2Adapter(Context context, ListView listView, String requestUrl, int style) {
		super(context, listView,requestUrl);
		// 这里注册监听是，改变下载状态
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_INSTALL, this);
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UNINSTALL, this);
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, this);
		// The listeners are registered before style is read, so events can arrive as soon as
		// construction ends, whatever the style.
		this.style = style;
		if (this.style == 1) {

			// With style 1, formatSize formats bean.number through this resource pattern instead
			// of showing bean.size.
			numberString = mContext.getString(R.string.ranking_order);
		}
		// 轮询刷新
		UiHelper.updateAppProgress(listView);
	}

	/**
	 * 是否显示排名
	 * 
	 * @param isShowRank
	 */
	public void setShowRank(boolean isShowRank) {
		this.isShowRank = isShowRank;
	}

	/**
	 * 是否点击过下载按钮，点击过返回2，否则返回0
	 * 
	 * @return
	 */
	public static int getClickDownLoadViewSign() {
		// The flag is static, so it is shared by every instance. It is set by onDataItemClick,
		// which runs on a row click, not on a download button press, and is cleared only through
		// setClickDownLoadViewStatus.
		int num = 0;
		if (isClickDownLoadView) {
			num = 2;
		}
		return num;
	}
	
	public static void setClickDownLoadViewStatus(boolean isClickDownLoadView){
		// Writes the static flag, so the change is seen by every adapter instance.
		ListViewCol2Adapter.isClickDownLoadView=isClickDownLoadView;
	}

	@Override
	protected void onDataItemClick(View convertView, int position) {
		// The position indexes mBeanList directly, so it must be a valid data index. The detail
		// URL is passed under the extra key "URL".
		AppBean bean = mBeanList.get(position);
		String detailUrl = bean.detailUrl;

		Intent intent = new Intent(mContext, DetailActivity.class);
		intent.putExtra("URL", detailUrl);
		mContext.startActivity(intent);

		// 点击时isClickDownLoadView置为true
		isClickDownLoadView = true;
	}

	/**
	 * 获取本地数据
	 * 
	 * @param url
	 */
	public void getDataFromCache(final String url) {
		LogUtil.d(tag, "本地数据请求");
		if (!TextUtils.isEmpty(url)) {
			// The key is the URL's hash as text. If it matches the previous call's key, the cache
			// read is skipped and only the network is asked. Refreshing the same URL twice
			// therefore reads the cache once, then goes to the network both times.
			String keyString = String.valueOf(url.hashCode());
			if (preRequestCacheKey != null && preRequestCacheKey.equals(keyString)) {
				// 上一次已经获取过缓存
				getDataFromNet(url);
			} else {
				// The key is stored before the local read completes, so a repeat call for the same
				// URL made while the read is pending goes straight to the network.
				preRequestCacheKey = keyString;
				FetchDataHelper.requestLocalData(url, new FetchListHandle<AppBean>() {
					/**
					 * 解析返回的JSON对象
					 * 
					 * @param jsonObject
					 * @return
					 * @throws JSONException
					 */
					@Override
					public AppBean parseItem(JSONObject jsonObject) throws JSONException {
						AppBean bean = new AppBean();
						bean.initDataFromJson(jsonObject);
						return bean;
					}

					/**
					 * 解析成功后的回调方法
					 * 
					 * @param result
					 */
					@Override
					public void onSuccessed(DataResult<AppBean> result) {
						// When result is null, nothing is appended and no network request follows,
						// so loading stops there.
						LogUtil.d(tag, "获取到数据");
						// 获取缓存数据
						if (result != null) {
							// This flag makes the network callback clear these cached rows before
							// appending fresh ones, so the two sets are not shown together.
							fetchedCacheData = true;
							if (isFilter) {
								AppFilterBusiness.filterInstalledAppBean(mContext, result.list);
							}
							// 把数据添加到列表中
							appendData(result.list, result.last, result.index);
							// 获取缓存完毕，继续向服务器请求数据
							getDataFromNet(url);
						}
					}

					@Override
					public void onError(int codeform, String message) {
						// A failed local read, such as no cache file yet, still leads to a network
						// load. No error is reported to the list.
						LogUtil.d(tag, "获取本地数据失败");
						// 获取缓存失败，直接向服务器请求数据
						getDataFromNet(url);
					};
				});
			}
		}
	}

	/**
	 * 请求数据
	 * 
	 * @param requestUrl 请求的页面路径
	 */
	@Override
	protected void doRequest(String requestUrl) {
		// cacheHttpData is cleared once the first network response has been written to the cache,
		// so later requests go straight to the network.
		if (cacheHttpData) {
			getDataFromCache(requestUrl);
		} else {
			getDataFromNet(requestUrl);
		}
	};
	
	/**
	 * 从网络获取数据
	 * 
	 * @param url
	 */
	private void getDataFromNet(final String url) {
		FetchDataHelper.request(url, new FetchListHandle<AppBean>() {
			/**
			 * 解析返回的JSON对象
			 * 
			 * @param jsonObject
			 * @return
			 * @throws JSONException
			 */
			@Override
			public AppBean parseItem(JSONObject jsonObject) throws JSONException {
				AppBean bean = new AppBean();
				bean.initDataFromJson(jsonObject);
				return bean;
			}

			/**
			 * 解析成功后的回调方法
			 * 
			 * @param result
			 */
			@Override
			public void onSuccessed(DataResult<AppBean> result) {
				// The result is dropped when mBeanList is null.
				if (result != null && mBeanList != null) {
					// 发送请求数据并成功时记录数据总条数
					if (isFilter) {
						// Filtering and page counting happen only in isFilter mode. The count
						// covers the list after filtering.
						AppFilterBusiness.filterInstalledAppBean(mContext, result.list);
						// 取列表推荐数据时记录总条数
						setFocusActityBrowsActionViewCount(result);
					}
					// 获取到服务器数据时，清除掉缓存数据
					if (fetchedCacheData) {
						LogUtil.d(tag, "清除数据");
						// Clearing comes before appending, and the flag is reset so later pages
						// append normally. For example, 20 cached rows followed by a 20-item first
						// page leave 20 rows, not 40.
						mBeanList.clear();
						fetchedCacheData = false;
					}
					// 把数据添加到列表中
					appendData(result.list, result.last, result.index);
				}
			}

			@Override
			public void onError(int codeform, String message) {
				// A network failure is passed to the base class through notifyRequestError; the
				// cache path is not retried.
				notifyRequestError(message);
			};

			@Override
			public void sendSuccessMessage(Object response) {
				// The super call runs first so the normal parse and onSuccessed flow happens
				// before the raw text is cached.
				super.sendSuccessMessage(response);
				// 缓存数据，下次直接从本地读取
				if (cacheHttpData) {
					// The flag is cleared before the write, so only one response is ever written
					// per enabling, even if the write below fails.
					cacheHttpData = false;
					String responseText = (String) response;
					if (!TextUtils.isEmpty(responseText)) {
						try {
							String cachePath = JSONUtil.getCacheHttpPath(url);
							// Write failures are caught and printed only, so the list still shows
							// the data already appended.
							JSONUtil.jsonObjectToFile(responseText, cachePath, null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
		});
	}
	
	/**
	 * 取列表推荐数据时记录总条数
	 * 
	 * @param result
	 */
	private void setFocusActityBrowsActionViewCount(DataResult<AppBean> result) {
		//取列表推荐数据时记录总条数
		if (result != null && result.list != null ) {
			// Counting happens only while ListViewUtility.adapterFocus is set. The total grows by
			// each page's size: pages of 20 and 15 items pass 35 to FocusActDataBrowsStats.
			if (ListViewUtility.adapterFocus != null) {
				nFocusItemCount += result.list.size();
				nEyeLookItemCount = ListViewUtility.getFirstVisiblePosition(ListViewUtility.adapterFocus.mListView);
				FocusActDataBrowsStats.setFocusActityBrowsViewTotalCount(nFocusItemCount);
			}
		}
	}

	/**
	 * 为滚动时列表的布局设置内容
	 * 
	 * @param holder
	 * @param bean
	 */
	void setOnScrollViewContent(SingleViewHolder holder, AppBean bean, int position) {
		// The light pass used while the list scrolls. The icon load gets extra flags, the button
		// is reset, and its text comes from cached state. No click listeners are attached here.
		if (bean != null) {
			PandaImageHelper.load(holder.iconView, RemoteImage.getListIcon(bean.logo), R.drawable.img_default_icon, true, false);
			holder.stateView.resetButton();
			AppStateBusiness.setBtnTextFromCache(mContext, bean, holder.stateView);
		}
	}

	/**
	 * 为空闲时的列表设置内容，且按钮可以操作
	 * 
	 * @param holder
	 * @param bean
	 */
	void setOnScroollIdleView(SingleViewHolder holder, final AppBean bean, final int position) {
		if (bean != null) {
			// The full pass used when scrolling stops. The button text comes from
			// AppStateBusiness.setBtnText, and listeners are attached that capture this bean and
			// position.
			PandaImageHelper.load(holder.iconView,RemoteImage.getListIcon(bean.logo), R.drawable.img_default_icon);
			AppStateBusiness.setBtnText(mContext, bean, holder.stateView);
			// 给按钮设置点击事件
			holder.stateView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The analytics event is sent before the app action runs. notifyDataSetChanged
					// then redraws the rows so button states follow the action.
					userActionReCommendTOP10Download(position);
					AppStateBusiness.excuteFunction(mContext, bean, null);
					notifyDataSetChanged();
				}
			});
			// 给没列表添加点击事件
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The analytics event is sent first, then the same path as a row click, which
					// also sets the static click flag.
					userActionReCommendTOP10Click(position);
					onDataItemClick(v, position);
				}
			});
		}
	}
	/**
	 * 统计推荐页前十应用的点击
	 * 
	 * @param i 应用在列表中的位置
	 */
	private void userActionReCommendTOP10Click(int i) {
		// Events are sent only while FocusActivity reports its state as true and the current
		// activity name equals this exact string. Positions 0 to 9 each map to their own event id,
		// for example position 3 sends 200016. Any other position sends nothing.
		if (FocusActivity.getFocusActState() && SoftUtil.getActivityName().equals("com.belnevio.android.teltatro.main.MainActivity")) {
			switch (i) {
			case 0:
				NdWrapAnalytics.onEvent(mContext, 200013);//推荐-编辑精选-前十应用-应用点击1
				LogUtil.d("UserAction","点击了推荐-编辑精选-前十应用-应用点击1");
				break;
			case 1:
				NdWrapAnalytics.onEvent(mContext, 200014);//推荐-编辑精选-前十应用-应用点击2
				LogUtil.d("UserAction","点击了推荐-编辑精选-前十应用-应用点击2");
				break;
			case 2:
				NdWrapAnalytics.onEvent(mContext, 200015);//推荐-编辑精选-前十应用-应用点击3
				LogUtil.d("UserAction","点击了推荐-编辑精选-前十应用-应用点击3");
				break;
			case 3:
				NdWrapAnalytics.onEvent(mContext, 200016);//推荐-编辑精选-前十应用-应用点击4
				LogUtil.d("UserAction","点击了推荐-编辑精选-前十应用-应用点击4");
				break;
			case 4:
				NdWrapAnalytics.onEvent(mContext, 200017);//推荐-编辑精选-前十应用-应用点击5
				LogUtil.d("UserAction","点击了推荐-编辑精选-前十应用-应用点击5");
				break;
			case 5:
				NdWrapAnalytics.onEvent(mContext, 200018);//推荐-编辑精选-前十应用-应用点击6
				LogUtil.d("UserAction","点击了推荐-编辑精选-前十应用-应用点击6");
				break;
			case 6:
				NdWrapAnalytics.onEvent(mContext, 200019);//推荐-编辑精选-前十应用-应用点击7
				LogUtil.d("UserAction","点击了推荐-编辑精选-前十应用-应用点击7");
				break;
			case 7:
				NdWrapAnalytics.onEvent(mContext, 200020);//推荐-编辑精选-前十应用-应用点击8
				LogUtil.d("UserAction","点击了推荐-编辑精选-前十应用-应用点击8");
				break;
			case 8:
				NdWrapAnalytics.onEvent(mContext, 200021);//推荐-编辑精选-前十应用-应用点击9
				LogUtil.d("UserAction","点击了推荐-编辑精选-前十应用-应用点击9");
				break;
			case 9:
				NdWrapAnalytics.onEvent(mContext, 200022);//推荐-编辑精选-前十应用-应用点击10
				LogUtil.d("UserAction","点击了推荐-编辑精选-前十应用-应用点击10");
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 统计推荐页前十应用的下载
	 * 
	 * @param i 应用在列表中的位置
	 */
	private void userActionReCommendTOP10Download(int i) {
		// Follows the same gate as the click counter. Positions 0 to 9 map to ids 200023 to
		// 200032, for example position 0 sends 200023. Any other position sends nothing.
		if (FocusActivity.getFocusActState() && SoftUtil.getActivityName().equals("com.belnevio.android.teltatro.main.MainActivity")) {
			switch (i) {
			case 0:
				NdWrapAnalytics.onEvent(mContext, 200023);//推荐-编辑精选-前十应用-应用下载1
				LogUtil.d("UserAction","点击了推荐-编辑精选-前十应用-应用下载1");
				break;
			case 1:
				NdWrapAnalytics.onEvent(mContext, 200024);//推荐-编辑精选-前十应用-应用下载2
				LogUtil.d("UserAction","下载了推荐-编辑精选-前十应用-应用下载2");
				break;
			case 2:
				NdWrapAnalytics.onEvent(mContext, 200025);//推荐-编辑精选-前十应用-应用下载3
				LogUtil.d("UserAction","下载了推荐-编辑精选-前十应用-应用下载3");
				break;
			case 3:
				NdWrapAnalytics.onEvent(mContext, 200026);//推荐-编辑精选-前十应用-应用下载4
				LogUtil.d("UserAction","下载了推荐-编辑精选-前十应用-应用下载4");
				break;
			case 4:
				NdWrapAnalytics.onEvent(mContext, 200027);//推荐-编辑精选-前十应用-应用下载5
				LogUtil.d("UserAction","下载了推荐-编辑精选-前十应用-应用下载5");
				break;
			case 5:
				NdWrapAnalytics.onEvent(mContext, 200028);//推荐-编辑精选-前十应用-应用下载6
				LogUtil.d("UserAction","下载了推荐-编辑精选-前十应用-应用下载6");
				break;
			case 6:
				NdWrapAnalytics.onEvent(mContext, 200029);//推荐-编辑精选-前十应用-应用下载7
				LogUtil.d("UserAction","下载了推荐-编辑精选-前十应用-应用下载7");
				break;
			case 7:
				NdWrapAnalytics.onEvent(mContext, 200030);//推荐-编辑精选-前十应用-应用下载8
				LogUtil.d("UserAction","下载了推荐-编辑精选-前十应用-应用下载8");
				break;
			case 8:
				NdWrapAnalytics.onEvent(mContext, 200031);//推荐-编辑精选-前十应用-应用下载9
				LogUtil.d("UserAction","下载了推荐-编辑精选-前十应用-应用下载9");
				break;
			case 9:
				NdWrapAnalytics.onEvent(mContext, 200032);//推荐-编辑精选-前十应用-应用下载10
				LogUtil.d("UserAction","下载了推荐-编辑精选-前十应用-应用下载10");
				break;
			default:
				break;
			}
		}
	}

	
	
	/**
	 * 设置单个应用的显示内容
	 * 
	 * @param holder
	 * @param info  用于存储数据的AppBean对象
	 */
	void setSingleContent(SingleViewHolder holder, AppBean info, int position) {
		// 如果绑定的Model对象为空，表明当前是空布局
		if (info == null) {
			// INVISIBLE, not GONE, keeps the empty half's space in the layout, so the other half
			// does not shift when an item has no data.
			holder.layout.setVisibility(View.INVISIBLE);
			return;
		} else {
			holder.layout.setVisibility(View.VISIBLE);
		}
		// 设置应用程序名称
		holder.nameView.setText(formatName(position, info.name));
		// 设置应用程序版本和大小
		holder.version_size_View.setText(formatSize(info));
		// 设置应用程序类型
		int speciesType = info.speciesType;
		// speciesType 2 gets its own type badge and button background. Any other value shows the
		// type from appType and the normal button background.
		if (info.speciesType == 2) {
			holder.appType.setVisibility(View.VISIBLE);
			holder.appType.setBackgroundResource(R.drawable.ic_app_type_tiezhi);
			holder.stateView.setBackgroundResource(R.drawable.img_btn_free_tiezhi);
		} else {
			// 设置应用程序类别：单机/网游/安全/主题
			AppTypeBusiness.showType(holder.appType, info.appType);
			holder.stateView.setBackgroundResource(R.drawable.progressbar_ok_btn_normal);
		}
		
		// 布局星级计算
		UiHelper.composeStarViewInList(mContext, holder.starLinear, info.star);
		// 设置下载按钮
		holder.stateView.setTag(info.resId);
	}

	/**
	 * 格式化排名
	 * @param position
	 * @param appName
	 * @return
	 */
	public String formatName(int position,String appName){
		if (isShowRank) {
			// MessageFormat numbers are one-based and locale-formatted: position 0 with name "Foo"
			// gives "1.Foo", and position 999 gives "1,000.Foo" where the locale groups thousands
			// with a comma.
			return MessageFormat.format("{0}.{1}", position + 1, appName);
		}
		return appName;
	}
	
	/**
	 * 格式化对象的大小
	 * @param bean
	 * @return
	 */
	public String formatSize(AppBean bean) {
		String sizeString = "";
		if (style == 1) {
			// The default pattern "%1$s" prints bean.number as is, but that default is never used
			// here, since this branch runs only for style 1, which always replaces the pattern.
			sizeString = String.format(numberString, bean.number);
		} else {
			sizeString = bean.size;
		}
		return sizeString;
	}

	@Override
	protected void setViewContent(ViewHolder holder, AppBean bean, int position) {
		// Even positions bind the left half and odd positions the right, so positions 0 and 1
		// share one layout's two halves.
		if (position % 2 == 0) {
			setSingleContent(holder.svOne, bean, position);
			// If the button still shows the noNet text after binding, it is replaced with
			// mainViewState0.
			if(holder.svOne.stateView.getText().toString().equals(mContext.getResources().getString(R.string.noNet))){
				holder.svOne.stateView.setText(R.string.mainViewState0);
			}
		} else {
			setSingleContent(holder.svTwo, bean, position);
			if(holder.svTwo.stateView.getText().toString().equals(mContext.getResources().getString(R.string.noNet))){
				holder.svTwo.stateView.setText(R.string.mainViewState0);
			}
		}
	}

	@Override
	protected void setOnScrollIdleView(ViewHolder holder, AppBean bean, int position) {
		// A null bean leaves the half as last bound. Both scroll methods skip the work in that
		// case.
		if (bean != null) {
			if (position % 2 == 0) {
				setOnScroollIdleView(holder.svOne, bean,position);
			} else {
				setOnScroollIdleView(holder.svTwo, bean,position);
			}
		}
	}

	@Override
	protected void setOnScrollViewContent(ViewHolder holder, AppBean bean, int position) {
		if (bean != null) {
			if (position % 2 == 0) {
				setOnScrollViewContent(holder.svOne, bean,position);
			} else {
				setOnScrollViewContent(holder.svTwo, bean,position);
			}
		}
	}

	/**
	 * 创建一个单项
	 */
	@Override
	protected View createItem() {
		// Inflated with no parent; the same layout holds both halves.
		return View.inflate(mContext, R.layout.listviewcol2_item, null);
	}

	@Override
	protected ViewHolder initHolder(View convertView) {
		// Each half is found by its own id in convertView, then its child views are found inside
		// that half.
		ViewHolder holder = new ViewHolder();
		holder.svOne = new SingleViewHolder();
		holder.svOne.layout = convertView.findViewById(R.id.listview_col2_item_layout1);
		initHolder(holder.svOne, convertView);
		holder.svTwo = new SingleViewHolder();
		holder.svTwo.layout = convertView.findViewById(R.id.listview_col2_item_layout2);
		initHolder(holder.svTwo, convertView);
		return holder;
	}

	/**
	 * @param holder
	 * @param convertView
	 */
	private void initHolder(SingleViewHolder holder, View convertView) {
		// Lookups go through holder.layout, not convertView, because both halves use the same
		// child ids and a search from convertView would find the first half's views for both.
		holder.iconView = (ImageView) holder.layout.findViewById(R.id.icon);
		holder.appType = (ImageView) holder.layout.findViewById(R.id.iv_appType);
		holder.nameView = (TextView) holder.layout.findViewById(R.id.tv_name);
		holder.starLinear = (LinearLayout) holder.layout.findViewById(R.id.listview_star_linear);
		holder.version_size_View = (TextView) holder.layout.findViewById(R.id.version_size);
		holder.stateView = (ProgressButton) holder.layout.findViewById(R.id.btnDownload);
	}

	@Override
	public void onEvent(int eventType, Intent intent) {
		// A null intent leaves multiple false and packageName null, so the loop below matches
		// nothing and no refresh happens.
		boolean multiple = false;
		String packageName = null;
		if (intent != null) {
			multiple = intent.getBooleanExtra("multiple", false);
			packageName = intent.getStringExtra("packageName");
		}
		// 需要监听安装、卸载、应用变化的事件
		if (eventType == SystemEventConst.EVENT_TYPE_INSTALL || eventType == SystemEventConst.EVENT_TYPE_UNINSTALL
				|| eventType == SystemEventConst.EVENT_TYPE_APP_CHANGE) {
			// multi判断重启广播的处理
			if (!multiple) {
				// With a single package, the list is refreshed only if some bean's identifier
				// matches it, and the loop stops at the first match. Multi-package events refresh
				// without checking.
				for (AppBean bean : mBeanList) {
					if (packageName != null && packageName.equals(bean.identifier)) {
						this.notifyDataSetChanged();
						break;
					}
				}
			} else {
				this.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 左右两个应用展示的View的内部holder
	 * 
	 */
	public class SingleViewHolder {
		/** 该view的layout */
		public View layout;

		/** 图片 */
		public ImageView iconView;

		/** 下载按钮 */
		public ProgressButton stateView;

		/** 应用的名字 */
		public TextView nameView;

		/** 应用版本和大小 */
		public TextView version_size_View;

		/** 应用类型 */
		public ImageView appType;

		/** 星级LinearLayout */
		public LinearLayout starLinear;
	}

	/**
	 * 左右两个应用展示的View的head
	 * 
	 */
	public class ViewHolder {
		/** 左侧应用的SingleViewHolder */
		SingleViewHolder svOne;

		/** 右侧应用的SingleViewHolder */
		SingleViewHolder svTwo;
	}
}
