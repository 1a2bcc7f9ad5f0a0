/*
 * Lets an app hand a purchase or a stored-value top-up to another installed app, and lets that
 * receiving app check the request. A single shared instance keeps two static flags, set by every
 * getInstance call, that pick the target package and the intent action. buy and prepaid first
 * check that the target package has a launch intent, then cache the client id and call goActivity,
 * which packs the caller's package name, version code and either the product fields or a prepaid
 * flag into extras and starts the activity for a result. If the target is missing or cannot be
 * started, a download page opens in the browser instead. checkPlatformInfo reads the same extra
 * keys back from an incoming intent and copies the valid ones into an HfPayInfo.
 */
package com.teltatro.friday.platform;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.teltatro.friday.platform.utils.HfStringUtils;
import com.teltatro.friday.platform.utils.HfXmlParserUtils;

/**
 * ClntSDK 專業版入口Class
 * <p>
 * 
 */
public class HfPlatform {
	/**
	 * Created lazily inside the synchronized getInstance methods, so every caller shares one
	 * object.
	 */
	private static HfPlatform platform = null;
	/**
	 * Both flags are static and overwritten on each getInstance call, so the latest call decides
	 * the target for every holder of the instance; getInstance(boolean) leaves mIsSim as it was.
	 */
	private static boolean mIsSample = false;
	private static boolean mIsSim = false;
	/**
	 * Boxed so that null can mean setResource was never called, which is what haveResource tests.
	 */
	private Integer mResourceId;
	/**
	 * Filled by buy and prepaid just before goActivity reads it into the client_id extra.
	 */
	private String mClientId;

	public static HfPlatform getInstance() {
		return HfPlatform.getInstance(false);
	}

	/**
	 * 取得專業版主角 instance. (for all release)
	 * 
	 * @param isSample
	 *            true 會將購買導向 sample apk
	 * @return HfPlatform object
	 */
	public synchronized static HfPlatform getInstance(boolean isSample) {
		mIsSample = isSample;
		if (platform == null) {
			platform = new HfPlatform();
		}
		return platform;
	}

	/**
	 * 取得專業版主角 instance. (for internal processing)
	 * 
	 * @param isSample
	 *            true 會將購買導向 sample apk
	 * @param isSim
	 *            true 會將購買導向測試環境
	 * @return HfPlatform object
	 */
	public synchronized static HfPlatform getInstance(boolean isSample,
			boolean isSim) {
		mIsSample = isSample;
		mIsSim = isSim;
		if (platform == null) {
			platform = new HfPlatform();
		}
		return platform;
	}

	/**
	 * 取得clinet參數值需要使用此設定
	 * 
	 * @param resourceId
	 */
	public void setResource(int resourceId) {
		this.mResourceId = resourceId;
	}

	/**
	 * 取得clinet參數值需要檢查resource id是否被設定.
	 * 
	 * @return true like as resource is have setting before, otherwise not true
	 */
	public boolean haveResource() {
		return mResourceId != null;
	}

	/**
	 * 檢查呼叫前端的資訊是否正確
	 * 
	 * @param intent
	 * @param product
	 * @return
	 */
	public boolean checkPlatformInfo(Intent intent, HfPayInfo product) {
		// Checks keep running after a failure so every problem gets logged; only a null intent
		// returns early.
		boolean isAllCheck = true;

		// A null product is replaced by a local object, so the parsed values are dropped but the
		// boolean result still reports validity.
		if (product == null) {
			product = new HfPayInfo();
		}

		// 判定Intent
		if (intent == null) {
			Log.w("check platform info", "Intent is nullable");
			isAllCheck = false;
			return isAllCheck;
		}

		// 判定package name & version
		String appCode = intent.getStringExtra("package_name");
		String appVersion = intent.getStringExtra("app_version");
		// Both values are required because goActivity always sends them.
		if (HfStringUtils.isEmpty(appCode) | HfStringUtils.isEmpty(appVersion)) {
			Log.w("check platform info", "Product project have some error!");
			isAllCheck = false;
		}

		// 判定商品名稱
		String productName = intent.getStringExtra("product_name");
		if (HfStringUtils.isEmpty(productName)) {
			Log.w("check platform info", "Product name is empty");
			isAllCheck = false;
		} else {
			product.setProductName(productName);
		}

		// 判定商品價格
		double productPrice = intent.getDoubleExtra("product_price", -1);
		// Written as !(price > 0) so NaN is also rejected, since any comparison with NaN is false;
		// infinity is rejected separately. For example 0 fails and 30.5 passes.
		if (!(productPrice > 0) || Double.isInfinite(productPrice)) {
			Log.w("check platform info", "Product price must greater than 0");
			isAllCheck = false;
		} else {
			product.setProductPrice(productPrice);
		}

		// 判定商品編號
		String productId = intent.getStringExtra("product_id");
		if (HfStringUtils.isEmpty(productId)) {
			Log.w("check platform info", "Product id is empty");
			isAllCheck = false;
		} else {
			product.setProductId(productId);
			product.setSerial(productId);
		}

		// 判定商品說明
		String productDesc = intent.getStringExtra("product_info");
		// Unlike name and id, an empty description passes; only null or more than 15 characters
		// fails, so a 16-character text is rejected.
		if (productDesc == null) {
			Log.w("check platform info", "Product description is nullable");
			isAllCheck = false;
		} else if (productDesc.length() > 15) {
			Log.w("check platform info",
					"String length of product description can't more than 15");
			isAllCheck = false;
		} else {
			product.setProductDesc(productDesc);
		}

		// 商品圖
		String productImg = intent.getStringExtra("product_icon");
		// The icon is optional and never affects the result.
		if (productImg != null) {
			product.setProductImage(productImg);
		}

		return isAllCheck;
	}

