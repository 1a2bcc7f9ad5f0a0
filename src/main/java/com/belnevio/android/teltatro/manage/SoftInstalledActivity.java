/*
 * Shows the user's installed apps in a four-page pager, sorted by name, install time, size and
 * usage, and uninstalls the apps checked on the page now shown. onCreate shows a loading view and
 * fetches the installed-app list on a background thread. Only when that returns are the root
 * button, pager and click handlers set up, and each page builds its own adapter when the pager
 * asks for it. A batch uninstall needs root and confirms when more than one app is checked; each
 * app's callbacks update the page, and a failure posts a message to mHandler that runs
 * removePackage on the other checked apps. Each removed app, from here or from an uninstall event
 * elsewhere, goes into mUninstalledSoftList while the network is available, and a notice then
 * opens a web report dialog that sends those package names.
 */
package com.belnevio.android.teltatro.manage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.LazyViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.activity.customdialog.SystemAlertDialog;
import com.belnevio.android.teltatro.bean.SoftItem;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.common.util.UiHelper;
import com.belnevio.android.teltatro.common.view.LoadingView;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.main.MainActivity;
import com.belnevio.android.teltatro.manage.AbstractExpandableAdapter.MyAppBean;
import com.belnevio.android.teltatro.manage.AbstractExpandableAdapter.SortType;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.util.content.SoftUtil;
import com.belnevio.android.teltatro.util.content.TelephoneUtil;
import com.belnevio.android.teltatro.util.data.PackageUtil;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.android.teltatro.util.net.JSONUtil;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.belnevio.android.teltatro.viewpager.CustomPagerAdapter;
import com.belnevio.android.teltatro.viewpager.CustomViewPager;
import com.belnevio.android.teltatro.web.BaseWebClient;
import com.belnevio.android.teltatro.web.JavaScriptIFC;
import com.belnevio.android.pandaspace.util.jni.RootUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;

public class SoftInstalledActivity extends NdAnalyticsActivity implements View.OnClickListener, SystemEvent.EventListener{
	private final String TAG = "SoftInstalledActivity";
	/**
	 * One adapter per pager page; each stays null until its page view is built, so every lookup by
	 * page below checks for null.
	 */
	private SoftInstalledExpandAdapter nameAdapter;
	private SoftInstalledExpandAdapter timeAdapter;
	private SoftInstalledExpandAdapter userAdapter;
	private SoftInstalledExpandAdapter sizeAdapter;
	private CustomViewPager viewPager;
	private LoadingView mLoadView;
	private Button rightBtn;
	private Context mContext;
	private LinearLayout contentLayout;
	private LinearLayout mBatchFramelayout;
	//字母索引栏
	private TitleIndexView titleIndexView;
	//与索引栏绑定的提示文字
	private TextView indextTextView;
	/**
	 * Labels for the letter index bar: "#" followed by A to Z, 27 entries in all.
	 */
	private static final String[] indexs =
		{"#","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
	
	/**
	 * 未评论卸载的软件列表
	 */
	private List<SoftItem> mUninstalledSoftList = new ArrayList<SoftItem>();
	
	/**
	 * 未评论软件列表相关控件
	 */
	private TextView commentUninsallSoftNotice;
	private Button closeCommentNoticeButton;
	private View commentUninstallSoftLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_soft_installed);
		mContext = this;

		ActionBarUtility.initTitle(this, R.string.soft_installed);
		initBackBtn();
		contentLayout = (LinearLayout) findViewById(R.id.install_page_layout);
		mBatchFramelayout = (LinearLayout) findViewById(R.id.batch_framelayout);
		commentUninstallSoftLayout = findViewById(R.id.layout_open_comment_uninstall_soft);
		mLoadView = new LoadingView(this);
		// The loading view sits in contentLayout until initData's background work finishes and
		// removes it.
		contentLayout.addView(mLoadView.getView());
		initData();
		
