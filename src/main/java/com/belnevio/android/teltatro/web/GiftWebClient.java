/*
 * WebViewClient for gift exchange pages that signs the user in by posting a login token and uid to
 * the page. URLs carrying #MyGift, #GetPin or #Reload go through gotoGiftWebView, which fetches
 * the token and requests the URL again as a POST. So does any other non-download URL while
 * mGiftFlag is set. The flag is set when that POST starts. It is cleared by the next page to
 * finish, by a failed token fetch, or when the user is not logged in.
 */
package com.belnevio.android.teltatro.web;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Message;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.customdialog.SystemAlertDialog;
import com.belnevio.android.teltatro.data.ServerAction;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.download.AppStateBusiness;
import com.belnevio.android.teltatro.sessionmanage.LoginBusniess;
import com.belnevio.android.teltatro.sessionmanage.LoginHelper;
import com.belnevio.android.teltatro.util.content.SoftUtil;
import com.belnevio.android.teltatro.util.content.TelephoneUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.teltatro.lib.module.result.MemberResult;
import com.teltatro.lib.network.handler.GetLoginTokenHandler;

import org.apache.http.util.EncodingUtils;

/**
 * 礼品兑换中心
 */

public class GiftWebClient extends BaseWebClient {

	// HTTPPOST自动登录标识,true:为自动登录
	private boolean mGiftFlag = false;
	private Context ctx;
	private WebView mWebview;

	/**
	 * LOAD_CACHE_ELSE_NETWORK serves cached content whenever present, even if stale, and uses the
	 * network only otherwise.
	 */
	public GiftWebClient(Context context, WebView webview) {
		super(context);
		ctx = context;
		mWebview = webview;
		// 缓存模式
		mWebview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	}

	@Override
	public void onFormResubmission(WebView view, Message dontResend, Message resend) {
		// Always resends form data without asking, so pages reached by the login POST reload with
		// no prompt.
		resend.sendToTarget();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		LoginHelper mHelper = new LoginHelper(ctx);
		// 礼品兑换url包含固有id:#MyGift #GetPin #Reload协议
		if (url.contains("#MyGift") || url.contains("#GetPin") || url.contains("#Reload")) {
			gotoGiftWebView(view, url);
			// #SubPage 协议
		} else if (url.contains("#SubPage")) {
			mHelper.enterWebView(url);
		} else {

			UrlParse mUrl = new UrlParse(url);
			int act = -1;

			// getActionFromUrl is tried first, and getSActFromUrl is used only when it returns -1.
			if (ServerAction.getActionFromUrl(mUrl) == -1) {

				act = ServerAction.getSActFromUrl(mUrl);

			} else {
				act = ServerAction.getActionFromUrl(mUrl);
			}

			if (act == 207) {// 下载action
				AppStateBusiness.downloadFromWeb(mContext, mUrl);
			} else if (mGiftFlag) {
				gotoGiftWebView(view, url);
			} else {
				String osVer = TelephoneUtil.getFirmWareVersion();
				// Otherwise the hosting activity is closed when isExistNewVersion reports true for
				// this firmware version against "4.4.2"; ctx must be an Activity here or the cast
				// throws.
				if (SoftUtil.isExistNewVersion(osVer, "4.4.2")) {
					Teltatro.activityExit((Activity) ctx);
				}
			}
		}

		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// A #Reload page that finishes without the login POST gets one. The first page to finish
		// after a POST clears the flag.
		if (mGiftFlag == false && url.contains("#Reload")) {
			gotoGiftWebView(view, url);
		} else if (mGiftFlag) {
			mGiftFlag = false;
		}
	}

	/**
	 * The token is fetched asynchronously, and the POST happens only in onCompleted. The host
	 * comparison ignores case, so hosts that differ only in letter case still match.
	 */
	public void gotoGiftWebView(final WebView view, final String url) {
		// 登录token和uid只提交给商店自己的服务器(SystemConst.BASE_URL的主机)，其他主机的链接不处理
		if (!Uri.parse(SystemConst.BASE_URL).getHost().equalsIgnoreCase(Uri.parse(url).getHost())) {
			return;
		}
		LoginHelper.getTeltatroSdkInstance().getLoginToken(ctx, new GetLoginTokenHandler() {

			@Override
			public void onPreTask() {

			}

			@Override
			public void onNotLogin() {
				// Not logged in: the flag is cleared and a dialog offers to log in. Cancel only
				// dismisses it.
				mGiftFlag = false;
				new SystemAlertDialog.Builder(mContext)
						.setMessage(R.string.dialog_relogin_and_bind_msg)
						.setPositiveButton(R.string.dialog_relogin, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								LoginBusniess.login(ctx);
							}
						}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create().show();
			}

			@Override
			public void onLoading() {

			}

			@Override
			public void onFailed(String msg) {
				mGiftFlag = false;
				ToastUtil.showToast(ctx, msg);
			}

			@Override
			public void onCompleted(MemberResult result) {
				mGiftFlag = true;
				// The body is form-encoded as friday_token=<token>&friday_uid=<uid> and posted as
				// UTF-8 bytes to the same URL.
				String postData = "friday_token=" + result.getToken() + "&friday_uid=" + result.getUid();
				view.postUrl(url, EncodingUtils.getBytes(postData, "utf-8"));
			}
		});

	}

}
