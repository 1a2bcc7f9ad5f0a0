package com.belnevio.android.teltatro.main;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.bean.ActivityBean;
import com.belnevio.android.teltatro.bean.OnekeyBean;
import com.belnevio.android.teltatro.business.ActAndParamConfigBusiness;
import com.belnevio.android.teltatro.business.DialogControlBusiness;
import com.belnevio.android.teltatro.business.OperateActivityBusiness;
import com.belnevio.android.teltatro.common.view.ActivityPageView;
import com.belnevio.android.teltatro.data.SaveFlowSetting;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.data.SystemVal;
import com.belnevio.android.teltatro.debug.DebugInfo;
import com.belnevio.android.teltatro.domain.AddressInfoManager;
import com.belnevio.android.teltatro.focus.FocusActivity;
import com.belnevio.android.teltatro.gcm.pns.PnsUtil;
import com.belnevio.android.teltatro.guid.GuidOneKeyActivity;
import com.belnevio.android.teltatro.guid.OneKeyData;
import com.belnevio.android.teltatro.message.MessageTimerTask;
import com.belnevio.android.teltatro.search.SearchActivity;
import com.belnevio.android.teltatro.sessionmanage.SessionBusiness;
import com.belnevio.android.teltatro.slidemenu.SlideMenuManager;
import com.belnevio.android.teltatro.sns.SnsActivity;
import com.belnevio.android.teltatro.soft.RankMainView;
import com.belnevio.android.teltatro.soft.SoftActivity;
import com.belnevio.android.teltatro.util.business.ShortcutUtil;
import com.belnevio.android.teltatro.util.content.TelephoneUtil;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.android.teltatro.widget.slidemenu.SlideMenu;
import com.belnevio.pandaspace.download.flow.DownloadTaskService;
import com.nd.analytics.NdAnalytics;
import com.teltatro.qbonsdk.gcm.GCMRegistration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * 程序入口。Shows the splash (WaitingView) while the start-up work begins, then the main screen: the
 * sidebar (SlideMenuManager) and five tabs (home, categories, rankings, search, me), each tab a
 * group of child activities shown in main_content. A group's id is its tab's id and its first
 * child has the same id; children pushed later are taken back with back().
 */
public class MainActivity extends ActivityGroup {

	/** 启动画面最短显示时间(ms)，自定义启动图时再加上WaitingView给出的时间 */
	private static final int SPLASH_TIME = 1500;

	private static final int MSG_SHOW_MAIN = 0;
	private static final int MSG_ONE_KEY = 1;

	/** 推送注册用的GCM sender id */
	private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	/** 一键安装的推荐应用，GuidOneKeyActivity启动时读取 */
	public static List<OnekeyBean> resultApps;

	/** 主界面是否在前台(onResume到onPause之间) */
	public static boolean isShowMainActivity = false;

	private static MainActivity mMainActContext;
	private static SlideMenu mSlideMenu;
	private static SlideMenuManager mSlideMenuManager;

	private LinearLayout mContent = null;
	/** 主界面已显示(启动画面已结束) */
	private boolean mMainShown = false;
	private int mDelayTime = 0;
	/** 当前标签页的groupId */
	private int mCurrentGroup = 0;

