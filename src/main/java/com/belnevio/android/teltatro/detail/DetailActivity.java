/*
 * Shows the detail page for one app. It builds a detail URL from intent extras or from an incoming
 * data URI, normalises it, starts a RequestThread and a DetailRequestDataTask, and takes the
 * parsed SoftDetialBean in onSuccess. The bottom bar, made of four text buttons and a
 * ProgressButton, is redrawn by setBottomState from the numeric state that
 * AppStateBusiness.getBtnState reports for mAppBean. The downloading and favor fields written
 * there steer what each button click does. Five SystemEvent types are subscribed in onCreate and
 * removed in onDestroy; they refresh the bar for the shown package and pass published comments to
 * the comment module.
 */
package com.belnevio.android.teltatro.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.bean.CommentBean;
import com.belnevio.android.teltatro.bean.DataPackageBean;
import com.belnevio.android.teltatro.bean.InstalledAppBean;
import com.belnevio.android.teltatro.bean.ItemType;
import com.belnevio.android.teltatro.bean.SoftDetialBean;
import com.belnevio.android.teltatro.business.DataPackageBusiness;
import com.belnevio.android.teltatro.business.EnshrineBusiness;
import com.belnevio.android.teltatro.business.InstalledAppUpdate;
import com.belnevio.android.teltatro.business.InstalledAppUpdate.OnQueryHasSmartUpdateListener;
import com.belnevio.android.teltatro.business.UrlManager;
import com.belnevio.android.teltatro.common.util.UiHelper;
import com.belnevio.android.teltatro.common.view.LoadingView;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.detail.handle.RequestThread;
import com.belnevio.android.teltatro.detail.module.AppAuthenticationModule;
import com.belnevio.android.teltatro.detail.module.AppCommentModule;
import com.belnevio.android.teltatro.detail.module.AppEditorCommentModule;
import com.belnevio.android.teltatro.detail.module.AppIntroUpdateInfoModule;
import com.belnevio.android.teltatro.detail.module.AppRecommendModule;
import com.belnevio.android.teltatro.detail.module.AppRewardModule;
import com.belnevio.android.teltatro.detail.module.AppSpecialTopicModule;
import com.belnevio.android.teltatro.detail.sidebar.SlidingLayout;
import com.belnevio.android.teltatro.detail.sidebar.SlidingLayout.SidebarListener;
import com.belnevio.android.teltatro.detail.task.DetailRequestDataTask;
import com.belnevio.android.teltatro.detail.task.Task;
import com.belnevio.android.teltatro.download.AppStateBusiness;
import com.belnevio.android.teltatro.receiver.PackageChangeReceiver;
import com.belnevio.android.teltatro.sessionmanage.SessionBusiness;
import com.belnevio.android.teltatro.sns.usercenter.ISoftInstalledAdapter;
import com.belnevio.android.teltatro.util.content.StorageUtil;
import com.belnevio.android.teltatro.util.content.StringUtil;
import com.belnevio.android.teltatro.util.data.PackageUtil;
import com.belnevio.android.teltatro.util.data.PackageUtil.CallBack;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.belnevio.android.teltatro.widget.ProgressButton;
import com.belnevio.android.teltatro.widget.ProgressButton.ButtonStateListener;
import com.belnevio.android.teltatro.widget.WaitingView;
import com.belnevio.pandaspace.download.bean.TaskInfo;
import com.belnevio.pandaspace.download.flow.DownloadTaskService;
import com.belnevio.pandaspace.download.flow.TaskHelper;
import com.belnevio.pandaspace.download.task.AppTask;

/**
 * 详情的Activity
 */
public class DetailActivity extends ActivityRefreshWrapper implements OnClickListener, SystemEvent.EventListener {
	/**
	 * Used as the log tag, and also sent as the "from" extra when opening CommentCreateActivity.
	 */
	private final String TAG = DetailActivity.class.getSimpleName();
	
	/**
	 * Value given to detailChannel by normalInto.
	 */
	public static int CHANNEL_NORMAL = 0;
		
	/**
	 * Value given to detailChannel by externalApplicationInto, that is, when the intent carries a
	 * data URI or a true "Push" extra.
	 */
	public static int CHANNEL_OUTAPP = 1;
	
	
	public int detailChannel = CHANNEL_NORMAL;
	
	private TextView btn_open;
	
	/**
	 * Doubles as the favorite button whenever setBottomState does not show pause or resume;
	 * setFavor only changes its icon while its text is the favor label.
	 */
	public TextView btnPause;
	
		
	/**
	 * Bound to R.id.btn_delete; its click listener is attached only in initBottomLayout, where it
	 * either uninstalls or deletes the download task.
	 */
	private TextView btnCancel;
	
	/**
	 * Bound to R.id.btn_cancel, so its clicks go to that case in onClick: it cancels the task
	 * while downloading and opens commenting otherwise.
	 */
	public TextView btn_comment;
	
	public ProgressButton mBtnState;
	
	public LinearLayout content;
	
	public LinearLayout detail_content;
	
	public LinearLayout fuction_bar;	
				
	private DetailRequestDataTask mRequestDataTask;
		
	/**
	 * Set by normalInto or externalApplicationInto, rebuilt by handleUrl, then handed to
	 * DetailRequestDataTask in requestData.
	 */
	public String url;
	
	private String resId;
	
	private String identifier;
	
    /**
     * Read from the "FROM" extra; gotoComment skips its installed check when this equals the
     * simple name of ISoftInstalledAdapter.
     */
    private String from;
    
    /**
     * When true, an install event for this app's identifier launches the app and exits.
     */
    public boolean mAutodownload;
	
	/**
	 * Starts as "0" and is replaced by the incremental size that the smart update query in
	 * getSmartData returns.
	 */
	private String incSize = "0";
	