	/**
	 * 是否啟動儲值
	 * 
	 * @param intent
	 *            啟動intent
	 * @return true for 帶有儲值 option
	 */
	public boolean ispPrepaid(Intent intent) {
		boolean isPrepaid = false;

		// 判斷是否帶有儲值 option
		String prepaidAction = intent.getStringExtra("action_prepaid");
		// Any value, even an empty string, marks a top-up; goActivity sends "true".
		if (prepaidAction != null) {
			isPrepaid = true;
		}

		return isPrepaid;
	}

	/**
	 * 呼叫購買流程
	 * <p>
	 * 此為專業版主要接口,即所謂的開啟購買
	 * 
	 * @param product
	 * @param context
	 */
	public void buy(HfPayInfo product, Activity context) {
		Intent intent;

		// A null launch intent means the target package is not installed, which sends the user to
		// the browser.
		if (mIsSample) {
			intent = context.getPackageManager().getLaunchIntentForPackage(
					"com.teltatro.sdk.sample");
		} else {
			intent = context.getPackageManager().getLaunchIntentForPackage(
					"com.belnevio.android.teltatro");
		}

		if (intent != null) {
			// Resolved before goActivity because goActivity adds it to the extras.
			mClientId = getClient(context);

			try {
				goActivity(product, context);
			} catch (ActivityNotFoundException e) {
				openBrowser(context);
			} catch (Exception e) {
				noApp(context, "Exception: " + e.toString());
			}

		} else {
			openBrowser(context);
		}
	}

	/**
	 * 呼叫儲值流程 <p>
	 * 此為專業版主要接口,即所謂的開啟儲值
	 * 
	 * @param context
	 */
	public void prepaid(Activity context) {
		Intent intent;

		if (mIsSample) {
			intent = context.getPackageManager().getLaunchIntentForPackage(
					"com.teltatro.sdk.sample");
		} else {
			intent = context.getPackageManager().getLaunchIntentForPackage(
					"com.belnevio.android.teltatro");
		}

		if (intent != null) {
			mClientId = getClient(context);

			try {
				// Passing null product selects the prepaid branch in goActivity.
				goActivity(null, context);
			} catch (ActivityNotFoundException e) {
				openBrowser(context);
			} catch (Exception e) {
				noApp(context, "Exception: " + e.toString());
			}
		} else {
			openBrowser(context);
		}
	}

	/**
	 * 啟動apk
	 * 
	 * @param product
	 * @param context
	 * @throws ActivityNotFoundException
	 * @throws PackageManager.NameNotFoundException
	 */
	private void goActivity(HfPayInfo product, Activity context)
			throws ActivityNotFoundException, PackageManager.NameNotFoundException {
		Intent intent;

		String appCode = context.getPackageName();
		// The caller's own package info supplies versionCode, sent as a string.
		PackageInfo pi = context.getPackageManager().getPackageInfo(
				context.getPackageName(), 0);

		String appVersion = String.valueOf(pi.versionCode);
		if (mIsSim) {
			intent = new Intent("com.teltatro.sdk.open.sim");
		} else {
			intent = new Intent("com.teltatro.sdk.open");
		}
		// Brings an already running instance of the target activity to the front rather than
		// starting another.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		intent.putExtra("package_name", appCode);
		intent.putExtra("app_version", appVersion);

		// Both branches add client_id when it is known; only the product branch adds product
		// fields, and only the other adds the prepaid flag.
		if (product != null) {
			if (this.mClientId != null) {
				intent.putExtra("client_id", this.mClientId);
			}

			intent.putExtra("product_name", product.getName());
			// Put as a double to match the getDoubleExtra read in checkPlatformInfo.
			intent.putExtra("product_price", product.getPrice());
			intent.putExtra("product_id", product.getProductId());
			intent.putExtra("product_info", product.getProductDesc());
			if (product.getProductImage() != null) {
				intent.putExtra("product_icon", product.getProductImage());
			}
		} else {
			if (this.mClientId != null) {
				intent.putExtra("client_id", this.mClientId);
			}
			intent.putExtra("action_prepaid", "true");
		}

		// The result comes back to the calling Activity's onActivityResult under request code
		// 10001.
		context.startActivityForResult(intent,
				HfOptionCode.HF_PLATFORM_REQUEST_CODE);
	}

	/**
	 * 開啟瀏灠器下載
	 * 
	 * @param context
	 */
	private void openBrowser(Activity context) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://apps.example/dl/"));
		context.startActivity(intent);
	}

	/**
	 * 顯示提示訊息
	 * 
	 * @param ctx
	 * @param msg
	 */
	private void noApp(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 取得friday platform client code;
	 * 
	 * @return
	 */
	public String getClient(Context ctx) {
		// Passes mResourceId as is, which is null when setResource was never called.
		return HfXmlParserUtils.getClient(ctx, mResourceId);
	}

}
