/*
 * Hosts the payment flow for a purchase or a prepaid top-up. init fills the purchase fields from
 * saved state or from the launching Intent. When no package name is given, it falls back to this
 * app's own package and versionCode. Once the user is logged in, onStart puts a price fragment or
 * a select fragment into the container. The fragments report back through onFinish,
 * openFridayCodeDialog and doSvnPayment. onFinish sets RESULT_OK with the order result and closes
 * the activity. onSaveInstanceState writes the same keys that init reads back, so the two must
 * change together.
 */
package com.teltatro.sdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.teltatro.friday.platform.HfPayRes;
import com.teltatro.friday.platform.utils.HfStringUtils;
import com.teltatro.lib.utils.HrDebug;
import com.teltatro.sdk.fragment.PaymentBaseFragment;
import com.teltatro.sdk.fragment.PaymentPriceFragment;
import com.teltatro.sdk.fragment.PaymentSelectFragment;
import com.teltatro.sdk.module.ConfValue;
import com.teltatro.sdk.module.widget.listitem.PaymentItemOption;
import com.teltatro.sdk.widget.TeltatroFridayCodeDialog;

@SuppressLint("NewApi")
public class TeltatroPaymentActivity extends TeltatroAuthBaseActivity implements
		PaymentBaseFragment.PaymentCallbacks, PaymentSelectFragment.PaymentSelectCallbacks {

	/** 目前顯示第幾頁 (Fragment) **/
	private int mFrgType;

	/** 付款方式 **/
	private int mPayType;
	
	/** 目前顯示的Fragment物件 **/
	private Fragment mFragment;

	/** 要付款的項目 (FC / Friday Point / Credit Card) **/
	private PaymentItemOption mType;

	/** 購買商品名稱 **/
	private String mCommodityName;
	/** 購買商品IconUrl **/
	private String mCommodityIcon;
	/** 購買商品ID **/
	private String mCommodityId;
	/** 購買商品描述 **/
	private String mCommodityInfo;
	/** 商品金額 **/
	private double mCommodityPrice;
	
	private String mClientId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teltatro__pay_act);

		// This is the default title, replaced below for the buy or prepaid pay type. mPayType must
		// already hold the value from init for the title to match.
		setTitle(getString(R.string.teltatro__use_credit_card));

		if (mPayType == ConfValue.PAY_TYPE_BUY) {
			setTitle(getString(R.string.teltatro__buy));
		} else if (mPayType == ConfValue.PAY_TYPE_PREPAID) {
			setTitle(getString(R.string.teltatro__prepaid_center));
		}

	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// Saved state takes precedence over the Intent, so after recreation the same fragment page
		// and selected option come back.
		if (savedInstanceState != null) {
			mFrgType = savedInstanceState.getInt("frg_type",
					ConfValue.FRAGMENT_TYPE_SELECT);
			mPayType = savedInstanceState.getInt("pay_type",
					ConfValue.PAY_TYPE_BUY);
			mHrPackageName = savedInstanceState.getString("package_name");
			mHrVersionCode = savedInstanceState.getString("app_version");
			mType = savedInstanceState.getParcelable("selected");
			mCommodityName = savedInstanceState.getString("commodity_name");
			mCommodityPrice = savedInstanceState.getDouble("price");
			mCommodityId = savedInstanceState.getString("commodity_id");
			mCommodityInfo = savedInstanceState.getString("commodity_info");
			
			mClientId= savedInstanceState.getString("client_id");
			mCommodityIcon= savedInstanceState.getString("commodity_icon");
		} else if (getIntent() != null) {
			mFrgType = getIntent().getIntExtra("frg_type",
					ConfValue.FRAGMENT_TYPE_SELECT);
			mPayType = getIntent().getIntExtra("pay_type",
					ConfValue.PAY_TYPE_BUY);
			mHrPackageName = getIntent().getStringExtra("package_name");
			mHrVersionCode = getIntent().getStringExtra("app_version");
			mType = getIntent().getParcelableExtra("selected");
			String itemName = getIntent().getStringExtra("commodity_name");
			// Only the Intent path turns a missing name into "". The saved-state path keeps
			// whatever was saved.
			if (itemName == null) itemName = "";
			mCommodityName = itemName;
			mCommodityPrice = getIntent().getDoubleExtra("price", 0);
			mCommodityId = getIntent().getStringExtra("commodity_id");
			mCommodityInfo = getIntent().getStringExtra("commodity_info");
			mClientId = getIntent().getStringExtra("client_id");
			mCommodityIcon= getIntent().getStringExtra("commodity_icon");
		} else {
			// With no data, onFinish(false, null) finishes the activity without setting a result.
			// The package fallback below still runs.
			onFinish(false, null);
		}

		// If package name or version lookup fails, the exception is logged and mHrVersionCode
		// keeps its previous value, possibly null.
		if (mHrPackageName == null || mHrPackageName.equals("")) {
			mHrPackageName = getPackageName();
			try {
				PackageInfo info = getPackageManager().getPackageInfo(mHrPackageName, 0);
				mHrVersionCode = String.valueOf(info.versionCode);				
			} catch (PackageManager.NameNotFoundException e) {
				HrDebug.e(e);
			}
		}

	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the stored Intent is updated, so onDestroy and onBackPressed see the new one. The
		// fields are not read again.
		setIntent(intent);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// A fragment is added only for a logged-in user, and only when none is attached. A
		// fragment without an activity, or one not added, counts as missing and is replaced.
		if (isLogin()
				&& (mFragment == null || mFragment.getActivity() == null || !mFragment
						.isAdded())) {
			setFragment();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resulotCode, Intent data) {
		super.onActivityResult(requestCode, resulotCode, data);
		// Results other than RESULT_OK are ignored.
		if (resulotCode == RESULT_OK) {
			switch (requestCode) {
			case ConfValue.REQUEST_PAYMENT:
				// Defaults to an empty result, so onFinish always receives a non-null res and sets
				// RESULT_OK, even when no order result came back.
				HfPayRes res = new HfPayRes();
				if (data != null && data.getParcelableExtra("order_result") != null) {
					res = (HfPayRes) data.getParcelableExtra("order_result");
				}
				onFinish(true, res);
				break;
			case ConfValue.REQUEST_CAPTURE:
				String code = TeltatroFridayCodeDialog.getCaptureCode(data);
				openFridayCodeDialog(code);
				break;
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("frg_type", mFrgType);
		outState.putInt("pay_type", mPayType);
		outState.putString("package_name", mHrPackageName);
		outState.putString("app_version", mHrVersionCode);
		outState.putParcelable("selected", mType);
		outState.putString("commodity_name", mCommodityName);
		outState.putDouble("price", mCommodityPrice);
		outState.putString("commodity_id", mCommodityId);
		outState.putString("commodity_info", mCommodityInfo);
		outState.putString("client_id", mClientId);
		// The icon is optional. When it is skipped, getString in init returns null, just as when
		// it was never set.
		if (mCommodityIcon != null) {
			outState.putString("commodity_icon", mCommodityIcon);
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the TAG_ACTION flag and the action on the Intent before the activity goes away.
		getIntent().putExtra("TAG_ACTION", false);
		getIntent().setAction("");
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Either payment fragment can take over the back press by returning true. TAG_ACTION is
		// removed only when neither fragment is showing.
		if (mFragment instanceof PaymentPriceFragment) {
			if (((PaymentPriceFragment) mFragment).isBackbuttonPressListener()) {
				return;
			}
		} else if (mFragment instanceof PaymentSelectFragment) {
			if (((PaymentSelectFragment) mFragment).isBackbuttonPressListener()) {
				return;
			}
		} else {
			getIntent().removeExtra("TAG_ACTION");
		}
		super.onBackPressed();
	}

	/**
	 * 設定內容的Fragment
	 */
	private void setFragment() {
		// Only FRAGMENT_TYPE_PRICE gets the price fragment. Any other value, including the default
		// select type, gets the select fragment with id, description and icon. replace swaps out a
		// fragment that is already there.
		if (mFrgType == ConfValue.FRAGMENT_TYPE_PRICE) {
			mFragment = PaymentPriceFragment.getInstance(mFrgType, mPayType, mType,
					mCommodityName, mCommodityPrice, mHrAuthCode, mHrPackageName, mHrVersionCode, mClientId);
		} else {
			mFragment = PaymentSelectFragment.getInstance(mFrgType,
					mPayType, mCommodityName, mCommodityPrice, mCommodityId,
					mCommodityInfo, mHrAuthCode, mHrPackageName, mHrVersionCode, mClientId, mCommodityIcon);
		}
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, mFragment).commit();
	}

	/**
	 * 交易完成後取得交易結果
	 * 
	 * @param isResultOk
	 *            交易是否成功
	 * @param res
	 *            交易結果
	 */
	@Override
	public void onFinish(boolean isResultOk, HfPayRes res) {
		// When isResultOk is false or res is null, the activity closes without setResult, so the
		// caller gets RESULT_CANCELED. The order result is attached only when its serial number is
		// non-empty.
		if (isResultOk && res != null) {
			Intent intent = new Intent();
			if (!HfStringUtils.isEmpty(res.getSn())) {
				intent.putExtra("order_result", res);
			}
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	@Override
	public void openFridayCodeDialog(String code) {
		// The code is used only while the select fragment is showing. Otherwise the call does
		// nothing.
		if (mFragment != null && mFragment instanceof PaymentSelectFragment) {
			PaymentSelectFragment frag = (PaymentSelectFragment) mFragment;
			TeltatroFridayCodeDialog dialog = frag.getFridayCodeDialog(this);
			dialog.setCode(code);
			dialog.show();
		}
	}
	
	@Override
	public void doSvnPayment(String authCode) {
		// Forwards to the select fragment. The call has no effect when the price fragment or no
		// fragment is showing.
		if (mFragment != null && mFragment instanceof PaymentSelectFragment) {
			PaymentSelectFragment frag = (PaymentSelectFragment) mFragment;
			frag.doSvc(authCode);
		}
	}

}
