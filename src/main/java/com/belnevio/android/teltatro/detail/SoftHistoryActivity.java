/*
 * Screen listing a package's version history. initData reads "packageName", the int "vCode",
 * "vName" and the NO_DATA extra, then builds a softs.ashx request with act 276. initListView then
 * gives the PullToRefreshListView and that URL to a SoftHistoryAdapter, with pull disabled, and
 * starts the request.
 */
package com.belnevio.android.teltatro.detail;

import android.os.Bundle;

import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.belnevio.android.teltatro.widget.pulltorefresh.PullToRefreshListView;
import com.teltatro.sdk.R;

/** 
 * 软件历史
 */
public class SoftHistoryActivity extends NdAnalyticsActivity {
	/**
	 * Intent extra key under which a caller can pass a no-data text, read into mNodata.
	 */
	public static String NO_DATA_TIP = "NO_DATA";
	/** 包名 */
	String packageName;
	/** 版本号 */
	String vCode;
	/** 版本名称 */
	String vName;
	String mNodata = null;
	/** 请求地址 */
	private String mUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(2130903160);
		ActionBarUtility.initTitle(this, 2131297280);
		setIsScrollFinish(true);
		// Must run before initListView, which passes mUrl to the adapter. If initData throws, mUrl
		// may still be null.
		initData();
		initListView();
	}

	/**
	 * Reads packageName, vCode and vName, so it must run after initData sets them.
	 */
	String getUrl() {
		UrlParse up = new UrlParse();
		up.iniUrl(SystemConst.BASE_URL);
		up.appendRegion("softs.ashx");
		up.putValue("act", "276");
		up.putValue("identifier", packageName);
		up.putValue("vcode", vCode);
		up.putValue("vname", vName);
		return up.toString();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 读取传入的参数并生成请求地址
	private void initData() {
		try {
			packageName = getIntent().getStringExtra("packageName");
			// The version code arrives as an int and is sent as text; a missing extra becomes "0".
			vCode = String.valueOf(getIntent().getIntExtra("vCode", 0));
			vName = getIntent().getStringExtra("vName");
			mNodata = this.getIntent().getStringExtra(NO_DATA_TIP);
			mUrl = getUrl();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 初始化列表
	 */
	void initListView() {
		// Pull-to-refresh is disabled, so adapter.request() performs the only load.
		PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.lv);
		listView.setPullEnable(false);
		SoftHistoryAdapter adapter = new SoftHistoryAdapter(this, listView, mUrl);
		adapter.request();
	}

}
