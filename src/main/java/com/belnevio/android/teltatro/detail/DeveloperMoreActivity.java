/*
 * Shows a developer's page: a list of their apps loaded from the URL in the launching intent,
 * under a header row holding the developer's phone number and email. onCreate reads the intent
 * extras, builds the header, then adds it to the list and starts the adapter's request. The
 * adapter later calls onGetDeveloperInfo, which fills the header and stores the values. The phone
 * and email handlers read those stored values, so taps before that callback do nothing.
 */
package com.belnevio.android.teltatro.detail;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.teltatro.sdk.R;

public class DeveloperMoreActivity extends NdAnalyticsActivity implements DeveloperMoreAdapter.OnDeveloperInfosListener{

	private static String TAG = "DeveloperMoreActivity";
	
	/**
	 * Key of the intent extra holding the text for an empty list; initListView passes its value to
	 * the adapter as the null tip.
	 */
	public static String NO_DATA_TIP = "NO_DATA"; //默认数据为空时提示
	
	private Button telBtn;//打电话按钮
	private String mUrl;//请求url
	private Button emailBtn;//打email按钮
	private ImageView phoneImg;
	private ImageView emailImg;
	/**
	 * Set only by onGetDeveloperInfo: index 0 is the phone number, index 1 the email. Stays null
	 * until then, which both click handlers check.
	 */
	private String[] developer_infos;
	
	private String title;//标题
	
	private LinearLayout phoneLinearLayout;//电话根布局
	private LinearLayout emailLinearLayout;//email根布局
	
	private String mNodata =null;
	
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.developer_more_activity);
		setIsScrollFinish(true);
		mContext = this;
		// Order matters: initData must set mUrl and mNodata before initListView hands them to the
		// adapter, and initView must create headView before initListView adds it to the list.
		initData();
		initView();
		initListView();
	}

	
	
	private View headView = null;
	/**
	 * 初始化数据
	 */
	private void initData(){
		// 获取title传进来的数据
		try {
			// An absent extra leaves its field null; any exception here is only printed, so the
			// activity still opens.
			title = getIntent().getStringExtra("TITLE");
			ActionBarUtility.initTitle(this, title);
			mUrl = getIntent().getStringExtra("URL");
			mNodata = getIntent().getStringExtra(NO_DATA_TIP);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initView(){
		// Inflated with no parent because it becomes a ListView header, not part of the activity
		// layout.
		headView = getLayoutInflater().inflate(R.layout.developer_head_layout, null);
		
		phoneLinearLayout = (LinearLayout)headView.findViewById(R.id.phone_layout);
		emailLinearLayout = (LinearLayout)headView.findViewById(R.id.email_layout);
		
		phoneImg = (ImageView)headView.findViewById(R.id.phone_img);
		phoneImg.setOnClickListener(new PhoneOnClickListener());
		emailImg = (ImageView)headView.findViewById(R.id.email_img);
		emailImg.setOnClickListener(new EmailOnClickListener());
		telBtn = (Button)headView.findViewById(R.id.phone_btn);
		telBtn.setOnClickListener(new PhoneOnClickListener());
		emailBtn = (Button)headView.findViewById(R.id.email_btn);
		emailBtn.setOnClickListener(new EmailOnClickListener());
		
	}
	
	
	private class PhoneOnClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View arg0) {
			openPhone();
		}
		
	}
	
	private class EmailOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			openEmail();
		}
		
	}

	private void initListView() {
		ListView listview = (ListView)this.findViewById(R.id.list);
		listview.addHeaderView(headView);
		DeveloperMoreAdapter adapter = new DeveloperMoreAdapter(this, listview, mUrl);
		adapter.setGetDeveloperInfosListener(this);
		adapter.setNullTip(mNodata);
		adapter.request();
	}
	
	/**
	 * 打开信箱
	 */
	private void openEmail(){
		// 开发者信息尚未加载
		if (developer_infos == null) {
			return;
		}
		NdWrapAnalytics.onEvent(mContext, 181021);
		Intent intent_business_email = new Intent(Intent.ACTION_SEND);  
		intent_business_email.setType("message/rfc822"); // 设置邮件格式
		// Only the recipient is filled in. The message/rfc822 type limits the chooser to apps that
		// take email; with none, the catch shows a toast.
		String[] tos = {developer_infos[1]}; // 收件人
		intent_business_email.putExtra(Intent.EXTRA_EMAIL, tos);
		try
		{
			DeveloperMoreActivity.this
					.startActivity(Intent.createChooser(intent_business_email,
					this.getResources().getString(R.string.choice_email)));
		} catch (ActivityNotFoundException ex)
		{
			// 没有邮件客户端,提示没有可用邮件客户端
			ToastUtil.showToast(getApplicationContext(),
					this.getResources().getString(R.string.no_clients));
		}
	}
	
	/**
	 * 打开拨号界面
	 */
	private void openPhone() {
		// 开发者信息尚未加载
		if (developer_infos == null) {
			return;
		}
		NdWrapAnalytics.onEvent(mContext, 181020);
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call.
		Uri uri = Uri.parse("tel:" + developer_infos[0]);
		Intent it = new Intent(Intent.ACTION_DIAL, uri);
		try
		{
			DeveloperMoreActivity.this.startActivity(it);
		} catch (ActivityNotFoundException e)
		{
			ToastUtil.showToast(getApplicationContext(),
					this.getResources().getString(R.string.no_mobile));
		}
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onPause, which removes images from the window's views; they are restored
		// here.
		PandaImageHelper.recoveryImage(getWindow().getDecorView());
	}

	@Override
	protected void onPause() {
		super.onPause();
		PandaImageHelper.removeImage(getWindow().getDecorView());
	}
	
	@Override
	public void onGetDeveloperInfo(String[] infos) {
		// infos[0] and infos[1] are read without a length check, so the adapter must send at least
		// two entries. An empty entry hides its row; a non-empty one leaves the row as it is.
		LogUtil.e(TAG, "get the infos:"+infos[0]);
		LogUtil.e(TAG, "get the infos:"+infos[1]);
		
		if(TextUtils.isEmpty(infos[0])){
			phoneLinearLayout.setVisibility(View.GONE);
		}
		if(TextUtils.isEmpty(infos[1])){
			emailLinearLayout.setVisibility(View.GONE);
		}
		telBtn.setText(infos[0]);
		emailBtn.setText(infos[1]);
		// Stored only after the views are filled; from here on the phone and email handlers act on
		// these values.
		developer_infos = infos;
	}
	
}
