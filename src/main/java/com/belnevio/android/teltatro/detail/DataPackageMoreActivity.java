/*
 * Screen listing recommended data packages for one app. onCreate reads the request URL, the
 * empty-list tip and the app identifier from intent extras under the three public key constants,
 * sets the title, logs an analytics event and then builds the list. initListView gives the list
 * view, URL and identifier to DataPackageMoreAdapter, which makes the request and fills the list.
 */
package com.belnevio.android.teltatro.detail;

import android.content.Context;
import android.os.Bundle;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.belnevio.android.teltatro.widget.pulltorefresh.PullToRefreshListView;

/**
 * 推荐数据包
 */
public class DataPackageMoreActivity extends NdAnalyticsActivity {
	/**
	 * URL
	 */
	public static String URL = "URL";
	/**
	 * NODATA提示语
	 */
	public static String NO_DATA_TIP = "NO_DATA";

	/**
	 * Intent extra key for the app identifier; callers starting this screen put their values under
	 * these constant keys.
	 */
	public static String APPIDENTIFIER = "appIdentifier";

	private String appIdentifier;
	/**
	 * 上下文对象
	 */
	private Context mContext;
	/**
	 * 没有数据时显示的提示语
	 */
	private String mNodata = null;
	private String mUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Exceptions anywhere in setup are caught and printed.
		try {
			super.onCreate(savedInstanceState);
			setContentView(2130903389);
			setIsScrollFinish(true);
			mContext = this;
			ActionBarUtility.initTitle(this,
					mContext.getString(2131297270));
			mUrl = getIntent().getStringExtra(URL);
			mNodata = getIntent().getStringExtra(NO_DATA_TIP);
			appIdentifier = getIntent().getStringExtra(APPIDENTIFIER);
			NdWrapAnalytics.onEvent(Teltatro.getContext(),
					183012);
			initListView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initListView() {
		PullToRefreshListView listView = (PullToRefreshListView) findViewById(2131231472);
		// Pull to refresh is off; the list loads once, through request below.
		listView.setPullEnable(false);
		DataPackageMoreAdapter dataPackageMoreAdapter = new DataPackageMoreAdapter(
				this, listView, mUrl, appIdentifier);
		// The NO_DATA extra becomes the adapter's empty-list message and is null if the extra is
		// absent.
		dataPackageMoreAdapter.setNullTip(mNodata);

		try {
			dataPackageMoreAdapter.request();
		} catch (Exception e) {
			// A request that throws straight away is reported with a toast.
			ToastUtil.showToast(mContext, 2131297200);
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Images under the decor view are released in onPause and reloaded here.
		PandaImageHelper.recoveryImage(getWindow().getDecorView());
	}

	@Override
	protected void onPause() {
		super.onPause();
		PandaImageHelper.removeImage(getWindow().getDecorView());
	}
}
