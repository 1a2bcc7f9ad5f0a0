/*
 * Builds and drives an app detail screen once its data request succeeds. refresh receives a
 * request id, a context and a SoftDetialBean. For one id it inflates the layout, copies
 * download-URL values into the activity's AppBean, fills screenshots, base info, like/dislike
 * counters and the content modules, and adds them inside a ScrollView to the activity. Every
 * refresh then passes through hobbyRefresh, which records a successful like or dislike and redraws
 * the counters. Clicks start a HobbyTask or a login, build share content, or toggle the sidebar,
 * all reading the fields that refresh filled in; clear releases those references.
 */
package com.belnevio.android.teltatro.detail.module;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.LazyViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.bean.InstalledAppBean;
import com.belnevio.android.teltatro.bean.LikeUnlikeBean;
import com.belnevio.android.teltatro.bean.SoftDetialBean;
import com.belnevio.android.teltatro.business.AppTypeBusiness;
import com.belnevio.android.teltatro.business.InstalledAppUpdate;
import com.belnevio.android.teltatro.business.LikeBusiness;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.detail.DetailActivity;
import com.belnevio.android.teltatro.detail.DetailHelper;
import com.belnevio.android.teltatro.detail.ImageAdapter;
import com.belnevio.android.teltatro.detail.handle.SuccessThenRefresh;
import com.belnevio.android.teltatro.detail.sidebar.DetailSidebarManager;
import com.belnevio.android.teltatro.detail.sidebar.SlidingLayout;
import com.belnevio.android.teltatro.detail.sidebar.SlidingLayout.SidebarListener;
import com.belnevio.android.teltatro.detail.task.HobbyTask;
import com.belnevio.android.teltatro.detail.task.Task;
import com.belnevio.android.teltatro.detail.task.Task.HandleType;
import com.belnevio.android.teltatro.download.AppStateBusiness;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.pandaimage.UrlImage;
import com.belnevio.android.teltatro.provider.LikeProvider.LikeInfo;
import com.belnevio.android.teltatro.receiver.PackageChangeReceiver;
import com.belnevio.android.teltatro.sessionmanage.SessionBusiness;
import com.belnevio.android.teltatro.util.content.StringUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.belnevio.android.teltatro.web.WebViewActivity;
import com.belnevio.android.teltatro.widget.WaitingView;
import com.teltatro.sdk.R;

import java.util.ArrayList;
import java.util.Map;