	/**
	 * Group id to the stack of child ids started in it; mIntentMap keeps the intent each child was
	 * started with.
	 */
	private Map<Integer, Stack<Integer>> mTabsMap = new HashMap<Integer, Stack<Integer>>();
	private Map<Integer, Intent> mIntentMap = new HashMap<Integer, Intent>();

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			if (msg.what == MSG_SHOW_MAIN) {
				showMain();
			} else if (msg.what == MSG_ONE_KEY) {
				showOneKey((OneKeyData) msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMainActContext = this;
		// 站外搜索等带数据的启动，SearchActivity创建时读取
		SystemVal.dataUri = getIntent().getData();

		// A view of its own: the shared instance stays tied to the first MainActivity.
		new WaitingView(this).exec(new WaitingView.ImDelayTimeListenter() {
			@Override
			public void setDelayTime(int time) {
				mDelayTime = time;
			}
		});

		DebugInfo.init();
		// 激活下载框架
		if (!DownloadTaskService.isRunning()) {
			DownloadTaskService.startService(getApplicationContext());
		}
		SaveFlowSetting.initSetting(this);
		ActAndParamConfigBusiness.readLocal(this);
		SessionBusiness.getInstance().autologin(new SessionBusiness.AbsOnLoginListener() {
		});
		startSync();
		MessageTimerTask.getInstance().startTimer(getApplicationContext());
		ShortcutUtil.addShortcut(this);
		registerPush();

		mHandler.sendEmptyMessageDelayed(MSG_SHOW_MAIN, SPLASH_TIME + mDelayTime);
	}

	/**
	 * 后台同步：配置、域名IP、插件列表、自定义启动图。The config goes first, because the domain check
	 * reads its parameters.
	 */
	private void startSync() {
		final Context ctx = getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				ActAndParamConfigBusiness.requestSync(ctx);
				AddressInfoManager.getInstance().setData(ctx);
				AddressInfoManager.getInstance().requestSyncAddressInfo(ctx);
				MainTaskList.getInstance(ctx).requestSyncPlugin().run();
				MainTaskList.getInstance(ctx).requestLoading().run();
			}
		}, "main sync").start();
	}

	/**
	 * 注册推送：取得GCM的registration id后向推送服务注册
	 */
	private void registerPush() {
		final Context ctx = getApplicationContext();
		GCMRegistration.register(this, GCM_SENDER_ID, new GCMRegistration.GCMRegisteredCallback() {
			@Override
			public void onGCMRegistered(final String deviceToken) {
				if (deviceToken == null || deviceToken.length() == 0) {
					return;
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							PnsUtil.register(ctx, deviceToken);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, "pns register").start();
			}

			@Override
			public void onGCMDeviceTokenEmpty() {
			}
		});
	}

	/**
	 * 启动画面结束，显示侧边栏和标签页
	 */
	private void showMain() {
		if (mMainShown) {
			return;
		}
		mMainShown = true;
		setContentView(R.layout.main_activity);
		// queued dialogs (self-update, messages) show from now on, once the home guide has ended
		DialogControlBusiness.setEnable(true);

		mSlideMenu = (SlideMenu) findViewById(R.id.main_slide_menu);
		mSlideMenuManager = new SlideMenuManager(this, findViewById(R.id.sideview_scroll_id));
		initActivityView();
		initTabBar();

		// FocusActivity listens for it to refresh the upgrade count once the request ends
		SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_AD_TODAY);
		startMainTasks();
		handleIntent(getIntent());
	}

	/**
	 * 运营活动条：请求活动列表，有活动时在标签页上方滚动显示
	 */
	private void initActivityView() {
		View activityView = findViewById(R.id.aview);
		ActivityPageView.setSaveActView(activityView);
		ActivityPageView.getInstance().setContent(this, activityView);
		OperateActivityBusiness.requestActivity(this, new OperateActivityBusiness.OnRequestActivityFinishListener() {
			@Override
			public void onFinish(List<ActivityBean> results) {
				ActivityPageView.getInstance().setActivityBean(results);
				ActivityPageView.getInstance().updataData();
			}
		});
	}

	/**
	 * 可升级应用检查；首次启动时请求一键安装的推荐应用
	 */
	private void startMainTasks() {
		final Context ctx = getApplicationContext();
		final boolean oneKeyShowed = PreferenceUtil.getBoolean(this, "KEY_ONEKEYINSTALL_SHOWED", false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				MainTaskList.getInstance(ctx).appUpdate().run();
				if (!oneKeyShowed) {
					OneKeyData data = new OneKeyData();
					if (data.getOneKeyData(ctx)) {
						mHandler.obtainMessage(MSG_ONE_KEY, data).sendToTarget();
					}
				}
			}
		}, "main tasks").start();
	}

	/**
	 * Hands the recommended apps to GuidOneKeyActivity, unless the user already has at least the
	 * server's share (ratio) of them installed. It is asked for once.
	 */
	private void showOneKey(OneKeyData data) {
		PreferenceUtil.putBoolean(this, "KEY_ONEKEYINSTALL_SHOWED", true);
		if (data.resultApps == null || data.resultApps.isEmpty()
				|| data.total - data.resultApps.size() >= data.minNum * data.total) {
			return;
		}
		resultApps = data.resultApps;
		Intent intent = new Intent(this, GuidOneKeyActivity.class);
		intent.putExtra("ahead", data.ahead);
		intent.putExtra("appSize", data.appSize);
		intent.putExtra("installedNum", data.installedNum);
		startActivity(intent);
	}

	private void initTabBar() {
		mContent = (LinearLayout) findViewById(R.id.main_content);
		RadioGroup group = (RadioGroup) findViewById(R.id.main_tab_bar);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				mCurrentGroup = checkedId;
				// Each tab is its own group, so group id and child id are the same.
				setContent(checkedId, checkedId);
			}
		});
		// Must run before the first check: setContent does nothing for an id without a stack.
		int[] ids = new int[] { R.id.home_layout, R.id.tab_soft, R.id.tab_ranking, R.id.tab_search, R.id.tab_sns };
		for (int id : ids) {
			mTabsMap.put(id, new Stack<Integer>());
		}
		group.check(SystemVal.dataUri != null ? R.id.tab_search : R.id.home_layout);
	}

	/**
	 * 切换到某个标签页
	 */
	private void groupCheck(int tabId) {
		RadioGroup group = (RadioGroup) findViewById(R.id.main_tab_bar);
		group.check(tabId);
	}

	/**
	 * 启动Intent：notify_speed(通知栏一键加速)打开侧边栏的加速；act_id 14(桌面widget)回到首页；带数据
	 * 的(站外搜索)打开搜索页。Other intents, such as REORDER_TO_FRONT, only bring the screen forward.
	 */
	private void handleIntent(Intent intent) {
		if (intent.getBooleanExtra("notify_speed", false)) {
			// Posted, so the sidebar has been measured (its width) before it opens.
			mSlideMenu.post(new Runnable() {
				@Override
				public void run() {
					if (!SlideMenu.getSlideMenuOpen()) {
						toggleSidebar();
					}
				}
			});
		} else if ("14".equals(intent.getStringExtra("act_id"))) {
			if (SlideMenu.getSlideMenuOpen()) {
				toggleSidebar();
			}
			groupCheck(R.id.home_layout);
		} else if (intent.getData() != null) {
			groupCheck(R.id.tab_search);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (intent.getData() != null) {
			SystemVal.dataUri = intent.getData();
		}
		// Before the main screen shows, showMain handles the intent.
		if (mMainShown) {
			handleIntent(intent);
		}
	}

	/**
	 * 打开或关闭侧边栏；打开时刷新内存读数
	 */
	public static void toggleSidebar() {
		if (mSlideMenu != null) {
			mSlideMenu.toggleSidebar();
			if (SlideMenu.getSlideMenuOpen() && mSlideMenuManager != null) {
				mSlideMenuManager.getMemory();
			}
		}
	}

	/**
	 * 主界面的Context，主界面不存在时为null
	 */
	public static Context getMainActContext() {
		return mMainActContext;
	}

	/**
	 * A null intent is built from childId. A child not yet in the stack is pushed with its intent.
	 * Otherwise the top of the stack is shown again with its stored intent. An unknown groupId
	 * does nothing.
	 */
	public void setContent(int groupId, int childId, Intent intent) {
		if (null == intent) {
			intent = getIntent(childId);
		}
		Stack<Integer> st = mTabsMap.get(groupId);
		if (null != st) {
			if (st.empty() || !st.contains(childId)) {
				st.push(childId);
				mIntentMap.put(childId, intent);
			} else {
				childId = st.peek();
				intent = mIntentMap.get(childId);
			}
			if (null != intent) {
				try {
					Window localWindow = getLocalActivityManager().startActivity(childId + "", intent);
					View currView = localWindow.getDecorView();
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
					params.weight = 1;
					// On API 11 and above, every child's view stays in the container, only the
					// current one visible. Older levels keep only the current view.
					if (TelephoneUtil.getApiLevel() >= 11) {
						for (int index = 0; index < mContent.getChildCount(); index++) {
							View childView = mContent.getChildAt(index);
							if (null != childView) {
								childView.setVisibility(View.GONE);
							}
						}
						if (-1 == mContent.indexOfChild(currView)) {
							mContent.addView(currView, params);
						} else {
							mContent.bringChildToFront(currView);
						}
						currView.setVisibility(View.VISIBLE);
					} else {
						mContent.removeAllViews();
						mContent.addView(currView, params);
					}
					currView.setFocusable(true);
					currView.setFocusableInTouchMode(true);
					currView.requestFocus();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void setContent(int groupId, int childId) {
		setContent(groupId, childId, null);
	}

	/**
	 * Takes childId off its group's stack and shows what is then on top; when the stack is empty
	 * the group's own first child comes back. With destroy the child activity and its view go
	 * too. An unknown groupId does nothing.
	 */
	public void back(int groupId, int childId, boolean destroy) {
		Stack<Integer> st = mTabsMap.get(groupId);
		if (null == st) {
			return;
		}
		st.remove(Integer.valueOf(childId));
		if (destroy) {
			mIntentMap.remove(childId);
			Window window = getLocalActivityManager().destroyActivity(childId + "", true);
			if (null != window && null != mContent) {
				mContent.removeView(window.getDecorView());
			}
		}
		if (st.empty()) {
			setContent(groupId, groupId);
		} else {
			setContent(groupId, st.peek());
		}
	}

	/**
	 * Ids other than the five tabs fall back to the home tab.
	 */
	private Intent getIntent(int id) {
		@SuppressWarnings("rawtypes")
		Class c = null;
		switch (id) {
			case R.id.tab_soft:
				c = SoftActivity.class;
				break;
			case R.id.tab_ranking:
				c = RankMainView.class;
				break;
			case R.id.tab_search:
				c = SearchActivity.class;
				break;
			case R.id.tab_sns:
				c = SnsActivity.class;
				break;
			case R.id.home_layout:
			default:
				c = FocusActivity.class;
				break;
		}
		return new Intent(this, c);
	}

	/**
	 * The tabs leave Back to this screen: it closes an open sidebar, then takes back the child on
	 * top of the current tab, and on a tab's first child leaves the app.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mMainShown) {
			if (SlideMenu.getSlideMenuOpen()) {
				toggleSidebar();
				return true;
			}
			Stack<Integer> st = mTabsMap.get(mCurrentGroup);
			if (null != st && !st.empty() && st.peek() != mCurrentGroup) {
				back(mCurrentGroup, st.peek(), true);
				return true;
			}
			Teltatro.exit(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isShowMainActivity = true;
		NdAnalytics.onStartSession(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isShowMainActivity = false;
		NdAnalytics.onStopSession(this);
	}

	/**
	 * Skipping super means no view or child-activity state is saved.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogControlBusiness.setEnable(false);
		mHandler.removeMessages(MSG_SHOW_MAIN);
		if (mMainActContext == this) {
			mMainActContext = null;
			mSlideMenu = null;
			if (mSlideMenuManager != null) {
				mSlideMenuManager.unregisterSystemEvent();
			}
			mSlideMenuManager = null;
		}
	}
}
