/*
 * Public entry point for a host app. It holds one auth code and starts the SDK screens
 * (authorisation, payment, prepaid, order and purchase lists) with Intents that carry that code,
 * or it forwards calls to an HrClient. The HrClient is a process-wide static created by the first
 * getClient call and reused afterwards, so the first auth code ever passed decides the client for
 * every instance. Screens that return data are started with startActivityForResult using
 * REQUEST_OAUTH, REQUEST_PAYMENT or REQUEST_PREPAID.
 */
package com.teltatro.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.facebook.Session;
import com.teltatro.friday.platform.HfPayInfo;
import com.teltatro.lib.HrClient;
import com.teltatro.lib.api.IApiBase;
import com.teltatro.lib.api.mart.HrMartTranscationApi;
import com.teltatro.lib.module.config.HrApiVersion;
import com.teltatro.lib.network.handler.FbLoginHandler;
import com.teltatro.lib.network.handler.GetLoginTokenHandler;
import com.teltatro.lib.network.handler.GetUserSurplusHandler;
import com.teltatro.lib.network.task.HrGetUserSurplusTask;
import com.teltatro.lib.utils.HrDebug;
import com.teltatro.sdk.module.ConfValue;

import java.io.IOException;

public class TeltatroSdk extends ConfValue implements IApiBase {
	
	public static final String MA_ADVERTISER_ID = "YOUR_MA_ADVERTISER_ID"; 
	public static final String MA_CONVERSION_KEY = "YOUR_MA_CONVERSION_KEY";
	
	public static final String TJ_APP_ID = "YOUR_TJ_APP_ID";
	public static final String TJ_APP_SERCET_KEY = "YOUR_TJ_APP_SECRET_KEY";
	
	// 唯一認證碼
	private String mAuthCode = "";

	public TeltatroSdk(String authCode) {
		mAuthCode = authCode;
	}
	
	public HrClient getClient() {
		// An empty auth code is refused with ExceptionInInitializerError before any client is
		// built.
		if("".equals(mAuthCode))
		{
			throw new ExceptionInInitializerError("Auth code is empty");
		}
		return getClient(mAuthCode);
	}

	private static HrClient mClient = null;

	public static HrClient getClient(String hrAuthCode) {
		// The fast path skips locking. createClient checks again under the lock, so threads racing
		// on the first call still create only one client.
		if (mClient == null) {
			createClient(hrAuthCode);
		}
		return mClient;
	}

	private static synchronized void createClient(String hrAuthCode) {
		if (mClient == null) {
			mClient = HrClient.getInstance(hrAuthCode);
		}
	}

	@Override
	public void setVersion(HrApiVersion ver) {
		getClient(mAuthCode).setAPIVersion(ver);
	}
	
	public void auth(Context context) {
		authAndRedirect(context, null);
	}
	
	public void fbLogin(Activity ctx, String token, FbLoginHandler callback) {
		getClient(mAuthCode).fbLogin(ctx, token, callback);
	}