public class DetailDataRequestSuccessImplements extends SuccessThenRefresh
		implements View.OnClickListener, SidebarListener {
	DetailActivity detailActivity;
	/**
	 * Starts as an empty bean, is replaced by the bean passed to refresh, and is set to null by
	 * clear.
	 */
	SoftDetialBean mBean = new SoftDetialBean();
	Context mContext;
	View mLayout;
	ScrollView mOverScrollView;

	CheckedTextView like;
	private ImageView gradeImg;
	CheckedTextView unlike;
	DetailAppModuleFactory moduleFactory;
	private ImageAdapter mAdapter;

	/**
	 * 图片滚动
	 */
	private LazyViewPager viewFlow;
	private ImageButton shareBtn;
	private SlidingLayout mSlidingLayout;
	private RelativeLayout mContentLayout;
	private DetailSidebarManager mDetailSidebarManager;

	private String incSize = "0";

	/**
	 * Reused parser: initAppBean loads mBean.downloadUrl into it and reads the app's query values
	 * from it.
	 */
	private UrlParse downloadUrlParse = new UrlParse();

	/**
	 * Opened in WebViewActivity by the report icon's click handler in initAppBaseInfo.
	 */
	private final String FEED_BACK_URL = SystemConst.BASE_URL + "/Help/faa";

	/**
	 * Holds the current like/dislike state. initAppBaseInfo seeds it with the stored status,
	 * onClick asks it for the value that HobbyTask sends, and hobbyRefresh stores the LikeInfo in
	 * it.
	 */
	private LikeUnlikeBean mLikeUnlikeBean = new LikeUnlikeBean();

	/**
	 * Reset to false on each detail refresh, set to true just before a HobbyTask starts, and
	 * passed to that task.
	 */
	private Boolean likeunlike = false;

	@Override
	public void refresh(Object... param) {
		// param[0] must be an Integer request id, or the cast throws. The progress dialog is
		// cancelled for every id, including the one shown by onClick before a HobbyTask.
		int rid = (Integer) param[0];
		WaitingView.cancelProgress();
		// Only this id builds the screen: param[1] must be the DetailActivity and param[2] the
		// SoftDetialBean. A null context or bean returns early, so hobbyRefresh is skipped too.
		if (rid == 2013080701) {
			likeunlike = false;
			mContext = (Context) param[1];
			if (mContext == null) {
				return;
			}

			detailActivity = (DetailActivity) mContext;

			if (param[2] == null) {
				return;
			}
			mBean = (SoftDetialBean) param[2];

			// Inflated with no parent so the view can be added to the ScrollView created below.
			mLayout = View.inflate(mContext, 2130903150, null);

			shareBtn = (ImageButton) mLayout
					.findViewById(R.id.app_detail_btn_share);
			shareBtn.setOnClickListener(this);
			gradeImg = (ImageView) mLayout.findViewById(R.id.grade_img);
			// Levels other than 0, 6, 12, 15 and 18 leave the grade image as the layout sets it.
			switch (mBean.level) {
			case 6:
				this.gradeImg.setImageResource(2130837915);
				break;
			case 12:
				this.gradeImg.setImageResource(2130837912);
				break;
			case 15:
				this.gradeImg.setImageResource(2130837913);
				break;
			case 18:
				this.gradeImg.setImageResource(2130837914);
				break;
			case 0:
				this.gradeImg.setImageResource(2130837911);
				break;
			default:
				break;
			}
			mContentLayout = (RelativeLayout) mLayout
					.findViewById(R.id.detail_content_layout);
			mContentLayout.setOnClickListener(this);
			mOverScrollView = new ScrollView(mContext);
			mOverScrollView.addView(mLayout);

			// The loading view is removed before the detail content is added to the activity.
			detailActivity.content.removeView(detailActivity.mLoadView.getView());
			// Must come before initAppBean, which copies mBean.incSize into detailActivity.mAppBean; with no
			// other value it stays "0".
			mBean.incSize = incSize;
			// Registered under the package identifier, so package changes for this app reach the
			// activity's package listener.
			PackageChangeReceiver
					.registerListener(mBean.identifier, detailActivity.mPackageChanger);
			// App基本信息
			initAppBean();
			detailActivity.fuction_bar.setVisibility(View.VISIBLE);
			detailActivity.mBtnState.setVisibility(View.VISIBLE);
			detailActivity.btnPause.setVisibility(View.VISIBLE);
			detailActivity.btn_comment.setVisibility(View.VISIBLE);

			// 下载按钮状态
			detailActivity.initBottomLayout();

			// 是否自动下载
			detailActivity.mAutodownload = detailActivity.getIntent().getBooleanExtra("AUTODOWNLOAD",
					false);
			// Auto download needs the intent extra and one of the states 14, 4 or 1; performClick
			// runs the same handler as a user tap, so initBottomLayout must run first to set up
			// the button.
			if (detailActivity.mAutodownload
					&& (detailActivity.mAppBean.state == 14
							|| detailActivity.mAppBean.state == 4 || detailActivity.mAppBean.state == 1)) {
				{
					detailActivity.mBtnState.performClick();
				}
			}

			// 程序截图区域
			initSnapShots();
			loadSnapShots(mBean.snapshots);
			// APP基本信息
			initAppBaseInfo();

			// 各个模块
			moduleFactory = new DetailAppModuleFactory(mContext, mBean);
			loadModule();
			// 最外层
			detailActivity.detail_content.addView(mOverScrollView);
			// The activity is notified, with another id, only after the scroll view is added.
			detailActivity.onSuccess(2013090901, mBean);
			initSlidingView();
			((NdAnalyticsActivity) mContext).addIgnorView(viewFlow);
		}
		// Runs for every id, including the detail one; hobbyRefresh acts only on its own id.
		hobbyRefresh(rid, param);
	}

	/** 点赞与踩的刷新 */
	private void hobbyRefresh(int rid, Object... param) {
		// For this id param[2] must be non-null, since toString is called outside the try.
		if (rid == 2013090902 && param[2].toString().equals("Success")) {
			try {
				LikeInfo info = new LikeInfo();
				// Stored under the same key that getStatus builds (idfsid as int, TYPE_DETAIL), so
				// setLikeAndUnlikeView then reads back the new status.
				info.id = StringUtil.stringToInt(mBean.idfsid);
				info.type = LikeInfo.TYPE_DETAIL;
				mLikeUnlikeBean.setLikeInfo(info);
				LikeBusiness.insertOrUpdate(mContext, info);
				// 设置界面显示
				setLikeAndUnlikeView();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置详情界面各个模块的内容
	 */
	private void loadModule() {
		// 更新日志
		LinearLayout content_linear = (LinearLayout) mLayout
				.findViewById(R.id.detail_updatalog);
		// Each key must yield the module class it is cast to, or the cast throws. The modules are
		// stored on detailActivity so the activity can reach them later.
		detailActivity.mAppIntroUpdateInfo = (AppIntroUpdateInfoModule) moduleFactory
				.createModule("appIntro");
		// initView builds each module's view, which goes into its own container in the inflated
		// layout.
		content_linear.addView(detailActivity.mAppIntroUpdateInfo.initView());

		// 隐私警告
		LinearLayout warn_container = (LinearLayout) mLayout
				.findViewById(R.id.detail_app_warn);
		detailActivity.mAppAuthentication = (AppAuthenticationModule) moduleFactory
				.createModule("authenticate");
		warn_container.addView(detailActivity.mAppAuthentication.initView());

		LinearLayout editor_comment_layout = (LinearLayout) mLayout
				.findViewById(R.id.editor_contaier);
		detailActivity.mAppEditorComment = (AppEditorCommentModule) moduleFactory
				.createModule("editorcomment");
		editor_comment_layout.addView(detailActivity.mAppEditorComment.initView());

		LinearLayout comment_layout = (LinearLayout) mLayout
				.findViewById(R.id.detail_comment_layout);
		detailActivity.mAppComment = (AppCommentModule) moduleFactory
				.createModule("appcomment");
		comment_layout.addView(detailActivity.mAppComment.initView());

		LinearLayout recommend_container = (LinearLayout) mLayout
				.findViewById(R.id.detail_app_recommended);
		detailActivity.mRecommendAppModule = (AppRecommendModule) moduleFactory
				.createModule("recommend");
		recommend_container.addView(detailActivity.mRecommendAppModule.initView());

		LinearLayout un_balanced = (LinearLayout) mLayout
				.findViewById(R.id.un_balanced);
		detailActivity.mWhereEdgeIn = (AppSpecialTopicModule) moduleFactory
				.createModule("WhereEdgeIn");
		un_balanced.addView(detailActivity.mWhereEdgeIn.initView());
	}

	// 根据下载地址填充App基本信息
	private void initAppBean() {
		try {
			// Values come from the download URL's query; resId falls back to 0 when absent. An
			// exception leaves the fields assigned before it set and the rest unchanged.
			downloadUrlParse.iniUrl(mBean.downloadUrl);
			// 商品价格
			detailActivity.mAppBean.price = downloadUrlParse.getValue("price");
			// appName
			detailActivity.mAppBean.name = downloadUrlParse.getUtf8Value("resName");
			// packageName
			detailActivity.mAppBean.identifier = downloadUrlParse.getValue("identifer");
			// versionName
			detailActivity.mAppBean.versionName = downloadUrlParse
					.getUtf8Value("versionName");
			detailActivity.mAppBean.resId = downloadUrlParse.getInteger("resId", 0);
			// Stores the URL as UrlParse rebuilds it with toString, not the raw mBean.downloadUrl.
			detailActivity.mAppBean.downloadUrl = downloadUrlParse.toString();
			detailActivity.mAppBean.warn = mBean.warn;
			detailActivity.mAppBean.versionCode = mBean.versionCode;
			// 等级
			detailActivity.mAppBean.score = mBean.score;
			// app类型
			detailActivity.mAppBean.speciesType = mBean.speciesType;
			// 增量包信息
			detailActivity.mAppBean.incSize = mBean.incSize;
			downloadUrlParse.iniUrl(mBean.downloadUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initSnapShots() {
		this.viewFlow = (LazyViewPager) mLayout
				.findViewById(R.id.feature_item_viewpager);
		// Asks the parent ScrollView not to intercept, so horizontal swipes reach the pager, and
		// returns false so the pager still handles the event. With no parent it returns true and
		// consumes the event.
		this.viewFlow.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = true;
				if (viewFlow != null && viewFlow.getParent() != null) {
					viewFlow.getParent().requestDisallowInterceptTouchEvent(
							true);
					result = false;
				}
				return result;
			}
		});
		// The adapter gets the whole bean; loadSnapShots adds the screenshot list afterwards.
		this.mAdapter = new ImageAdapter(mContext, mBean);
		viewFlow.setAdapter(this.mAdapter);
		viewFlow.setBackgroundColor(Color.rgb(57, 57, 57));
	}

	public void loadSnapShots(ArrayList<String> snapshots) {
		// A null or empty list hides the pager; otherwise the list is added and the adapter set
		// again so the pager rebuilds its pages.
		if (snapshots == null || snapshots.size() == 0) {
			this.viewFlow.setVisibility(View.GONE);
		} else {
			this.mAdapter.addList(snapshots);
			this.viewFlow.setAdapter(mAdapter);
		}
	}

	/* 程序基本信息 */
	public void initAppBaseInfo() {
		// 隐私指引
		ImageView report = (ImageView) mLayout
				.findViewById(R.id.detail_top_report);
		report.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				NdWrapAnalytics.onEvent(detailActivity, 182035);
				Intent intent = new Intent(detailActivity, WebViewActivity.class);
				intent.putExtra("URL", FEED_BACK_URL);
				intent.putExtra("SHOWTITLE", false);
				intent.putExtra("TITLE", detailActivity.getString(2131298018));
				detailActivity.startActivity(intent);
			}
		});

		// A non-empty introreason hides the report icon; INVISIBLE keeps its space in the layout.
		if (mBean.introreason != null && !"".equals(mBean.introreason)) {
			report.setVisibility(View.INVISIBLE);
		} else {
			report.setVisibility(View.VISIBLE);
		}

		// Icon
		ImageView head = (ImageView) mLayout.findViewById(R.id.icon);
		loadImage(head, mBean.iconUrl);
		// 角标
		ImageView iv = (ImageView) mLayout.findViewById(R.id.app_tag);
		AppTypeBusiness.showTypeInDetail(iv, mBean.appType);

		// Name
		TextView app_name = (TextView) mLayout.findViewById(R.id.app_title);
		app_name.setText(mBean.resName);

		// Star
		LinearLayout starlinear = (LinearLayout) mLayout
				.findViewById(R.id.rank_linear);
		DetailHelper.composeStarView(starlinear, mBean.star, mContext);

		// Download Number
		TextView downloadNum = (TextView) mLayout
				.findViewById(R.id.down_load_num);
		downloadNum.setText(mContext.getString(
				2131296838, mBean.downloadNumber));

		// Version,Time
		TextView app_version = (TextView) mLayout
				.findViewById(R.id.app_version);
		app_version.setText("版本:" + mBean.version);
		TextView app_release_time = (TextView) mLayout
				.findViewById(R.id.app_release_time);
		app_release_time.setText("時間:" + mBean.updateTime);

		// Size
		initAppSize();

		// Language
		TextView app_language = (TextView) mLayout.findViewById(R.id.app_lan);
		app_language.setText(mBean.lan);

		like = (CheckedTextView) mLayout.findViewById(R.id.detail_like);
		unlike = (CheckedTextView) mLayout.findViewById(R.id.detail_unlike);
		like.setOnClickListener(this);
		unlike.setOnClickListener(this);
		// The status drawn on the counters also seeds mLikeUnlikeBean; on failure the bean's state
		// is left unset and the trace printed.
		try {
			int status = setLikeAndUnlikeView();
			mLikeUnlikeBean.setHobby(status);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化Size，如果是智能升级则加载出智能升级Size
	 */
	public void initAppSize() {
		TextView app_size = (TextView) mLayout.findViewById(R.id.app_size);
		try {
			// Smart update is chosen when checkNormalOrSmartUpdate returns 14; the incremental
			// size then comes from the installed-update map entry, else from mBean.incSize. Any
			// exception falls back to the full size.
			Map<String, InstalledAppBean> map = InstalledAppUpdate.getMap();
			InstalledAppBean upadtableInfo = map.get(detailActivity.mAppBean.identifier);
			boolean smartUpdate = AppStateBusiness.checkNormalOrSmartUpdate(
					detailActivity.mAppBean) == 14;
			if (smartUpdate) {
				app_size.setTextColor(detailActivity.getResources().getColor(
						2131165305));
				if (upadtableInfo == null) {
					app_size.setText(mBean.incSize);
				} else {
					app_size.setText(upadtableInfo.incSize);
				}
			} else {
				app_size.setText(mBean.size);
			}
		} catch (Exception e) {
			e.printStackTrace();
			app_size.setText(mBean.size);
		}
	}

	private int setLikeAndUnlikeView() {
		// Server counts are shown with one added for the user's own stored vote: digg "10" with
		// status LIKE shows "11". The checked button uses one colour and the unchecked button the
		// other.
		String likeStr = mBean.hobby.digg;
		String unlikeStr = mBean.hobby.bury;
		int status = getStatus(mContext, StringUtil.stringToInt(mBean.idfsid));
		if (status == LikeInfo.STATUS_LIKE) {
			likeStr = String.valueOf(StringUtil.stringToInt(likeStr) + 1);
			like.setChecked(true);
			like.setTextColor(mContext.getResources().getColor(
					2131165278));
			unlike.setChecked(false);
			unlike.setTextColor(mContext.getResources().getColor(
					2131165290));
		} else if (status == LikeInfo.STATUS_UNLIKE) {
			unlikeStr = String.valueOf(StringUtil.stringToInt(unlikeStr) + 1);
			like.setChecked(false);
			like.setTextColor(mContext.getResources().getColor(
					2131165290));
			unlike.setChecked(true);
			unlike.setTextColor(mContext.getResources().getColor(
					2131165278));
		} else {
			like.setChecked(false);
			like.setTextColor(mContext.getResources().getColor(
					2131165290));
			unlike.setTextColor(mContext.getResources().getColor(
					2131165290));
			unlike.setChecked(false);
		}
		like.setText(likeStr);
		unlike.setText(unlikeStr);
		return status;
	}

	/**
	 * 查询该应用的点赞/踩状态
	 */
	public int getStatus(Context context, int identityId) {
		// Builds the lookup key (id plus TYPE_DETAIL) that hobbyRefresh also stores under.
		LikeInfo likeInfo = new LikeInfo();
		likeInfo.id = identityId;
		likeInfo.type = LikeInfo.TYPE_DETAIL;
		return LikeBusiness.getStatus(context, likeInfo);
	}

	private void loadImage(ImageView view, String url) {
		PandaImageHelper.load(view, new UrlImage(url),
				2130838036);
	}

	@Override
	public void onClick(View v) {
		// A null or empty uin means no session: the click starts a login whose success calls
		// getEnshrineStatues, and no hobby task starts for that click.
		String userUin = SessionBusiness.getInstance().getUserUin();
		switch (v.getId()) {
		// 点赞
		case R.id.detail_like:
			if (userUin != null && !userUin.equals("")) {
				likeunlike = true;
				// like() gives the hobby value sent by the task; the progress shown here is
				// cancelled by the next refresh call.
				int hobby = mLikeUnlikeBean.like();
				WaitingView.showProgress(mContext);
				Task<String> hobbyTask = new HobbyTask(mContext,
						HandleType.refreshToHandleObj, hobby, mBean,
						likeunlike);
				Task.newTask(hobbyTask);
			} else {
				SessionBusiness.getInstance().login(
						new SessionBusiness.AbsOnLoginListener() {
							@Override
							public void OnLoginSuccess() {
								detailActivity.getEnshrineStatues();
							}
						});
			}
			break;
		// 踩
		case R.id.detail_unlike:
			if (userUin != null && !userUin.equals("")) {
				likeunlike = true;
				// Same flow as the like branch, with unlike() giving the value sent.
				int hobby = mLikeUnlikeBean.unlike();
				WaitingView.showProgress(mContext);
				Task<String> hobbyTask = new HobbyTask(mContext,
						HandleType.refreshToHandleObj, hobby, mBean,
						likeunlike);
				Task.newTask(hobbyTask);

			} else {
				SessionBusiness.getInstance().login(
						new SessionBusiness.AbsOnLoginListener() {
							@Override
							public void OnLoginSuccess() {
								detailActivity.getEnshrineStatues();
							}
						});
			}
			break;
		// 分享
		case R.id.app_detail_btn_share:
			try {
				// Built with the application context from Teltatro; failures are only printed.
				ShareHelper sh = new ShareHelper(Teltatro.getContext(), mBean);
				sh.getShareContent();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// 侧边栏 按钮
		case R.id.detail_content_layout:
			// initSlidingView looks the layout up on first use. Each click toggles the sidebar;
			// the manager is created once and refilled every time with an AppBean built by
			// getAppBean.
			NdWrapAnalytics.onEvent(mContext, 181014);
			initSlidingView();
			if (mSlidingLayout != null) {
				if (mSlidingLayout.isOpening()) {
					mSlidingLayout.closeSidebar();
				} else {
					mSlidingLayout.openSidebar(true);
				}
				if (mDetailSidebarManager == null) {
					mDetailSidebarManager = new DetailSidebarManager();
				}
				if (mSlidingLayout != null) {
					mDetailSidebarManager.initDetailSidebarData(detailActivity,
							mSlidingLayout, mBean, getAppBean(mBean));
				}

			}
			break;
		default:
			break;
		}
	}

	/** ============ 侧边栏 Sliding layout ====== */
	@Override
	public void onSidebarOpening() {
	}

	/**
	 * These listener methods on this class do nothing; the listener that acts is the anonymous one
	 * set in initSlidingView.
	 */
	@Override
	public void onSidebarOpened() {
	}

	@Override
	public void onSidebarClosed() {
	}

	@Override
	public boolean onContentTouchedWhenOpening() {
		return false;
	}

	void initSlidingView() {
		try {
			// Only the first call looks up the layout; later calls reuse it. If setup throws, the
			// trace is printed and onClick's null check guards the case where mSlidingLayout stays
			// null.
			if (mSlidingLayout == null) {
				mSlidingLayout = (SlidingLayout) detailActivity
						.findViewById(R.id.sliding);
				mSlidingLayout.setGestureDetector(new GestureDetector(
						mSlidingLayout));
				mSlidingLayout.setListener(new SidebarListener() {

					@Override
					public void onSidebarOpening() {
					}

					@Override
					public void onSidebarOpened() {
						// Opening adds the sidebar list to the activity's ignored views and
						// closing removes it; after clear mContext is null and both are skipped.
						if (mContext != null) {
							((NdAnalyticsActivity) mContext)
									.addIgnorView(mSlidingLayout
											.findViewById(R.id.detail_sidebar_list));
						}
					}

					@Override
					public void onSidebarClosed() {
						if (mContext != null) {
							((NdAnalyticsActivity) mContext)
									.removeIgnorView(mSlidingLayout
											.findViewById(R.id.detail_sidebar_list));
						}
					}

					@Override
					public boolean onContentTouchedWhenOpening() {
						return false;
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies fields straight from the bean rather than from the download URL, taking versionName
	 * from version; a null bean gives null.
	 */
	AppBean getAppBean(final SoftDetialBean bean) {
		AppBean mAppBean = null;
		if (bean != null) {
			mAppBean = new AppBean();
			mAppBean.price = bean.price;
			mAppBean.name = bean.resName;
			mAppBean.identifier = bean.identifier;
			mAppBean.versionName = bean.version;
			mAppBean.resId = bean.resId;
			mAppBean.downloadUrl = bean.downloadUrl;
			mAppBean.warn = bean.warn;
			mAppBean.versionCode = bean.versionCode;
		}
		return mAppBean;
	}

	/**
	 * Returns the screenshot adapter: null before the first detail refresh and after clear.
	 */
	public PagerAdapter getSnapAdapter() {
		return this.mAdapter;
	}

	/**
	 * Unregisters detailActivity from the five system events and drops the views, the bean and the context.
	 * After this, refresh and the click handlers must not be reached.
	 */
	public void clear() {
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_INSTALL, detailActivity);
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_UNINSTALL, detailActivity);
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, detailActivity);
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_LOGIN_CHANGE,
				detailActivity);
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_COMMENT, detailActivity);
		moduleFactory = null;
		mBean = null;
		mContext = null;
		mLayout = null;
		detailActivity = null;
		mOverScrollView = null;
		viewFlow = null;
		mAdapter = null;
		like = null;
		unlike = null;
		shareBtn = null;
		mSlidingLayout = null;
		mContentLayout = null;

	}

	@Override
	protected void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
