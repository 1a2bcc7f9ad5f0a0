/*
 * Shows the device's system apps, each optionally tagged with vendor info fetched from a server.
 * onCreate puts up a loading view and calls postUrl, which reads the system app list from
 * SoftUtil, posts the package names, and on success stores the reply in the static
 * fabricationInfoMap. Success and error both remove the loading view and call refreshView, which
 * filters the list and hands it to the adapter, or shows the empty view when nothing remains.
 * Install events from SystemEvent reload the whole list, while uninstall events remove one
 * matching entry from the adapter's data and update the count.
 */
package com.belnevio.android.teltatro.manage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.FabricationInfo;
import com.belnevio.android.teltatro.bean.InstalledAppBean;
import com.belnevio.android.teltatro.business.UrlManager;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.common.view.LoadingView;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.manage.preuninstall.recycle.PreUninstallRecycleActivity;
import com.belnevio.android.teltatro.net.FetchDataHelper;
import com.belnevio.android.teltatro.net.FetchFabricationHandle;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.util.content.SoftUtil;
import com.belnevio.android.teltatro.util.content.StorageUtil;
import com.belnevio.android.teltatro.util.ui.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 显示系统预置应用列表
 * 
 */
public class SystemFabricationActivity extends NdAnalyticsActivity implements
		SystemEvent.EventListener {
	/** listview */
	private View fabricationApplistView;
	/** 没有应用页面 */
	private View fabricationNoappView;
	/** 当前页面Context */
	private Context mContext;
	/** 装载 Loading，listView 的View 显示隐藏切换只需要操作 该 View */
	private LinearLayout contentLayout;
	/** 加载界面 */
	private LoadingView mLoadView;
	/** 系统程序列表;listView 中显示的数据和数量 */
	private SysFabricationAdapter sysFabricationAdapter;
	/** 系统程序个数textview */
	private TextView sysAppAmountTextView;
	/** header头 用来标题置顶 */
	private View titleLayout;
	/** 是否处于onPause生命周期之后，用来控制生命周期一致性问题 */
	private boolean isNotOnPaused = false;
	/**
	 * Shared by every instance and null until the first successful fetch; while it is null,
	 * refreshView shows all system apps unfiltered, and refreshView looks entries up by
	 * packageName.
	 */
	public static HashMap<String, FabricationInfo> fabricationInfoMap; // 厂商信息，按包名索引

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Set true here so the first onResume after onCreate skips its refresh, because postUrl is
		// already loading; onPause clears it, so every later resume reloads the list.
		isNotOnPaused = true;
		setContentView(R.layout.activity_manage_mysystem);
		ActionBarUtility.initTitle(this,
				R.string.fabrication_activity_title_text);
		initBackBtn();
		initRightBtn();
		mLoadView = new LoadingView(this);
		contentLayout = (LinearLayout) this
				.findViewById(R.id.mysystem_contentlayout);
		// Added first, so the loading view sits above the list and empty views until one of the
		// postUrl branches removes it.
		contentLayout.addView(mLoadView.getView());
		fabricationApplistView = View.inflate(mContext,
				R.layout.layout_fabrication_list, null);
		fabricationNoappView = View.inflate(mContext,
				R.layout.layout_fabrication_noapp, null);
		contentLayout.addView(fabricationApplistView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		contentLayout.addView(fabricationNoappView);
		// Both views stay hidden until refreshView or onDataRemove decides which one to show.
		fabricationNoappView.setVisibility(View.GONE);
		fabricationApplistView.setVisibility(View.GONE);
		titleLayout = fabricationApplistView
				.findViewById(R.id.system_title_mark);
		// Pinned header starts hidden; the scroll listener in refreshView shows it once the list
		// moves past its first row.
		titleLayout.setVisibility(View.GONE);
		sysAppAmountTextView = (TextView) titleLayout
				.findViewById(R.id.manage_sysapp_amount);
		// The uninstall listener lives from here until onDestroy, so it keeps receiving events
		// while paused, unlike the install listener tied to onResume and onPause.
		SystemEvent.addListener(
				SystemEventConst.EVENT_TYPE_UNINSTALL_SYSTEM, this);
		postUrl();
	}

	private void postUrl() {
		// Called before getSysAppList; keep this order when changing the loading code.
		SoftUtil.initLauncherResolve(mContext);
		final List<InstalledAppBean> sysAppList = SoftUtil
				.getSysAppList(mContext);
		int sysAppSize = sysAppList.size();
		if (sysAppSize > 0) {
			String url = UrlManager.getFabricationUrl();
			// For packages a, b and c the loop builds "installedSofts=a;b;c", with a separator
			// between names but none at the end.
			String body = "installedSofts=";
			for (int i = 0; i < sysAppSize; i++) {
				body += sysAppList.get(i).packageName;
				if (i != sysAppSize - 1) {
					body += ";";
				}
			}
			FetchDataHelper.post(url, body,
					new FetchFabricationHandle<String, FabricationInfo>() {

						@Override
						public void onError(int code, String error) {
							// On failure the list is still shown, filtered by whatever
							// fabricationInfoMap already holds, or unfiltered on the first run.
							contentLayout.removeView(mLoadView.getView());
							refreshView(sysAppList);
						}

						@Override
						public void onSuccessed(HashMap<String, FabricationInfo> tHashMap) {
							contentLayout.removeView(mLoadView.getView());
							fabricationInfoMap = tHashMap;
							refreshView(sysAppList);
						}

						@Override
						public FabricationInfo parseItem(JSONObject jsonObject)
								throws JSONException {
							FabricationInfo fabricationInfo = new FabricationInfo();
							fabricationInfo.initJsionObject(jsonObject);
							return fabricationInfo;
						}

						@Override
						public String getValue(FabricationInfo item) {
							return item.getIdentifier();
						}
					});
		} else {
			// No system apps means no request is sent and refreshView goes straight to the empty
			// view.
			contentLayout.removeView(mLoadView.getView());
			refreshView(sysAppList);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isNotOnPaused = false;
		SystemEvent.removeListener(
				SystemEventConst.EVENT_TYPE_INSTALL_SYSTEM, this);
		PandaImageHelper.removeImage(getWindow().getDecorView());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only runs after a pause, so apps changed while the screen was in the background show up
		// on return.
		if (!isNotOnPaused) {
			refreshView(SoftUtil.getSysAppList(mContext));
		}
		SystemEvent.addListener(
				SystemEventConst.EVENT_TYPE_INSTALL_SYSTEM, this);
		PandaImageHelper.removeImage(getWindow().getDecorView());
	}

	@Override
	protected void onDestroy() {
		SystemEvent.removeListener(
				SystemEventConst.EVENT_TYPE_UNINSTALL_SYSTEM, this);
		super.onDestroy();
	}

	/**
	 * 是移除时回调此方法
	 * 
	 * @param datas
	 */
	public void onDataRemove(List<InstalledAppBean> datas) {
		// Called after an entry is removed from the adapter's own list, so the size here is the
		// remaining count; zero switches to the empty view.
		int sysAppSize = datas.size();
		if (sysAppSize > 0) {
			fabricationNoappView.setVisibility(View.GONE);
			fabricationApplistView.setVisibility(View.VISIBLE);
			TextView sysAppAmount = (TextView) this
					.findViewById(R.id.manage_sysapp_amount);
			sysAppAmount.setText(mContext
					.getString(R.string.manage_sysapp_amount, String
							.valueOf(sysAppSize)));
			setSysAppAmount(sysAppSize);
			sysFabricationAdapter.setSysAppAmount(sysAppSize);
		} else {
			fabricationNoappView.setVisibility(View.VISIBLE);
			fabricationApplistView.setVisibility(View.GONE);
		}

	}

	private void setSysAppAmount(int sysAppSize) {
		sysAppAmountTextView.setText(mContext.getString(
				R.string.manage_sysapp_amount, String.valueOf(sysAppSize)));
	}

	/**
	 * Example: the map holds A with state 2 and B with state 1, and C is absent; the shown list is
	 * B and C. A's bean still gets its fabricationInfo attached, because the passed beans are
	 * modified in place before filtering.
	 */
	private void refreshView(List<InstalledAppBean> tempAppList) {
		List<InstalledAppBean> sysAppList = new ArrayList<InstalledAppBean>();
		if (fabricationInfoMap == null) {
			sysAppList = tempAppList;
		} else {
			for (InstalledAppBean installedAppBean : tempAppList) {
				if (fabricationInfoMap.containsKey(installedAppBean.packageName)) {
					FabricationInfo fabricationInfo = fabricationInfoMap
							.get(installedAppBean.packageName);
					installedAppBean.fabricationInfo = fabricationInfo;
					// 状态为2的应用不显示
					if (fabricationInfo.getState() != 2) {
						sysAppList.add(installedAppBean);
					}
				} else {
					sysAppList.add(installedAppBean);
				}
			}
		}
		int sysAppSize = sysAppList.size();
		if (sysAppSize > 0) {
			fabricationNoappView.setVisibility(View.GONE);
			fabricationApplistView.setVisibility(View.VISIBLE);
			setSysAppAmount(sysAppSize);
			ListView sysapplistView = (ListView) this
					.findViewById(R.id.manage_sysapplist);
			// The listener is installed again on each refresh; it only touches the header's
			// visibility when it actually needs to change.
			sysapplistView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view,
						int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if (firstVisibleItem > 0) {
						if (titleLayout.getVisibility() != View.VISIBLE) {
							titleLayout.setVisibility(View.VISIBLE);
						}
					} else {
						if (titleLayout.getVisibility() != View.GONE) {
							titleLayout.setVisibility(View.GONE);
						}
					}
				}
			});
			// The adapter is built once around the ListView and reused, so later refreshes just
			// pass it the new list and count.
			if (sysFabricationAdapter == null) {
				sysFabricationAdapter = new SysFabricationAdapter(mContext,
						sysapplistView);
			}
			sysFabricationAdapter.refreshView(sysAppList);
			sysFabricationAdapter.setSysAppAmount(sysAppSize);
		} else {
			fabricationNoappView.setVisibility(View.VISIBLE);
			fabricationApplistView.setVisibility(View.GONE);
		}
	}

	private void initBackBtn() {
		Button backBtn = (Button) findViewById(R.id.titlebar_back_btn);
		if (backBtn != null) {
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SystemFabricationActivity.this.finish();
				}
			});
		}
	}

	private void initRightBtn() {
		Button rightBtn = (Button) findViewById(R.id.titlebar_right_btn);
		if (StorageUtil.isSdExsit()) {
			rightBtn.setVisibility(View.VISIBLE);
		} else {
			rightBtn.setVisibility(View.GONE);
		}
		// This line leaves the button visible whatever the SD-card check above decided; the check
		// that governs navigation runs in intoPapierkorb on click.
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(R.string.titlebar_right_btn_recycle_text);
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NdWrapAnalytics.onEvent(mContext, 182015);
				SystemFabricationActivity.intoPapierkorb(SystemFabricationActivity.this.mContext);
			}
		});
	}

	/**
	 * 观察者模式: 事件监听
	 */
	@Override
	public void onEvent(int eventType, Intent data) {
		// Any exception is caught and printed, so a malformed event cannot crash the activity from
		// inside the listener callback.
		try {
			if (eventType == SystemEventConst.EVENT_TYPE_INSTALL_SYSTEM) {
				refreshView(SoftUtil.getSysAppList(mContext));
			} else if (eventType == SystemEventConst.EVENT_TYPE_UNINSTALL_SYSTEM
					&& data != null) {
				// The uninstalled package name arrives as the "packageName" extra and is matched
				// against the adapter's current data, not a fresh system list.
				String packageName = data.getStringExtra("packageName");
				if (sysFabricationAdapter != null
						&& sysFabricationAdapter.getData() != null) {
					List<InstalledAppBean> appBeans = sysFabricationAdapter
							.getData();
					for (InstalledAppBean bean : appBeans) {
						if (bean.packageName.equals(packageName)) {
							NdWrapAnalytics.onEvent(mContext, 182012);
							String name = bean.name;
							// Removes the bean from the adapter's list in place; the break right
							// after means the loop never iterates again over the changed list.
							appBeans.remove(bean);
							sysFabricationAdapter.notifyDataSetChanged();
							// Updates the count text, the header and the adapter's count, or
							// switches to the empty view when this was the last app.
							this.onDataRemove(sysFabricationAdapter.getData());
							ToastUtil.showToast(mContext, (mContext
									.getString(R.string.manage_move_potshover,
											name)));
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 跳转到回收站界面，无SD卡时提示
	 */
	public static void intoPapierkorb(Context context) {
		// Static so it can be called with any Context; without an SD card it shows a toast instead
		// of opening the recycle screen.
		if (StorageUtil.isSdExsit()) {
			Intent intent = new Intent(context, PreUninstallRecycleActivity.class);
			context.startActivity(intent);
		} else {
			ToastUtil.showToast(context,
					R.string.uninstall_documentlist_toast_str1);
		}
	}
}