		// Registered for uninstall events so that uninstalls done outside this screen are also
		// recorded for the comment report; onDestroy removes the same listener.
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UNINSTALL, this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		/*
		底层加载缓存相关：
		所有使用图片缓存加载的页面需要添加
		PandaImageHelper.removeImage(getWindow().getDecorView())方法在页面退出时清楚bitmap缓存
		 */
		PandaImageHelper.removeImage(getWindow().getDecorView());
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the addListener call in onCreate, with the same event type and listener.
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_UNINSTALL, this);
	}

	/**
	 * Calls SoftUtil.getUserInstalledAppList off the UI thread and ignores its return value.
	 * onPostExecute runs on the UI thread, removes the loading view, and only then builds the
	 * right button and the pager, so the buttons that reach viewPager are wired only after the
	 * list has been fetched.
	 */
	private void initData() {
		mLoadView.showViewLoading();
		new AsyncTask<Integer, Integer, Integer>() {

			@Override
			protected Integer doInBackground(Integer... params) {
				SoftUtil.getUserInstalledAppList(mContext);
				return null;
			}

			@Override
			protected void onPostExecute(Integer result) {
				contentLayout.removeView(mLoadView.getView());
				initRightBtn();
				initView();
			}

		}.execute(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	//初始化视图，以及相关事件
	@SuppressWarnings("deprecation")
	void initView() {
		// Page titles in pager order; this order fixes the index used by getView and by the
		// modulo-4 switches below: 0 name, 1 time, 2 size, 3 use.
		int[] titleResIds = new int[] { R.string.name, R.string.time,R.string.size, R.string.my_use};
		initUseShowGuide();
		PagerAdapter mAdapter = initAdapter(titleResIds);
		viewPager = CustomPagerAdapter.initFixedViewFlow(this, titleResIds, mAdapter, 1);
		viewPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int page) {
                
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				// Any swipe between pages hides the letter popup and resets the index bar; both
				// fields stay null until the name page has been built, hence the checks.
				if (indextTextView != null) {
					indextTextView.setVisibility(View.GONE);
				}
				if (titleIndexView != null) {
					titleIndexView.resertShow();
				}
				
			}
		});
		Button batch_uninstall_btn = (Button) findViewById(R.id.batch_uninstall_btn);
		batch_uninstall_btn.setOnClickListener(this);		
		
		commentUninsallSoftNotice = (TextView) this.findViewById(R.id.btn_open_comment_uninstall_soft);
		commentUninsallSoftNotice.setOnClickListener(this);
		closeCommentNoticeButton = (Button) this.findViewById(R.id.btn_close_comment_uninstall_soft);
		closeCommentNoticeButton.setOnClickListener(this);
	}
	
	private void initUseShowGuide() {
		PreferenceUtil.getBoolean(mContext, "KEY_FIRST_ENTER_INSTALLED_USE", true);
		
	}
	//初始化ViewPage
	private PagerAdapter initAdapter(int[] titleResIds) {
		PagerAdapter mAdapter = new CustomPagerAdapter(titleResIds) {
			@Override
			public View getView(int position) {
				View mView = null;
				switch (position) {
				case 0:
					NdWrapAnalytics.onEvent(mContext, 170053);
					mView = getNameView();
					break;
				case 1:
					NdWrapAnalytics.onEvent(mContext, 190029);
					mView = getTimeView();
					break;
				case 2:
					NdWrapAnalytics.onEvent(mContext, 170050);
					mView = getSizeView();
					break;
				case 3:
					NdWrapAnalytics.onEvent(mContext, 182038);
					mView = getUseView();
					break;

				default:
					break;
				}
				return mView;
			}
		};
		return mAdapter;
	}
	/**
	 * 字母排列
	 */
	public View getNameView() {
		// Alphabetical page: the header text follows the group of the first visible row while
		// scrolling, and the letter bar jumps the list to the group of the touched letter.
		View view = View.inflate(mContext, R.layout.layout_softinstalled_appview, null);
		final ExpandableListView mNameList = (ExpandableListView) view.findViewById(R.id.expand_listview);
		final TextView mNameTitle = (TextView) view.findViewById(R.id.soft_name_nav_bar_name);
		nameAdapter = new SoftInstalledExpandAdapter(mContext, SortType.ALPHA);
		nameAdapter.setListView(mNameList);
		mNameList.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Called on each scroll; the adapter maps the flat first visible position to the
				// title of its group, which the pinned header then shows.
				String name = nameAdapter.getTitleByFirstVisibleItem(firstVisibleItem);
				mNameTitle.setText(name);
			}
		});
		//title字母导航栏listview
		titleIndexView = (TitleIndexView) view.findViewById(R.id.titleIndexView);
		titleIndexView.setTextSize(10);
		//title字母导航栏listview中心提示
		indextTextView = (TextView) view.findViewById(R.id.indexText);
		indextTextView.setEnabled(false);
		titleIndexView.setVisibility(View.VISIBLE);
		titleIndexView.setTitles(indexs);
		titleIndexView.setOnIndexChange(new OnIndexChange() {
			
			// Dragging across the bar updates the popup letter and jumps to that group; pressing
			// down does the same and shows the popup, and lifting hides it.
			@Override
			public void IndexChange(String firstTitle) {
				setSelectInstalled(mNameList, indextTextView, nameAdapter, firstTitle);
				
			}

			@Override
			public void OnIndexViewUp() {
				indextTextView.setVisibility(View.GONE);
			}

			@Override
			public void OnIndexViewDown(final String firstTitle) {
				setSelectInstalled(mNameList, indextTextView, nameAdapter, firstTitle);
				indextTextView.setVisibility(View.VISIBLE);
				
			}
			
		});
		return view;
	}
	
	/**
	 * 设置对应的组件点击后展开
	 */
	private void setSelectInstalled(ExpandableListView mNameList, TextView indextTextView, SoftInstalledExpandAdapter softInstalledExpandAdapter, String firstTitle) {
		indextTextView.setText(firstTitle);
		// 点击字母时的定位与indextText的背景设定
		int groupHeadPosition = softInstalledExpandAdapter.getGroupHeadPosition(firstTitle);
		// getGroupHeadPosition returns -1 when no group exists for the letter. For example,
		// touching "Q" with no Q apps gives the popup the plain background and leaves the list
		// where it is; otherwise the list scrolls so that group's head row sits at the top.
		if ( groupHeadPosition != -1 ) {
			indextTextView.setBackgroundResource(R.drawable.sort_index_bg_on);
			mNameList.setSelection(groupHeadPosition);
		} else {
			indextTextView.setBackgroundResource(R.drawable.sort_index_bg);
		}
		
	}
	
	/**
	 * Same layout and header handling as the name page, with a TIME-sorted adapter and no letter
	 * bar.
	 */
	public View getTimeView() {
		View view = View.inflate(mContext, R.layout.layout_softinstalled_appview, null);
		final ExpandableListView expandList = (ExpandableListView) view.findViewById(R.id.expand_listview);
		final TextView mNameTitle = (TextView) view.findViewById(R.id.soft_name_nav_bar_name);
		timeAdapter = new SoftInstalledExpandAdapter(mContext, SortType.TIME);
		timeAdapter.setListView(expandList);
		expandList.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				String name = timeAdapter.getTitleByFirstVisibleItem(firstVisibleItem);
				mNameTitle.setText(name);
			}
		});
		return view;
	}
	
	/**
	 * The usage page shows its sorted list only once more than twice SystemConst.DAY has passed
	 * since the time stored under KEY_APPRUNTIME; before that, a wait panel shows that start date
	 * instead.
	 */
	public View getUseView() {
		View view = View.inflate(mContext, R.layout.layout_softinstalled_use, null);
		LinearLayout waitLayout = (LinearLayout) view.findViewById(R.id.use_wait_layout);
		FrameLayout sortLayout = (FrameLayout) view.findViewById(R.id.use_sort_layout);
		final ExpandableListView expandList = (ExpandableListView) view.findViewById(R.id.expand_listview);
		final TextView mNameTitle = (TextView) view.findViewById(R.id.soft_name_nav_bar_name);
		long now = System.currentTimeMillis();
		long fristrun = PreferenceUtil.getLong(mContext, "KEY_APPRUNTIME", 0L);
		// A stored time later than now, as after the clock is set back, is reset to now so the
		// difference below can't go negative; the wait period then counts again from this moment.
		if(now < fristrun) {
			PreferenceUtil.putLong(mContext, "KEY_APPRUNTIME", now);
			fristrun = now;
		}
		// With nothing stored, the default 0 makes the difference the whole current time in
		// milliseconds.
		if(now - fristrun > SystemConst.DAY * 2L) {
			waitLayout.setVisibility(View.GONE);
			sortLayout.setVisibility(View.VISIBLE);
			userAdapter = new SoftInstalledExpandAdapter(mContext, SortType.USE);
			userAdapter.setListView(expandList);
			expandList.setOnScrollListener(new AbsListView.OnScrollListener(){
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					String name = userAdapter.getTitleByFirstVisibleItem(firstVisibleItem);
					mNameTitle.setText(name);
				}
			});
		} else {
			waitLayout.setVisibility(View.VISIBLE);
			sortLayout.setVisibility(View.GONE);

			TextView timeTextView=(TextView) view.findViewById(R.id.use_time);
			if(timeTextView!=null){
				timeTextView.setText(mContext.getString(R.string.use_time_text, UiHelper.parseDateToString2(new Date(fristrun))));
			}	
		}
		return view;
	}
	
	/**
	 * Same pattern as the time page, with a SIZE-sorted adapter.
	 */
	public View getSizeView() {
		View view = View.inflate(mContext, R.layout.layout_softinstalled_appview, null);
		final ExpandableListView mNameList = (ExpandableListView) view.findViewById(R.id.expand_listview);
		final TextView mNameTitle = (TextView) view.findViewById(R.id.soft_name_nav_bar_name);
		sizeAdapter = new SoftInstalledExpandAdapter(mContext, SortType.SIZE);
		sizeAdapter.setListView(mNameList);
		mNameList.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				String name = sizeAdapter.getTitleByFirstVisibleItem(firstVisibleItem);
				mNameTitle.setText(name);
			}
		});
		return view;
	}

	//标题栏返回按钮
	private void initBackBtn() {
		// The back button may be absent from the layout, so it is wired only when found; its click
		// goes to onClick, which calls exit.
		Button backBtn = (Button)findViewById(R.id.back_btn);
		if(backBtn != null){
			backBtn.setOnClickListener(this);
		}
	}
	
	//初始化右上角一键root按钮
	private void initRightBtn() {
		// Called only from initData's onPostExecute; the top-right button becomes the one-key root
		// entry handled in onClick.
		rightBtn = (Button) findViewById(R.id.right_btn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(R.string.one_key_root_title);
		rightBtn.setOnClickListener(this);
		initShowGuide();
	}

	private void initShowGuide() {
	}
	//删除应用
	void batchUnintall() {
		// Without root nothing is uninstalled and only a toast is shown.
		if (!RootUtil.isPhoneRoot()) {
			ToastUtil.showToast(this, R.string.no_root_alert);
		} else {
			notifyChanged();
			//开始批量删除,每次卸载都记录一次
			//多应用卸载
			LinkedHashMap<String, MyAppBean> checkList = getCurCheckedList();
			// Logs the batch size in buckets: 1 to 3 checked apps give "1", 4 to 6 give "2", 7 to
			// 10 give "3", and 11 or more give "4"; for example, 5 checked apps log "2".
			if(checkList.size()<4){
				NdWrapAnalytics.onEvent(mContext, 170058,"1");
			}else if(checkList.size()<7){
				NdWrapAnalytics.onEvent(mContext, 170058,"2");
			}else if(checkList.size()<11){
				NdWrapAnalytics.onEvent(mContext, 170058,"3");
			}else{
				NdWrapAnalytics.onEvent(mContext, 170058,"4");
			}
			//批量删除
			if (checkList != null) {
				// The map key is what PackageUtil and the callbacks use to remove or retry the
				// entry, while bean.packageName is used for the silent-uninstall check.
				for (final Entry<String, MyAppBean> entry : checkList.entrySet()) {
					final String key = entry.getKey();
					final MyAppBean bean = entry.getValue();
					//判断静默卸载列表，重细节角度检查
					if(PackageUtil.getUnInstallSilenceList()
							.containsKey(bean.packageName)){
						continue;
					}
					// The callbacks update the shared bean and redraw: state 12 on start, removal
					// from the checked map on finish, state 10 plus a retry message on failure,
					// and only a redraw on cancel.
					PackageUtil.uninstallExWithouDialog(mContext, bean.packageName, key, new PackageUtil.CallBack() {
						
						@Override
						public void OnStartUninstall(String packageName) {
							bean.state = 12;
							notifyChanged();
						}
						
						@Override
						public void OnFinishUninstall(String packageName) {
							removeNamePackagename(key);
						}
						
						@Override
						public void OnFailUninstall(String packageName) {
							bean.state = 10;
							notifyChanged();
							// The retry goes through mHandler, so batchUnintallName runs on the
							// handler's thread whatever thread this callback comes from.
							sendMessage(key);
						}
						
						@Override
						public void OnCancelUninstall(String packageName) {
							notifyChanged();
						}
					});
				}
			}
		}
	}
	/**
	 * what 0 tells mHandler to run batchUnintallName, with the failed key carried in obj.
	 */
	void sendMessage(String packagename) {
		Message msg = new Message();
		msg.what = 0;
		msg.obj = packagename;
		mHandler.sendMessage(msg);//重新开启一个卸载进程
	}
	//当前页面中选中的list
	LinkedHashMap<String, MyAppBean> getCurCheckedList() {
		LinkedHashMap<String, MyAppBean> curList = null;
		// The current item is reduced modulo 4 to one of the four pages; for example, item 6 would
		// give 2, the size page. The result is null when that page's adapter hasn't been built.
		switch (viewPager.getCurrentItem()%4) {
		case 0:
			if(nameAdapter != null){
				curList = nameAdapter.getCheckedList();
			}
			break;
		case 1:
			if(timeAdapter != null){
				curList = timeAdapter.getCheckedList();
			}
			break;
		case 2:
			if(sizeAdapter != null){
				curList = sizeAdapter.getCheckedList();
			}
			break;
		case 3:
			if(userAdapter != null){
				curList = userAdapter.getCheckedList();
			}
			break;
		default:
			break;
		}
		return curList;
	}
	//多个或者一个删除时对用户进行确认提示
	void showTipDialog() {
		// app1 and app2 are filled only when more than one app is checked. The loop stops after
		// the second entry in the map's order, and those two labels plus the total count form the
		// confirmation text.
		String app1 = "";
		String app2 = "";
		LinkedHashMap<String, MyAppBean> checkList = getCurCheckedList();
		// An empty or missing checked list only shows a toast.
		if (checkList == null || checkList.size() == 0) {
			ToastUtil.showToast(this, R.string.no_soft_checked);
		} else {
			int size = checkList.size();
			if (size > 1) {
				int i = 0;//记录取到第几个
				for (final Entry<String, MyAppBean> entry : checkList.entrySet()) {
					++i;
					final MyAppBean bean = entry.getValue();
					if (i == 1) {
						app1 = bean.label;
					}else if(i == 2) {
						app2 = bean.label;
						break;
					}
				}
			}
			String msg = getString(R.string.soft_checked_many, app1, app2, size);
			// A single checked app is uninstalled at once, without confirmation. With two or more,
			// confirming runs batchUnintall and cancelling clears the page's checks through
			// cancel.
			if (size > 1) {
				// 弹出确认框
				new SystemAlertDialog.Builder(this).setInverseBackgroundForced(true).setTitle(R.string.alert).setMessage(msg) 
						.setCancelable(false)
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								batchUnintall();
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								cancel();
							}
						})
						.create().show();
			} else {
				batchUnintall();
			}
		}
	}
	//关闭activity
	void exit() {
		// Finishes this screen, then brings MainActivity forward; FLAG_ACTIVITY_REORDER_TO_FRONT
		// moves an existing MainActivity in the task to the front instead of creating another one.
		finish();
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back is handled on key up and consumed by returning true, so it goes through exit
		// instead of the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			ret = true;
		} else {
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}

	/**
	 * Clears the checks in the current page's adapter, chosen the same way as in
	 * getCurCheckedList; it is also reached through mHandler with what 1.
	 */
	public void cancel() {
		switch (viewPager.getCurrentItem()%4) {
		case 0:
			if(nameAdapter != null){
				nameAdapter.cancelCheckedList();
			}
			break;
		case 1:
			if(timeAdapter != null){
				timeAdapter.cancelCheckedList();
			}
			break;
		case 2:
			if(sizeAdapter != null){
				sizeAdapter.cancelCheckedList();
			}
			
			break;
		case 3:
			if(userAdapter != null){
				userAdapter.cancelCheckedList();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Redraws only the current page's adapter; the adapters of the other pages are not refreshed
	 * here.
	 */
	public void notifyChanged(){
		switch (viewPager.getCurrentItem()%4) {
		case 0:
			if(nameAdapter != null){
				nameAdapter.notifyDataSetChanged();
			}
			break;
		case 1:
			if(timeAdapter != null){
				timeAdapter.notifyDataSetChanged();
			}
			break;
		case 2:
			if(sizeAdapter != null){
				sizeAdapter.notifyDataSetChanged();
			}
			break;
		case 3:
			if(userAdapter != null){
				userAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Called after a successful uninstall or removal. It drops the key from the current checked
	 * map, records the app for the comment report and redraws, and once no checked app is left it
	 * offers the comment notice.
	 */
	void removeNamePackagename(String packagename) {
		LinkedHashMap<String, MyAppBean> nameList = getCurCheckedList();
		if(nameList != null){
			// A key that is already gone returns null, so the app isn't recorded twice.
			MyAppBean bean = nameList.remove(packagename);
			if(bean != null){
				addUninstallSoftSuccess(convertMyAppBean(bean.label, bean.packageName));
			}
			notifyChanged();
			if(nameList.size() == 0) {
				showUninstalledCommentNotice();
			}
		}
	}

	/**
	 * Created with the no-argument constructor while the activity is being constructed, so it is
	 * bound to that thread's looper; what 0 retries a batch and what 1 clears the checks.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (what == 0) {
				final String packagename = (String) msg.obj;
				batchUnintallName(packagename);
			} else if (what == 1) {
				cancel();
			}
		}
	};

	/**
	 * Runs after one uninstall has failed, removing every other key in the current checked map
	 * with PackageUtil.removePackage. Success goes through removeNamePackagename; failure only
	 * sets state 10 and redraws, so it posts no further retry.
	 */
	void batchUnintallName(final String _packageName) {
		LinkedHashMap<String, MyAppBean> nameList = getCurCheckedList();
		if(nameList != null){
			new PackageUtil(this);
			for (final Entry<String, MyAppBean> entry : nameList.entrySet()) {
				final String key = entry.getKey();
				// The skip is an exact match on the key, so only the app that failed is skipped.
				if (_packageName != null && key.equals(_packageName)) {
					continue;
				}
				final MyAppBean bean = entry.getValue();
				
				PackageUtil.removePackage(key, new PackageUtil.PackageOperationListener(){

					@Override
					public void onSuccess() {
						removeNamePackagename(key);
					}

					@Override
					public void onFailed(boolean isRoot, String message) {
						bean.state = 10;
						notifyChanged();
					}

				});
				
			}
		}
	}

	/**
	 * Records an uninstalled app for the report only while the network is available; apps removed
	 * offline are never added.
	 */
	public void addUninstallSoftSuccess(SoftItem item) {
		if(mUninstalledSoftList != null && TelephoneUtil.isNetworkAvailable(mContext)) {
			mUninstalledSoftList.add(item);
		}
	}
	
	public void showUninstalledCommentNotice(){
		// The notice appears only when its layout exists, at least one app has been recorded and
		// the network is available.
		if(commentUninstallSoftLayout != null && mUninstalledSoftList != null && mUninstalledSoftList.size() > 0 && TelephoneUtil.isNetworkAvailable(mContext)) {
			commentUninstallSoftLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Builds the report URL from SystemConst.BASE_URL and JSONUtil's common parameters, appends
	 * the recorded package names, and loads it in a WebView inside a dialog.
	 */
	private void showUnistalledCommentDialog() {
		View view = View.inflate(mContext, R.layout.alert_safe, null);
		final WebView reportView = (WebView) view.findViewById(R.id.webview);
		String reportUrl = SystemConst.BASE_URL + "/soft/Phone/uninstall.aspx?";
		reportUrl+=JSONUtil.getCommonUrlParam(293);
		final StringBuilder identifiers = new StringBuilder();
		identifiers.append("identifiers=");
		int listSize = mUninstalledSoftList.size();
		// Joins the identifiers with ";" and no trailing separator; for example, two recorded apps
		// a.b and c.d give "identifiers=a.b;c.d".
		for(int i = 0; i < listSize; i++) {
			SoftItem item = mUninstalledSoftList.get(i);
			identifiers.append(item.getIdentifier());
			if(i != listSize - 1) {
				identifiers.append(";");
			}
		}
		// The list is emptied once its names are in the request, so the next report holds only
		// apps removed after this point.
		mUninstalledSoftList.clear();
		reportView.getSettings().setJavaScriptEnabled(true);
		reportView.setWebViewClient(new BaseWebClient(mContext));
		// postUrl sends a POST with a null body, so the identifiers travel in the query string
		// after "&".
		reportView.postUrl(reportUrl+"&"+identifiers, null);
		final SystemAlertDialog reportDialog = new SystemAlertDialog.Builder(mContext)
		.setTitle(R.string.report_dialog_title)
		.setView(view)
		.create();
		// The page calls closeReportWindow through the object named "Android"; it closes the
		// dialog and, when jumpComment is true, shows a toast.
		reportView.addJavascriptInterface(new JavaScriptIFC() {

			public void closeReportWindow(boolean jumpComment) {
				reportDialog.dismiss();
				if(jumpComment) {
					ToastUtil.showToast(mContext, R.string.open_comment_after_uninstall);
				}
			}

		}, "Android");
		reportDialog.show();
	}
	
	/**
	 * Only the name and the identifier are set; the identifier holds the package name that the
	 * report sends.
	 */
	private SoftItem convertMyAppBean(String appName, String packageName) {
		SoftItem item = new SoftItem();
		item.setName(appName);
		item.setIdentifier(packageName);
		return item;
	}

	@Override
	public void onClick(View v) {
		// Routes the clicks of the five buttons wired in initBackBtn, initRightBtn and initView.
		switch(v.getId()) {
		case R.id.back_btn:
			exit();
			break;
		case R.id.right_btn:
			NdWrapAnalytics.onEvent(mContext, 182001);
			// The root entry needs a rooted phone. If RootUtil.isExeRoot is false,
			// RootUtil.moveSuFile first runs on a background thread, and SystemFabricationActivity
			// opens only when it returns without a RootException; otherwise a failure toast is
			// shown.
			if(RootUtil.isPhoneRoot()){
				if(!RootUtil.isExeRoot()){
					new AsyncTask<String, String, Boolean>(){
						@Override
						protected Boolean doInBackground(String... params) {
							try{
								RootUtil.moveSuFile(mContext.getApplicationContext());
							}catch(RootUtil.RootException e){
								return false;
							}
							return true;
						}
						
						@Override
						protected void onPostExecute(Boolean result) {
							if(result){
								intoSystemFabrication();
							}else{
								ToastUtil.showToast(mContext, R.string.alert_root_fail);
							}
							super.onPostExecute(result);
						}
					}.execute();
				}else{
					intoSystemFabrication();
				}
			}else{
				ToastUtil.showToast(mContext, R.string.hasno_root);
			}
			break;
		case R.id.batch_uninstall_btn:
			NdWrapAnalytics.onEvent(this, 150141);
			showTipDialog();
			break;
		case R.id.btn_open_comment_uninstall_soft:
			// Opening the report also hides the notice, since the list it refers to has just been
			// cleared.
			showUnistalledCommentDialog();
			if(commentUninstallSoftLayout != null && commentUninstallSoftLayout.getVisibility() == View.VISIBLE) {
				commentUninstallSoftLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_close_comment_uninstall_soft:
			if(commentUninstallSoftLayout != null && commentUninstallSoftLayout.getVisibility() == View.VISIBLE) {
				commentUninstallSoftLayout.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
	

	
	/**
	 * Hides the comment notice before opening SystemFabricationActivity.
	 */
	private void intoSystemFabrication() {
		if(commentUninstallSoftLayout != null && commentUninstallSoftLayout.getVisibility() == View.VISIBLE) {
			commentUninstallSoftLayout.setVisibility(View.GONE);
		}
		Intent intent = new Intent(mContext, SystemFabricationActivity.class);
		mContext.startActivity(intent);

	}

	@Override
	public void onEvent(int eventType, Intent data) {
		// Any exception, such as one from a null data intent, is caught and printed rather than
		// thrown out of the listener.
		try{
			//补充第三方软件卸载后的评论
			if(eventType == SystemEventConst.EVENT_TYPE_UNINSTALL){
				String packageName = data.getStringExtra("packageName");
				String appName = data.getStringExtra("appName");
				if(packageName != null && !"".equals(packageName)){
					SoftItem item = new SoftItem();
					item.setName(appName);
					item.setIdentifier(packageName);
					addUninstallSoftSuccess(item);
					showUninstalledCommentNotice();
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
}
