/*
 * Shows a grouped list of recommended apps loaded from a URL through NecessaryAdapter and, on
 * rooted phones only, a header that installs every listed app at once and shows how much would be
 * downloaded. initView builds the adapter as an anonymous subclass whose loadFinish hook
 * recomputes the header totals into saveSize after each load and after each app-state refresh.
 * Tapping the header opens a confirmation dialog, and confirming calls downloadAll, which walks
 * the adapter's map and starts each install or upgrade. The back key and the title-bar back both
 * go through onBack, and onDestroy unregisters the adapter's event listeners.
 */
package com.belnevio.android.teltatro.focus;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belnevio.android.teltatro.activity.base.NdAnalyticsWithSidebarActivity;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.activity.customdialog.SystemAlertDialog;
import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.bean.InstalledAppBean;
import com.belnevio.android.teltatro.business.InstalledAppUpdate;
import com.belnevio.android.teltatro.business.UrlManager;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.download.AppStateBusiness;
import com.belnevio.android.teltatro.main.MainActivity;
import com.belnevio.android.teltatro.util.content.StringUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.belnevio.android.pandaspace.util.jni.RootUtil;
import com.teltatro.sdk.R;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 必备软件
 */
public class NecessaryActivity extends NdAnalyticsWithSidebarActivity {
	/**
	 * The activity itself, set in onCreate and used for strings, size formatting, dialogs and
	 * toasts.
	 */
	Context mContext;
	/**
	 * 所属的activity的groupId，如果是在MainActivity中被创建，会有一个值，如果是在别的Activity中创建，则为0
	 */
	int mGroupActivityId;
	/**
	 * Inflated in initView and kept hidden until initNecessaryHeadView finds a rooted phone and a
	 * non-empty list.
	 */
	View necessaryHeadView;
	/**
	 * 一键安装节省流量
	 */
	long saveSize;
	/**
	 * Kept so onDestroy can unregister the adapter's system-event listeners.
	 */
	NecessaryAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is printed and swallowed, so the activity stays open with
		// whatever views were already built.
		try {
			super.onCreate(savedInstanceState);
			mContext = this;
			setContentView(2130903275);
			// Defaults to 0 when the extra is absent, which makes onBack simply finish.
			mGroupActivityId = getIntent().getIntExtra("GROUPID", 0);
			initView();
			setIsScrollFinish(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isFind = false;
		// The back key is consumed and true is returned, so the default handling does not also
		// finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			isFind = true;
		} else {
			isFind = super.onKeyDown(keyCode, event);
		}
		return isFind;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers an onCreate that failed before initView assigned the adapter.
		if (mAdapter != null) {
			mAdapter.unregisterSystemEvent();
		}
	}

	/**
	 * 点击返回键时调用
	 */
	private void onBack() {
		Activity activity = getParent();
		// Control is handed to the hosting MainActivity only when this screen is embedded in it
		// and has a nonzero group id; otherwise the activity closes.
		if (activity instanceof MainActivity && mGroupActivityId != 0) {
			MainActivity mainActivity = (MainActivity) activity;
			mainActivity.back(mGroupActivityId, 2131296859, true);
		} else {
			finish();
		}

	}

	/**
	 * 初始化View
	 */
	private void initView() {
		/* 初始化标题栏 */
		ActionBarUtility.initTitle(this, 2131296856, new ActionBarUtility.OnBackListener() {
			@Override
			public void onBackFinish() {
				onBack();
			}
		});

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		ExpandableListView exListView = (ExpandableListView) findViewById(R.id.pull2RefreshExpandableListView);

		necessaryHeadView = inflater.inflate(2130903361, null);
		((TextView) necessaryHeadView.findViewById(R.id.bag_btn)).setCompoundDrawablesWithIntrinsicBounds(
				2130838420, 0, 0, 0);
		// 一键安装隐藏起来
		necessaryHeadView.setVisibility(View.GONE);
		// loadFinish runs after each successful load and after each install, uninstall, app-change
		// or upgrade event the adapter handles, so the header totals follow the current app
		// states.
		NecessaryAdapter adapter = new NecessaryAdapter(this, UrlManager.getNecessaryStr()) {
			@Override
			protected void loadFinish() {
				// 重新设置一键安装节省空间
				initNecessaryHeadView(this, necessaryHeadView);
				super.loadFinish();
			}
		};
		// The header is added before setListView, because setListView sets the adapter and older
		// Android versions reject headers added after that.
		exListView.addHeaderView(necessaryHeadView);
		adapter.setListView(exListView);
		mAdapter = adapter;
	}