	/**
	 * Assigned only in onSuccess, so it stays null until the detail response arrives; the click
	 * and event paths check it for that reason.
	 */
	private SoftDetialBean mBean;
	
	/**
	 * Created in onSuccess from the resource id; handleFavor and setFavor use it without a null
	 * check, so they need onSuccess to have run first.
	 */
	private EnshrineBusiness enshrineFetcher;
	
	/**
	 * Starts as an empty AppBean and is the argument of every AppStateBusiness.getBtnState call in
	 * this class; onDestroy sets it to null.
	 */
	public AppBean mAppBean = new AppBean(); 
	
	/**
	 * Set to true when the smart update tip is shown; after that, a state-button click in state 14
	 * downloads mAppBean.downloadUrl directly instead of calling excuteFunction.
	 */
	private boolean firstSmartUpTip = false;
	
	/**
	 * Hidden by its close button and by any install or uninstall event.
	 */
	private View smartUpTipLayout;
	
	/**
	 * getSmartData runs only when this is true, which is the case only for external entry.
	 */
	private boolean isFromExternal = false;
	
	/**
	 * 滑动控件
	 */
	private SlidingLayout mSlidingLayout = null;
	
	/**
	 * 编辑推荐评论模块
	 */
	public AppEditorCommentModule mAppEditorComment = null;
	
	/**
     * 用户评论模块
     */
    public AppCommentModule mAppComment = null;
    
    /**
     * 积分模块
     */
    public AppRewardModule mIntegral = null;
    
    /**
     * 应用简介与更新信息模块
     */
    public AppIntroUpdateInfoModule mAppIntroUpdateInfo = null;
    
    /**
     * 应用认证模块
     */
    public AppAuthenticationModule mAppAuthentication = null;
    
    /**
     * 同类推荐
     */
    public AppRecommendModule mRecommendAppModule = null;
    
    /**
     * 应用来自哪里
     */
    public AppSpecialTopicModule mWhereEdgeIn = null;
    
    /**
     * 处理请求数据时的线程
     */
    private RequestThread mRequestThread;
		
	/**
	 * Fetched again from the request task and notified when a result for request code 107 comes
	 * back.
	 */
	private PagerAdapter mSnapeAdapter;
	
	public LoadingView mLoadView;
	
	/**
	 * Rebuilt on each state-button click that meets the data package conditions; the response
	 * handler reads it later.
	 */
	private DataPackageBean recommendPackageBean;
	
	private Context mContext;
	
	/**
	 * 是否处于下载中
	 */
	private Boolean downloading = false;
	
	/**
	 * 是否已经收藏过
	 */
	private Boolean favor = false;
	
	/**
	 * 收到消息时重新初始化底部栏
	 */
	public Handler mPackageChanger = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			initBottomLayout();
		}
	};
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// All of onCreate sits in one try block: any exception after super.onCreate is printed and
		// the remaining steps, including listener registration, are skipped.
		try {
			super.onCreate(savedInstanceState);
			Log.i("Detail", "detail");
			this.setContentView(R.layout.uxip230_detail);
			this.setIsScrollFinish(true);
			mContext = this;
			
			// Only an intent with no data URI and no true "Push" extra counts as a normal entry.
			if (getIntent().getData() == null
					&& !getIntent().getBooleanExtra("Push", false)) {
				normalInto();
			} else {
				externalApplicationInto();
			}
			// handleUrl must run after the entry method, since that method sets url; initView must
			// come before addLoadingView, which adds to the content view that initView looks up.
			handleUrl();
			initView();
			addLoadingView();
			startThread();
			requestData();
			
			// The same five event types are removed in onDestroy.
			SystemEvent.addListener(SystemEventConst.EVENT_TYPE_INSTALL, this);
			SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UNINSTALL, this);
			SystemEvent.addListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, this);
			SystemEvent.addListener(SystemEventConst.EVENT_TYPE_LOGIN_CHANGE, this);
			SystemEvent.addListener(SystemEventConst.EVENT_TYPE_COMMENT, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	private void initView() {
		fuction_bar = (LinearLayout) findViewById(R.id.fuction_bar);
        // Starts hidden.
        fuction_bar.setVisibility(View.GONE);
        
        btn_open = (TextView) findViewById(R.id.btn_open);
        btn_open.setOnClickListener(this);
        
        btnPause = (TextView) findViewById(R.id.btn_pause);
        // These start invisible; setBottomState later sets the visibility of each one per state.
        btnPause.setVisibility(View.INVISIBLE);
        
        btn_comment = (TextView) findViewById(R.id.btn_cancel);
        btn_comment.setOnClickListener(this);
        btn_comment.setVisibility(View.INVISIBLE);
        
        btnCancel = (TextView) findViewById(R.id.btn_delete);
        
        mBtnState = (ProgressButton) findViewById(R.id.btn_state);
        mBtnState.setVisibility(View.INVISIBLE);
        
        content = (LinearLayout) findViewById(R.id.content);
        detail_content = (LinearLayout) findViewById(R.id.detail_content);
        
        initSlidingView();
        ImageView button_back = (ImageView) findViewById(R.id.button_back);
		// Back arrow logs an analytics event and then finishes.
		button_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NdWrapAnalytics.onEvent(mContext, 181001);
				finish();
			}
		});
	}
	
	/**
	 * The null guard makes repeated calls reuse the existing layout rather than attach a new
	 * gesture detector and listener.
	 */
	void initSlidingView() {
		if(mSlidingLayout == null) {
			mSlidingLayout = (SlidingLayout) findViewById(R.id.sliding);
			mSlidingLayout.setGestureDetector(new GestureDetector(mSlidingLayout));
			mSlidingLayout.setListener(new SidebarListener() {

				@Override
				public void onSidebarOpening() {
				}
				
				@Override
				public void onSidebarOpened() {
					((NdAnalyticsActivity)mContext).addIgnorView(mSlidingLayout.findViewById(R.id.sidebar_layout_content));
				}
				
				@Override
				public void onSidebarClosed() {
					((NdAnalyticsActivity)mContext).removeIgnorView(mSlidingLayout.findViewById(R.id.sidebar_layout_content));
				}
				
				@Override
				public boolean onContentTouchedWhenOpening() {
					return false;
				}
			});
		}
	}
	