	public void authAndRedirect(Context context, Bundle redirectBundle) {
		// These settings change the shared client, so every user of it sees the MobileWeb version
		// and this context.
		getClient(mAuthCode).setAPIVersion(HrApiVersion.MobileWeb);
		getClient(mAuthCode).setContext(context);

		Intent intent = new Intent(context, TeltatroAuthActivity.class);
		intent.putExtra("client_name", getClient(mAuthCode));
		intent.putExtra("auth_code", mAuthCode);

		if (redirectBundle != null) intent.putExtra("",
				redirectBundle);

		// From an Activity, the result comes back under REQUEST_OAUTH. Other contexts need
		// FLAG_ACTIVITY_NEW_TASK to start an activity and get no result.
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent,
					REQUEST_OAUTH);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

	}

	public void getLoginToken(Context context, GetLoginTokenHandler callback) {
		getClient(mAuthCode).getLoginToken(context, callback);
	}

	public void payment(Activity activity, HfPayInfo payInfo) throws IOException {
		payment(activity, payInfo, null, null);
	}

	@SuppressLint("InlinedApi")
	public void payment(Activity activity, HfPayInfo payInfo,
			String packageName, String version) throws IOException {

		// An empty product id, or a description over 15 characters (for example 16), only logs a
		// warning and returns without starting payment.
		if (payInfo.getProductId() == null || payInfo.getProductId().length() <= 0) {
			HrDebug.w("Friday SDK", "Payment id is nullable, you can use UUID.randomUUID() to create uniqe id of product");
			return;
		}
		
		if (payInfo.getProductDesc() != null
				&& payInfo.getProductDesc().length() > 15) {
			HrDebug.w("Friday SDK", "String length of payment info can't for over then 15.");
			return;
		}
		
		Intent intent = new Intent(activity, TeltatroPaymentActivity.class);
		intent.putExtra("client_name", getClient(mAuthCode));
		intent.putExtra("auth_code", mAuthCode);
		try {
			// When the package name is null, the caller's own package and versionCode are used. A
			// package passed with a null version keeps version null.
			if (packageName == null) {
				packageName = activity.getPackageName();
				PackageInfo pInfo = activity.getPackageManager().getPackageInfo(packageName, 0);
				version = String.valueOf(pInfo.versionCode);
			}
			
			// An existing payment activity is brought to the front rather than stacked, and then
			// receives this Intent through onNewIntent.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			
			intent.putExtra("package_name", packageName);
			intent.putExtra("app_version", version);
			intent.putExtra("pay_type", PAY_TYPE_BUY);
			intent.putExtra("commodity_id", payInfo.getProductId());
			intent.putExtra("commodity_name", payInfo.getName());
			intent.putExtra("commodity_info", payInfo.getProductDesc());
			intent.putExtra("price", payInfo.getPrice());
			intent.putExtra("client_id", payInfo.getClientId());
			
			if (payInfo.getProductImage() != null) {
				intent.putExtra("commodity_icon", payInfo.getProductImage());
			}
			activity.startActivityForResult(intent, REQUEST_PAYMENT);
		} catch (PackageManager.NameNotFoundException e) {
			// A failed package lookup is only logged, and the payment screen is not started.
			HrDebug.e("Friday SDK call payment", e);
		}
	}
	
	public void prepaid(Activity activity, String clientId) throws IOException{
		
		Intent intent = new Intent(activity, TeltatroPaymentActivity.class);
		intent.putExtra("client_name", getClient(mAuthCode));
		intent.putExtra("auth_code", mAuthCode);
		// No package or version is sent, so the payment activity uses its own package and
		// versionCode.
		intent.putExtra("pay_type", PAY_TYPE_PREPAID);
		intent.putExtra("client_id", clientId);
		activity.startActivityForResult(intent, REQUEST_PREPAID);
	}

	public void getUserSurplus(Context ctx, GetUserSurplusHandler callback) {
		HrMartTranscationApi userSurplusApi = new HrMartTranscationApi();
		HrGetUserSurplusTask task = userSurplusApi.getUserSuplus(ctx,
				mAuthCode);
		// The surplus result is delivered to the callback, not returned from this method.
		task.executeTask(callback);
	}

	public void getOrderList(Activity ctx) throws IOException {
		Intent intent = new Intent(ctx, TeltatroOrderListActivity.class);
		intent.putExtra("auth_code", mAuthCode);
		// Started without a result code, so nothing comes back to the caller.
		ctx.startActivity(intent);
	}

	public void getPurchaseList(Activity ctx) throws IOException {
		Intent intent = new Intent(ctx, TeltatroPurchaseListActivity.class);
		intent.putExtra("auth_code", mAuthCode);
		ctx.startActivity(intent);
	}

	public boolean logout(Context ctx) {
		boolean isLogout = false;
		try {
			// The Facebook session is cleared first. Any exception there or in the member logout
			// is caught, and false is returned.
			if ((Session.getActiveSession() != null)) {
				Session.getActiveSession().closeAndClearTokenInformation();
				Session.setActiveSession(null);
			}
			isLogout = getClient(mAuthCode).getMember(ctx).logout(ctx);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isLogout;
	}
}