	/**
	 * Sums sizes over every app in the adapter's map, stores the difference in saveSize and builds
	 * the button label.
	 */
	private void initNecessaryHeadView(final NecessaryAdapter adapter, View head) {
		// 一键安装节省流量
		if (head != null) {
			// 只有root的手机才显示一键安装
			if (RootUtil.isPhoneRoot()) {
				head.setVisibility(View.VISIBLE);
				// allSize adds the full size of each installable or upgradable app; diffSize adds
				// what would actually be downloaded.
				long allSize = 0L;
				long diffSize = 0L;
				TextView installAllBtn = (TextView) head.findViewById(R.id.bag_btn);
				head.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						showDialog(adapter);
					}
				});
				Map<String, InstalledAppBean> upgradeMap = InstalledAppUpdate.getMap();
				Iterator<Map.Entry<String, List<AppBean>>> iter = adapter.mItem.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, List<AppBean>> entry = iter.next();
					List<AppBean> val = entry.getValue();
					for (AppBean info : val) {
						long tempAllSize = StringUtil.parseKbOrMbToLong(info.size);
						// States 1 and 4 add the full size to both totals; state 14 adds the full
						// size to allSize, and any other state adds nothing.
						if (info.state == 1 || info.state == 4) {
							allSize += tempAllSize;
							diffSize += tempAllSize;
						} else if (info.state == 14) {
							allSize += tempAllSize;
							if (upgradeMap.containsKey(info.identifier)) {
								InstalledAppBean cb = upgradeMap.get(info.identifier);
								String incSize = cb.incSize;

								// An empty or "0" incremental size counts the full size. Otherwise
								// a 10 MB upgrade with a 3 MB incSize adds 10 MB to allSize, 3 MB
								// to diffSize, and raises saveSize by 7 MB.
								if (TextUtils.isEmpty(incSize) || incSize.equals("0")) {
									diffSize += tempAllSize;
								} else {
									long longIncSize = StringUtil.parseKbOrMbToLong(incSize);
									diffSize += longIncSize;
								}
							} else {
								diffSize += tempAllSize;
							}
						}
					}
				}
				// The dialog's confirm button reads this value later to decide whether to show the
				// saving toast.
				saveSize = allSize - diffSize;
				// An empty map hides the whole header, even on a rooted phone.
				if (adapter.mItem.size() > 0) {
					// With no saving, the label shows only the total; otherwise it reads
					// "label(all  diff)", with the total struck through and the download size in
					// green.
					if (saveSize == 0) {
						String str = mContext.getString(2131296897);
						str += "(" + Formatter.formatFileSize(mContext, allSize) + ")";
						installAllBtn.setText(str);
					} else {
						StringBuilder sb = new StringBuilder();
						sb.append(mContext.getString(2131296897));
						sb.append("(");
						// These offsets mark where each formatted size starts and ends, so the two
						// spans cover exactly those sizes.
						int strIndex = sb.length();
						sb.append(Formatter.formatFileSize(mContext, allSize));
						int endIndex = sb.length();
						sb.append("  ");
						int secStrIndex = sb.length();
						sb.append(Formatter.formatFileSize(mContext, diffSize));
						int secEndIndex = sb.length();
						sb.append(")");
						SpannableStringBuilder span = new SpannableStringBuilder(sb.toString());
						span.setSpan(new StrikethroughSpan(), strIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						span.setSpan(new ForegroundColorSpan(0xff008000), secStrIndex, secEndIndex,
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						installAllBtn.setText(span);
					}
					// Shows the install button in place of the progress indicator.
					head.findViewById(R.id.bag_btn).setVisibility(View.VISIBLE);
					head.findViewById(R.id.bag_progress).setVisibility(View.GONE);
					head.setVisibility(View.VISIBLE);
				} else {
					head.setVisibility(View.GONE);
				}
			} else {
				// 不是root
				head.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 弹出确认一键安装节省空间对话框
	 * 
	 * @param adapter
	 *            NecessaryAdapter 要处理的NecessaryAdapter
	 */
	private void showDialog(final NecessaryAdapter adapter) {
		// The dialog cannot be dismissed by back or an outside tap; the negative button only
		// closes it.
		new SystemAlertDialog.Builder(mContext).setInverseBackgroundForced(true)
				.setTitle(R.string.app_name)
				.setMessage(2131296899)
				.setCancelable(false)
				.setPositiveButton(2131297946, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// saveSize is read before the downloads start, and the toast is shown only
						// when a nonzero saving was computed.
						final long ssize = saveSize;
						dialog.dismiss();
						downloadAll(adapter);
						if (ssize != 0) {
							String str = mContext.getString(2131297562,
									Formatter.formatFileSize(mContext, ssize));
							ToastUtil.showToast(mContext, str);
						}
						// Records an analytics event for the one-tap install.
						NdWrapAnalytics.onEvent(mContext, 140411);
					}
				}).setNegativeButton(2131297949, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create().show();
	}

	/**
	 * 一键安装
	 * 
	 * @param adapter
	 *            NecessaryAdapter 要处理的NecessaryAdapter
	 */
	private void downloadAll(NecessaryAdapter adapter) {
		// States 1 and 4 go through the generic button action with no button attached; state 14
		// starts a download from info.downloadUrl; other states are skipped. Afterwards the
		// adapter is notified so the row buttons redraw.
		Iterator<Map.Entry<String, List<AppBean>>> iter = adapter.mItem.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, List<AppBean>> entry = iter.next();
			List<AppBean> val = entry.getValue();
			for (AppBean info : val) {
				if (info.state == 1 || info.state == 4) {
					AppStateBusiness.excuteFunction(mContext, info, null);
				} else if (info.state == 14) {
					UrlParse urlParse = new UrlParse(info.downloadUrl);
					AppStateBusiness.download(mContext, urlParse, false, false);
				}
			}
		}
		// 刷新adapter
		adapter.notifyDataSetChanged();
	}
}