//	 收藏
	public void handleFavor() {
		// Toggles the favorite: request type 2 when EnshrineBusiness already reports the app as a
		// favorite, type 1 otherwise. On code 0 the handler calls setFavor, which reads
		// getFavstatus again to pick the icon.
		WaitingView.showProgress(mContext);
		if (enshrineFetcher.getFavstatus()) {
			enshrineFetcher.setRequestType(2);
			enshrineFetcher.request(new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					WaitingView.cancelProgress();
					int code = msg.what;
					if (code != 0) {
						showTip(R.string.tip_unfavorite_fail);
					} else {
						showTip(R.string.tip_unfavorite_success);
						setFavor();
					}
				}
			});
		} else {
			enshrineFetcher.setRequestType(1);
			enshrineFetcher.request(new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					WaitingView.cancelProgress();
				    int code = msg.what;
				    if (code == 0) {
				        showTip(R.string.tip_favorite_success);
				        setFavor();
				    } else if (code == 10069) {
				        ToastUtil.showToast(mContext, mContext.getString(R.string.enshrine_space_out));
				    } else {
				        showTip(R.string.tip_favorite_fail);
				    }
				}
			});
		}
	}
	
	private void showTip(int txtId) {
	    ToastUtil.showToast(mContext, txtId);
	}
	
	/**
	 * Request type 0 fetches the current favorite status; a non-zero result goes to
	 * DetailHelper.showErrorTip, and zero updates the icon. It is called from onSuccess and after
	 * a login.
	 */
	public void getEnshrineStatues() {
		if (enshrineFetcher != null) {
			enshrineFetcher.setRequestType(0);
			enshrineFetcher.request(new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					if (msg.what != 0) {
						DetailHelper.showErrorTip(msg.what, mContext);
					} else {
						setFavor();
					}
				}
			});
		}
	}
	
	void setFavor() {
		if(mAppBean != null) {
    		int state = AppStateBusiness.getBtnState(mContext, mAppBean);
    		// Skips states 18 and 9, where btnPause shows pause or resume. The text check below
    		// does the same for states 0 and 13, which also show pause.
    		if(state != 18 && state != 9) {
	    		if (btnPause.getText().equals(
	                    mContext.getString(R.string.app_control_favor))) {
	    			if(enshrineFetcher.getFavstatus()) {
	    				btnPause.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.uxip23_detail_bar_favor, 0, 0);
	    				favor = true;
	    			} else {
	    				btnPause.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.uxip23_detail_bar_unfavor, 0, 0);
	    				favor = false;
	    			}
	        	}
    		}
    	}
	}
	
	/**
	 * 添加加载中的view
	 */
	public void addLoadingView() {
		mLoadView = new LoadingView(this);
		// The loading view goes into the content container that initView found.
		content.addView(mLoadView.getView());
	}
	
	/**
	 * 开启请求数据线程
	 */
	private void startThread() {
		// onDestroy calls setStopState on this thread.
		mRequestThread = new RequestThread();
	    mRequestThread.start();
	}
	
	/**
	 * 请求数据
	 */
	public void requestData() {
		// The task gets this activity and the url that handleUrl rebuilt.
		mRequestDataTask = new DetailRequestDataTask(this, url, 
				Task.HandleType.refreshToHandleObj, null, null);
		Task.newTask(mRequestDataTask);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the package listener by the identifier before mBean is cleared, because the
		// identifier is lost once mBean is null.
		if(mBean != null) {
			PackageChangeReceiver.unregisterListener(mBean.identifier);
			mBean = null;
		}
		mAppBean = null;
		mSnapeAdapter = null;
		if(mRequestDataTask != null) {
			mRequestDataTask.clear();
			mRequestDataTask = null;
		}
		if(mAppEditorComment != null) {
		    mAppEditorComment.clear();
		    mAppEditorComment = null;
		}
		if(mAppComment != null) {
		    mAppComment.clear();
		    mAppComment = null;
		}
		if(mIntegral != null) {
		    mIntegral.clear();
		    mIntegral = null;
		}
		if(mSlidingLayout != null) {
			mSlidingLayout = null;
		}
		
		mAppIntroUpdateInfo = null;
		mAppAuthentication = null;
		if(mRecommendAppModule != null) {
		    mRecommendAppModule.clear();
		}
		// Set to null whether or not clear was called.
		mRecommendAppModule = null;
		mWhereEdgeIn = null;
		
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_COMMENT, this);
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_INSTALL, this);
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_UNINSTALL, this);
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, this);
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_LOGIN_CHANGE, this);
		
		detail_content.removeAllViewsInLayout();
		
		// setStopState is how this class asks the request thread to stop.
		if (mRequestThread != null) {
			mRequestThread.setStopState();
			mRequestThread.isInterrupted();
			mRequestThread = null;
		}
	}
	
	/**
	 * 正常方式进入
	 */
	private void normalInto() {
		// If the intent has no extras, getExtras() returns null, the exception is caught and url
		// stays null, so handleUrl then shows detail404 and exits.
		try {
			isFromExternal = false;
			detailChannel = CHANNEL_NORMAL;
			url = getIntent().getExtras().getString("URL");
			resId = getIntent().getExtras().getString("RESID");
			identifier = getIntent().getExtras().getString("IDENTIFIER");
			from = getIntent().getStringExtra("FROM");
			// Fallback order is URL, then RESID, then IDENTIFIER. For example, extras holding only
			// IDENTIFIER "x" give url = getAppDetailUrlByPackageName("x").
			if(url == null) {
				if(resId != null) {
					url = UrlManager.getAppDetailUrlByResId(resId);
				} else if(identifier != null) {
					url = UrlManager.getAppDetailUrlByPackageName(identifier);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 第三方方式进入
	 */
	private void externalApplicationInto() {
		try {
			isFromExternal = true;
			// Starts the download service first when it is not running.
			if (!DownloadTaskService.isRunning()) {
	            DownloadTaskService.startService(getApplicationContext());
	        } 
			detailChannel = CHANNEL_OUTAPP;
			// 没有data时从intent的extra中获取URL
			String tempurl = getIntent().getDataString();
			if (tempurl == null) {
				tempurl = getIntent().getStringExtra("URL");
			}
			UrlParse parse = new UrlParse(tempurl);
			String id = parse.getValue("id");
			// This local variable shadows the field, so the resId field stays null on external
			// entry.
			String resId = parse.getValue("RESID");
			
			// The "id" query value wins over "RESID"; with neither present the activity shows
			// detail404 and exits.
			if(id != null) {
				url = UrlManager.getAppDetailUrlByPackageName(id);
			} else if (resId != null) {
				url = UrlManager.getAppDetailUrlByResId(resId);
			} else {
				WaitingView.cancelProgress();
				ToastUtil.showToast(mContext, R.string.detail404);
				Teltatro.activityExit(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * 处理url
	 */
	private void handleUrl(){
		// A null url here means neither entry method could build one.
		if(url == null) {
			WaitingView.cancelProgress();
			ToastUtil.showToast(mContext, R.string.detail404);
			Teltatro.activityExit(this);
		} else {
			UrlParse parse = new UrlParse();
			// The url is parsed and rebuilt through UrlParse.toString before any request uses it.
			parse.iniUrl(url);
			url = parse.toString();
		}
	}
	
	/**
	 * Called by the mPackageChanger handler. Each call replaces the click listeners, sets the
	 * ProgressButton look and text, may show the smart update tip once, and ends by calling
	 * setBottomState.
	 */
	public void initBottomLayout() {
		
		btnPause.setOnClickListener(this);
		
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int state = AppStateBusiness.getBtnState(mContext, mAppBean);
				// States 5, 4 and 14 are the ones where setBottomState shows this button with the
				// uninstall label, so a click uninstalls; in any other state it deletes the
				// existing download task, if there is one.
				if (state == 5 || state == 4 || state == 14) {
					NdWrapAnalytics.onEvent(mContext, 181013);
					PackageUtil.uninstallEx(mContext, mAppBean.identifier, mAppBean.name,
							new CallBack() {
								@Override
								public void OnStartUninstall(String packageName) {
									setUninstallView(true);
								}

								@Override
								public void OnFinishUninstall(String packageName) {
									setUninstallView(false);
								}

								@Override
								public void OnFailUninstall(String packageName) {
									setUninstallView(false);
								}

								@Override
								public void OnCancelUninstall(String packageName) {
									setUninstallView(false);
								}
							});
				} else {					
					AppTask task = TaskHelper.getAppTask(mAppBean);
					if(task != null) {
						TaskHelper.delete(task.getInfo());
						setBottomState();
					}
				}
			}
		});
		
		// Corner radii and padding for the ProgressButton, set before resetButton.
		mBtnState.roundrect_x = 15;
        mBtnState.roundrect_y = 15;
        mBtnState.pay_drawable_padding = 45;
		mBtnState.resetButton();
		mBtnState.pauseText = mContext.getString(R.string.MenuItem_Pause);
		mBtnState.setTag(mAppBean.resId);
		AppStateBusiness.setBtnText(mContext, mAppBean, mBtnState);
		mBtnState.setButtonStateListener(new ButtonStateListener() {
			@Override
			public void onButtonStateChanged() {
				setBottomState();
			}
		});
		mBtnState.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The analytics event is logged only when the click does not come during a
				// download.
				if (!downloading){
					NdWrapAnalytics.onEvent(mContext, 181008);
				}
				// The recommended data package is offered only when all of these hold: the detail
				// bean has package info, an SD card is present, hasRecommend is true, recommendAct
				// is not empty, and KEY_USE_DATAPACKAGE is on (it defaults to true).
				if(mBean != null && mBean.packageBean != null && StorageUtil.isSdExsit()) {
					// 1.如果包含数据包信息的时候才会结合自动推荐
					if (mBean.packageBean.hasRecommend && !TextUtils.isEmpty(mBean.packageBean.recommendAct)) {
						// 2.如果用户勾选了使用数据包的时候才会添加数据包任务
						if (PreferenceUtil.getBoolean(mContext, "KEY_USE_DATAPACKAGE", true)) {
							// 3.推荐数据包
							recommendPackageBean = new DataPackageBean();
							recommendPackageBean.appIdentifier = mBean.identifier;
							recommendPackageBean.downAct = mBean.packageBean.recommendAct;
							LogUtil.i(TAG, "有推荐数据包.." + recommendPackageBean.appIdentifier);
							DataPackageBusiness.requestDownloadDataPackage(new Handler() {
								@Override
								public void handleMessage(Message msg) {
									// On a success code, the package task is queued only if no
									// matching task is already there. It shows the tip dialog when
									// KEY_TIP_DATAPACKAGE is true and KEY_USE_DATAPACKAGE_REMIND
									// is false, and adds the task directly otherwise.
									if (msg.what == 0
											&& recommendPackageBean != null) {
										// 1.  添加 推荐的推荐数据包任务到 下载队列
										TaskInfo recommendPackagetaskInfo = TaskHelper.generateDataPackageTask(recommendPackageBean);
										com.belnevio.pandaspace.download.task.Task<?, ?> queuedTask = TaskHelper.seachTask(recommendPackagetaskInfo);
										if (queuedTask == null) {// 不存在下载队列时候再操作
											if(mBean.packageBean.hasRecommend && StorageUtil.isSdExsit() && PreferenceUtil.getBoolean(mContext, "KEY_TIP_DATAPACKAGE", true) && !PreferenceUtil.getBoolean(mContext, "KEY_USE_DATAPACKAGE_REMIND", false)) {
												//显示数据包提示弹出框
												DataPackageBusiness.showDataPackageTipDialog(mContext, recommendPackageBean);
											} else {
												// 添加到 下载队列 应用
												TaskHelper.addDataPackageTask(mContext, recommendPackageBean, ItemType.ZIPPACKAGE);
											}
										} else {// 存在下载队列
											LogUtil.e(TAG, "已经存在下载队列..");
										}
									} else { // 如果 推荐的数据包信息下载失败就给予提示
										ToastUtil.showToast(mContext, mContext.getString(R.string.datapackage_error_recommend));
									}
									super.handleMessage(msg);
								}
							}, recommendPackageBean);
						}
					}
				}
				// This app download still runs right away; it does not wait for the data package
				// request.
				if(firstSmartUpTip && mAppBean.state == 14) {
					AppStateBusiness.download(mContext, new UrlParse(mAppBean.downloadUrl), false, false);
					
				} else {
					AppStateBusiness.excuteFunction(mContext, mAppBean, mBtnState);
				}
				// Redraws the bar at once so it shows the state the click produced.
				setBottomState();
			}
		});
		
		// 展示智能升级提示框
		if(mAppBean.state == 14) {
			// The tip shows only while KEY_FIRST_SMART_UPDATE_DETAIL is still true and
			// InstalledAppUpdate has an entry for this identifier.
			boolean first = PreferenceUtil.getBoolean(getApplicationContext(), "KEY_FIRST_SMART_UPDATE_DETAIL", true);
			if(first) {
				InstalledAppBean bean = InstalledAppUpdate.getMap().get(mAppBean.identifier);
				if(bean == null) {
					// This early return calls setBottomState itself before leaving the method.
					setBottomState();
					return;
				} else {
					firstSmartUpTip = true;
				}
				smartUpTipLayout = findViewById(R.id.smart_update_tip);
				smartUpTipLayout.setVisibility(View.VISIBLE);
				findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						smartUpTipLayout.setVisibility(View.GONE);
					}
				});
				TextView smartTipTxt = (TextView) findViewById(R.id.smart_tip_text);
				// Saved size is full size minus incremental size. For example, if parsing gives
				// 10,000,000 and 3,000,000, then 7,000,000 is passed to formatFileSize.
				long saveSize = StringUtil.parseKbOrMbToLong(bean.size) - StringUtil.parseKbOrMbToLong(bean.incSize );
				smartTipTxt.setText(getApplicationContext().getString(R.string.smart_up_save_size, Formatter.formatFileSize(getApplicationContext(), saveSize)));
				// Cleared after the first display, so later detail pages never show the tip again.
				PreferenceUtil.putBoolean(getApplicationContext(), "KEY_FIRST_SMART_UPDATE_DETAIL", false);
			}
		}
		setBottomState();
	}
	
	/**
	 * Maps the numeric button state to the bar's layout. States 0, 13 and 18 show pause, state 9
	 * shows resume, state 5 shows run, states 14 and 4 show update, and every other state shows
	 * favor.
	 */
	private void setBottomState() {
        if(mAppBean != null && mBtnState != null) {
            mBtnState.resetButton();
            mBtnState.pauseText = mContext.getString(R.string.MenuItem_Pause);
            mBtnState.setTag(mAppBean.resId);
            mAppBean.showDecimal = true;
            AppStateBusiness.setBtnText(mContext, mAppBean, mBtnState);
            UiHelper.updateAppProgressDecimal(mBtnState);
            int state = AppStateBusiness.getBtnState(mContext, mAppBean);
                        
            if (state == 0) {
            	// States 0, 9, 13 and 18 set downloading to true; every other branch sets it to
            	// false.
            	downloading = true;
            	mBtnState.setVisibility(View.VISIBLE);
            	btn_open.setVisibility(View.INVISIBLE);
            	btnCancel.setVisibility(View.INVISIBLE);
            	btnPause.setVisibility(View.VISIBLE);
            	btnPause.setText(R.string.app_control_pause);
            	btnPause.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.uxip23_task_info_pause, 0, 0);
            	btn_comment.setVisibility(View.VISIBLE);
            	btn_comment.setText(R.string.app_control_cancel);
            	btn_comment.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.uxip23_detail_bar_cancel, 0, 0);
            } else if (state == 9) {
               	downloading = true;
               	mBtnState.setVisibility(View.VISIBLE);
               	btn_open.setVisibility(View.INVISIBLE);
               	btnCancel.setVisibility(View.INVISIBLE);
               	btnPause.setVisibility(View.VISIBLE);
               	btnPause.setText(R.string.app_control_resume);
               	btnPause.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.uxip23_task_info_go, 0, 0);
               	btn_comment.setVisibility(View.VISIBLE);
            	btn_comment.setText(R.string.app_control_cancel);
            	btn_comment.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.uxip23_detail_bar_cancel, 0, 0);
            } else if (state == 5) {
               	// State 5 hides the progress button and shows run in green, plus uninstall.
               	downloading = false;
               	mBtnState.setVisibility(View.INVISIBLE);
               	btnPause.setVisibility(View.VISIBLE);
               	btnPause.setText(R.string.app_control_favor);
               	if(favor) {
    				btnPause.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.uxip23_detail_bar_favor, 0, 0);
    			} else {
    				btnPause.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.uxip23_detail_bar_unfavor, 0, 0);
    			}
               	btn_open.setVisibility(View.VISIBLE);
               	btn_open.setText(getString(R.string.MenuItem_Run));
               	btn_open.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.uxip23_detail_bar_open, 0, 0);
               	btn_open.setTextColor(getResources().getColor(R.color.uxip23_green));
               	btnCancel.setVisibility(View.VISIBLE);
               	btnCancel.setText(R.string.app_control_uninstall);
               	btn_comment.setVisibility(View.VISIBLE);
              	btn_comment.setText(R.string.MenuItem_Cancel);
              	btn_comment.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.uxip23_detail_bar_comment, 0, 0);
            } else if (state == 14 || state == 4) {
            	// States 14 and 4 both show update and uninstall; state 14 changes the label to
            	// update_free in sky blue.
            	downloading = false;
            	mBtnState.setVisibility(View.INVISIBLE);
            	btnPause.setVisibility(View.VISIBLE);
            	btnPause.setText(R.string.app_control_favor);
            	if(favor) {
    				btnPause.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.uxip23_detail_bar_favor, 0, 0);
    			} else {
    				btnPause.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.uxip23_detail_bar_unfavor, 0, 0);
    			}
               	btn_open.setVisibility(View.VISIBLE);
               	btn_open.setText(getString(R.string.update_immediately));
               	btn_open.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.uxip23_detail_bar_update, 0, 0);
            	if(state == 14) {
            		btn_open.setTextColor(getResources().getColor(R.color.uxip23_skyblue));
            		btn_open.setText(this.getString(R.string.update_free));
            	} else {
               		btn_open.setTextColor(getResources().getColor(R.color.uxip23_green));
            	}
            	btnCancel.setVisibility(View.VISIBLE);
            	btnCancel.setText(R.string.app_control_uninstall);
            	btn_comment.setVisibility(View.VISIBLE);
            	btn_comment.setText(R.string.MenuItem_Cancel);
            	btn_comment.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.uxip23_detail_bar_comment, 0, 0);
            } else if (state == 11) {
                // States 11 and 3 keep the progress button visible and hide both the open and
                // uninstall buttons.
                downloading = false;
                mBtnState.setVisibility(View.VISIBLE);
                btnPause.setVisibility(View.VISIBLE);
                btnPause.setText(R.string.app_control_favor);
                if(favor) {
    				btnPause.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.uxip23_detail_bar_favor, 0, 0);
    			} else {
    				btnPause.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.uxip23_detail_bar_unfavor, 0, 0);
    			}
                btn_open.setVisibility(View.INVISIBLE);
                btnCancel.setVisibility(View.INVISIBLE);
                btnCancel.setText(R.string.app_control_uninstall);
                btn_comment.setVisibility(View.VISIBLE);
            	btn_comment.setText(R.string.MenuItem_Cancel);
            	btn_comment.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.uxip23_detail_bar_comment, 0, 0);
            } else if (state == 3) {
                downloading = false;
                mBtnState.setVisibility(View.VISIBLE);
                btnPause.setVisibility(View.VISIBLE);
                btnPause.setText(R.string.app_control_favor);
                if(favor) {
    				btnPause.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.uxip23_detail_bar_favor, 0, 0);
    			} else {
    				btnPause.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.uxip23_detail_bar_unfavor, 0, 0);
    			}
                btn_open.setVisibility(View.INVISIBLE);
                btnCancel.setVisibility(View.INVISIBLE);
                btnCancel.setText(R.string.app_control_uninstall);
                btn_comment.setVisibility(View.VISIBLE);
            	btn_comment.setText(R.string.MenuItem_Cancel);
            	btn_comment.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.uxip23_detail_bar_comment, 0, 0);
            } else if (state == 13) {
            	downloading = true;
            	mBtnState.setVisibility(View.VISIBLE);
            	btn_open.setVisibility(View.INVISIBLE);
            	btnCancel.setVisibility(View.INVISIBLE);
            	btnPause.setVisibility(View.VISIBLE);
            	btnPause.setText(R.string.app_control_pause);
            	btnPause.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.uxip23_task_info_pause, 0, 0);
            	btn_comment.setVisibility(View.VISIBLE);
            	btn_comment.setText(R.string.app_control_cancel);
            	btn_comment.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.uxip23_detail_bar_cancel, 0, 0);
	        } else if (state == 1) {
	            // Same layout as states 11 and 3.
	            downloading = false;
	            mBtnState.setVisibility(View.VISIBLE);
	            btn_open.setVisibility(View.INVISIBLE);
	            btnCancel.setVisibility(View.INVISIBLE);
	            btnPause.setVisibility(View.VISIBLE);
	            btnPause.setText(R.string.app_control_favor);
	            if(favor) {
    				btnPause.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.uxip23_detail_bar_favor, 0, 0);
    			} else {
    				btnPause.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.uxip23_detail_bar_unfavor, 0, 0);
    			}
	            btn_comment.setVisibility(View.VISIBLE);
            	btn_comment.setText(R.string.MenuItem_Cancel);
            	btn_comment.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.uxip23_detail_bar_comment, 0, 0);
	        } else if (state == 18) {
	        	// Same layout as state 0.
	        	downloading = true;
	        	btn_open.setVisibility(View.INVISIBLE);
	            mBtnState.setVisibility(View.VISIBLE);
	            btnCancel.setVisibility(View.INVISIBLE);
	            btnPause.setVisibility(View.VISIBLE);
	            btnPause.setText(R.string.app_control_pause);
	            btnPause.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.uxip23_task_info_pause, 0, 0);
	            btn_comment.setVisibility(View.VISIBLE);
            	btn_comment.setText(R.string.app_control_cancel);
            	btn_comment.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.uxip23_detail_bar_cancel, 0, 0);
	        } else {
	        	// mBtnState visibility is left as it was before, because only this branch does not
	        	// set it.
	        	downloading = false;
	        	btn_open.setVisibility(View.INVISIBLE);
	        	btnCancel.setVisibility(View.INVISIBLE);
	        	btnPause.setVisibility(View.VISIBLE);
	        	btnPause.setText(R.string.app_control_favor);
	        	if(favor) {
    				btnPause.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.uxip23_detail_bar_favor, 0, 0);
    			} else {
    				btnPause.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.uxip23_detail_bar_unfavor, 0, 0);
    			}
	        	btn_comment.setVisibility(View.VISIBLE);
	        	btn_comment.setText(R.string.MenuItem_Cancel);
	        	btn_comment.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.uxip23_detail_bar_comment, 0, 0);
	        }
        }
    }
	
	/**
	 * Disables the button while an uninstall is running. When it ends, fails or is cancelled, the
	 * label becomes MenuItem_Uninstall, not the app_control_uninstall label that setBottomState
	 * uses.
	 */
	private void setUninstallView(boolean uninstalling) {
		if (uninstalling) {
			btnCancel.setText(R.string.uninstalling);
		} else {
			btnCancel.setText(R.string.MenuItem_Uninstall);
		}
		btnCancel.setClickable(!uninstalling);
		btnCancel.setEnabled(!uninstalling);
	} 
		
	@Override
    public void onClick(View v) {
        // The state is read once before the switch, so every case below works from the same value.
        int state = AppStateBusiness.getBtnState(mContext, mAppBean);
        switch (v.getId()) {
            case R.id.btn_open: {
            	// In states 4 and 14 this starts the update and hides the progress button; in any
            	// other state it launches the installed app.
            	if (state == 4 || state == 14) {
            		AppStateBusiness.updateClick(mContext, mAppBean);
            		mBtnState.setVisibility(View.INVISIBLE);
            		mBtnState.setText(R.string.update_download);
            		mBtnState.setEnabled(false);
            		mBtnState.setTextColor(R.color.white);
            		NdWrapAnalytics.onEvent(mContext, 181011);
            	} else {
            		PackageUtil.runApplication(mContext, mAppBean.identifier);
            		NdWrapAnalytics.onEvent(mContext, 181012);
            	}
            	break;
            }
            case R.id.btn_cancel: {
            	// While downloading, states 5, 4 and 14 uninstall and all other states delete the
            	// task; when not downloading, this button opens commenting, once mBean exists.
            	if (downloading) {
            		if (state == 5 || state == 4 || state == 14) {
                		PackageUtil.uninstallEx(mContext, mAppBean.identifier, mAppBean.name, new CallBack() {
            				@Override
            				public void OnStartUninstall(String packageName) {
            					setUninstallView(true);
            				}
            				@Override
            				public void OnFinishUninstall(String packageName) {
            					setUninstallView(false);
            				}
            				@Override
            				public void OnFailUninstall(String packageName) {
            					setUninstallView(false);
            				}
            				@Override
            				public void OnCancelUninstall(String packageName) {
            					setUninstallView(false);
            				}
            			});
            		} else {
            			LogUtil.e("TAG", "取消");
            			NdWrapAnalytics.onEvent(mContext, 181009);
            			AppTask task = TaskHelper.getAppTask(mAppBean);
            			if(task != null) {
            				TaskHelper.delete(task.getInfo());
            				setBottomState();
            			}
            		}
            	} else {
            		if (mBean != null) {
            			LogUtil.e("TAG", "评论");
            			NdWrapAnalytics.onEvent(mContext, 181006);
            			gotoComment();
            		}
            	}
                break;
            }
            case R.id.btn_pause: {
            	// Only states 0, 9 and 18 forward to excuteFunction. State 13 also sets
            	// downloading, but a click in that state does nothing here.
            	if (downloading) {
            		if (state == 0 || state == 9 || state == 18) {
            			if (state == 9) {
            				LogUtil.e("TAG", "继续");
            				NdWrapAnalytics.onEvent(mContext, 181011);
            			} else {
            				LogUtil.e("TAG", "暂停");
            				NdWrapAnalytics.onEvent(mContext, 181010);
            			}
                		AppStateBusiness.excuteFunction(mContext, mAppBean, mBtnState);
                        setBottomState();
                	}
            	} else {
            		LogUtil.e("TAG", "收藏");
            		NdWrapAnalytics.onEvent(mContext, 181007);
            		// Without a session the user logs in first. On success, login() only fetches
            		// the status, so a second tap is needed to toggle the favorite.
            		if (SessionBusiness.getInstance().isLogined()) {
            			NdWrapAnalytics.onEvent(mContext, 140306);
            			handleFavor();
            		} else {
            			login();
            		}
            	}
            	break;
            }
            default:
                break;
        }
    }
	
	/**
	 * After a successful login, the favorite status is fetched again.
	 */
	protected void login() {
    	SessionBusiness.getInstance().login(new SessionBusiness.AbsOnLoginListener() {
    		public void OnLoginSuccess() {
    			getEnshrineStatues();
    		}
    	});
    }
	
	/**
	 * Requires the app to be installed unless the page was opened from ISoftInstalledAdapter;
	 * otherwise it toasts uninstalled_app.
	 */
	public void gotoComment() {
		if(!ISoftInstalledAdapter.class.getSimpleName().equals(from) && !PackageUtil.hasInstalled(this, mBean.identifier)) {
			Toast.makeText(mContext, R.string.uninstalled_app, Toast.LENGTH_LONG).show();
		} else {
			checkIsLogin();
		}
	}

	private void checkIsLogin() {
		if (SessionBusiness.getInstance().isLogined()) {
			gotoCommentCreateActivity();
		} else {
			gotoLogin();
		}
		
	}
	/**
	 * After a successful login, the comment screen is opened; the finish callback does nothing.
	 */
	private void gotoLogin() {
		SessionBusiness.getInstance().login(new SessionBusiness.AbsOnLoginListener() {

			@Override
			public void OnLoginSuccess() {
				gotoCommentCreateActivity();

			}

			@Override
			public void OnLoginFinish() {
				// doNothing
				
			}});
	}
	
	// 第三方进入获取智能升级数据
	private void getSmartData() {
		// Runs only on external entry with a loaded bean. getInstalledVersionCode returning 0
		// counts as not installed and ends the method.
		if(mBean != null && isFromExternal) {
			int versionCode = PackageUtil.getInstalledVersionCode(mContext, mBean.identifier);
			if(versionCode == 0) {
				return;
			}
			// Queries only when the server version is newer and InstalledAppUpdate holds no
			// entries. For example, installed 10 and detail 12 with an empty map leads to a query.
			if(mBean.versionCode > versionCode && InstalledAppUpdate.getMap().isEmpty()) {
				LogUtil.d(TAG, "第三方进入获取智能升级信息");
				InstalledAppUpdate.queryHasSmartUpdate(mContext, mBean.identifier, new OnQueryHasSmartUpdateListener() {
					@Override
					public void onFinish(String result) {
						LogUtil.d(TAG, "第三方进入获取智能升级信息，智能升级大小：" + result);
						incSize = result;
						// Both beans are checked because the callback can arrive after onDestroy
						// has set them to null.
						if(mBean != null && mAppBean != null) {
							mBean.incSize = incSize;
							mAppBean.incSize = mBean.incSize;
							DetailRequestDataTask.sip.initAppSize();
							setBottomState();
						}
					}
					
				});
			}
		}

	}
	
	public void gotoCommentCreateActivity() {
		Intent intent = new Intent();
		// The extra keys are spelled exactly as CommentCreateActivity reads them.
		intent.putExtra("ResouceId", mBean.resId);
		intent.putExtra("resourceVersion", mBean.versionCode);
		intent.putExtra("resourceVersionName", mBean.version);
		intent.putExtra("indentifier", mBean.identifier);
		intent.putExtra("from", TAG);
		intent.setClass(this, CommentCreateActivity.class);
		startActivity(intent);
		
	}
	
	@Override
	protected void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request code 107, the snap adapter is taken from the request task again, then its
		// views are refreshed.
		if(requestCode == 107) {
			if(mRequestDataTask != null) {
				mSnapeAdapter = mRequestDataTask.getSnapAdapter();
			}
			if(mSnapeAdapter != null) mSnapeAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onSuccess(Object... param) {
		try {
			// Only results tagged 2013090901 are handled; param[1] must be a SoftDetialBean, and a
			// wrong type is caught below.
			if ((Integer) param[0] == 2013090901) {
				mBean = (SoftDetialBean) param[1];
				enshrineFetcher = new EnshrineBusiness(mBean.resId);
				// The favorite status is fetched only for a logged-in user who is not downloading,
				// since setFavor does not change the pause icon.
				if (SessionBusiness.getInstance().isLogined() && !downloading) {
					getEnshrineStatues();
				}
				getSmartData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onParseFailed(int code, Throwable throwable) {
		
	}

	@Override
	public void onServerSideFailed(int code, Throwable throwable) {
		
	}

	/**
	 * 按下返回键处理
	 */
	@Override
	public void onBackPressed() {
		// An open sidebar is closed first; only a second back press finishes the activity.
		if (mSlidingLayout.isOpening()) {
			mSlidingLayout.closeSidebar();
		} else {
			finish();
		}
	}
	
	@Override
	public void onEvent(int eventType, Intent data) {
		String packageName = null;
		boolean multiple = false;
		try {
			// The install, uninstall and change events share one path: read the extras, adjust the
			// view, then redraw if the event concerns this app.
			if (eventType == SystemEventConst.EVENT_TYPE_INSTALL || eventType == SystemEventConst.EVENT_TYPE_UNINSTALL || eventType == SystemEventConst.EVENT_TYPE_APP_CHANGE) {
				if(data != null) {
					multiple = data.getBooleanExtra("multiple", false);
					packageName = data.getStringExtra("packageName");
				}
				if(eventType == SystemEventConst.EVENT_TYPE_UNINSTALL && mBtnState != null) {
					mBtnState.setVisibility(View.VISIBLE);
				}
				if(eventType == SystemEventConst.EVENT_TYPE_INSTALL || eventType == SystemEventConst.EVENT_TYPE_UNINSTALL) {
					if(smartUpTipLayout != null) smartUpTipLayout.setVisibility(View.GONE);
				}
				// Redraws when the event covers several packages or names this app's identifier.
				if (multiple || (mBean != null && packageName != null && packageName.equals(mBean.identifier))) {
					setBottomState();
					
				}
			}
			// With auto-download on, installing this app launches it and exits.
			if(eventType == SystemEventConst.EVENT_TYPE_INSTALL && mAutodownload) {
				if(packageName != null && packageName.equals(mBean.identifier)) {
					PackageUtil.runApplication(mContext, packageName);
					Teltatro.exit(this);
				}
			}
			
			if(eventType == SystemEventConst.EVENT_TYPE_COMMENT && (data != null)) {
				CommentBean bean = data.getParcelableExtra("userPublish");
				String from = data.getStringExtra("from");
				// Only comments published from CommentCreateActivity are passed to the user
				// comment module.
				if(CommentCreateActivity.class.getSimpleName().equals(from)) {
					if(mAppComment != null) {
						mAppComment.setUserCommentData(bean);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
