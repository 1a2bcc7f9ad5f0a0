/*
 * Wraps the Teltatro SDK client for login checks, the token and member info, and completes the
 * server-side login. The SDK instance, context, token and member are static and shared by all
 * instances, and each constructor call replaces the shared context. GetMemberInfo fetches the
 * member in the background. constructionUrl then appends parameters built with RsaUtil and DesUtil
 * to this instance's url, loginAndRefresh requests that url for a session id, and refreshUI passes
 * the results to LoginBusniess.doOnLoginSuccess and the static listener. A failure at any step of
 * that chain reports OnLoginFail(1).
 */
package com.belnevio.android.teltatro.sessionmanage;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.data.SystemVal;
import com.belnevio.android.teltatro.net.FetchBeanHandler;
import com.belnevio.android.teltatro.net.FetchDataHelper;
import com.belnevio.android.teltatro.util.code.DesUtil;
import com.belnevio.android.teltatro.util.code.RsaUtil;
import com.belnevio.android.teltatro.web.WebViewActivity;
import com.teltatro.lib.module.response.member.Member;
import com.teltatro.lib.module.response.member.MemberRes;
import com.teltatro.sdk.TeltatroSdk;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHelper {

	protected static TeltatroSdk mTeltatroSdk;
	/**
	 * An AsyncTask can be executed only once, so each fetch needs a new LoginHelper, as
	 * LoginBusniess creates one per silent login.
	 */
	public final GetMemberInfo GetMemberInfo = new GetMemberInfo();
	
	 protected static Context ctx = null;
	public static String token = null; 
	 /**
	  * Appended to in place by constructionUrl before loginAndRefresh requests it.
	  */
	 private String url = SystemConst.BASE_URL + "/user.ashx?act=2&mt=4";
	 /**
	  * Sent to WebViewActivity as the TYPE extra.
	  */
	 int type = 5;
	 public static Member member = null;
	
	public LoginHelper(Context context) {
		mTeltatroSdk = getTeltatroSdkInstance();
		ctx = context;
	}

	// 用于进入webview
	public void enterWebView(String startUrl) {
		Intent i = new Intent(ctx, WebViewActivity.class);
		i.putExtra("URL", startUrl);
		i.putExtra("TYPE", type);
		ctx.startActivity(i);
	}

	/**
	 * 检测是否已经登陆
	 */
	public static boolean isLogined() {
		// Creates the SDK instance when none exists yet. An IOException counts as not logged in.
		try {
			if (null == mTeltatroSdk)
				return getTeltatroSdkInstance().getClient().isLogin(Teltatro.getContext());
			return mTeltatroSdk.getClient().isLogin(Teltatro.getContext());
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 获得已经登陆用户的token
	 * 
	 * @return
	 */
	public String getToken() {
		// The first nonempty SDK token is cached in the static field and reused until auth clears
		// it.
		if (TextUtils.isEmpty(token)) {
			token = mTeltatroSdk.getClient().getToken(Teltatro.getContext());
		}
		return token;
	}
	

	/**
	 * 用于退出重新获取token
	 */
	public void auth() {
		// With the cache cleared, the next getToken call reads the token from the SDK again.
		token = null;
		mTeltatroSdk.auth(ctx);
	}

	/**
	 * 获取HiiirSdk单例
	 */
	public static TeltatroSdk getTeltatroSdkInstance() {
		// Lazily creates one shared SDK instance. The constructor also goes through here, so the
		// two share it.
		if (null != mTeltatroSdk) {
			return mTeltatroSdk;
		}
		mTeltatroSdk = new TeltatroSdk("YOUR_TELTATRO_APP_KEY");
		return mTeltatroSdk;
	}

	/**
	 * 异步任务，获得个人信息
	 */
	public class GetMemberInfo extends AsyncTask<Void, Void, MemberRes> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected MemberRes doInBackground(Void... params) {
			// Stays null on an IOException, and onPostExecute reports that as failure code 1.
			MemberRes memberRes = null;
			try {
				memberRes = mTeltatroSdk.getClient().getMember(ctx).info();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return memberRes;
		}

		@Override
		protected void onPostExecute(MemberRes result) {
			super.onPostExecute(result);
			if (result == null) {
				if (LoginBusniess.listener != null) {
					LoginBusniess.listener.OnLoginFail(1);
				}
			} else {
				try {
					// member is set before the url and request steps run, so it stays set even
					// when a later step fails.
					member = result.getData();
					constructionUrl(result);
					loginAndRefresh(result);
				} catch (Exception e) {
					e.printStackTrace();
					if (LoginBusniess.listener != null) {
						LoginBusniess.listener.OnLoginFail(1);
					}
				}
			}
		}
	}
	/**
	 * 登陆，然后刷新界面
	 * 
	 * @param result
	 */
	 private void loginAndRefresh(final MemberRes result) {
	 
	 // parseData takes the sessionId field of the JSON reply and returns null for a null reply.
	 // onFailed reports OnLoginFail(1) to the static listener when one is set.
	 FetchDataHelper.request(url, new FetchBeanHandler<String>() {

	 @Override
	 protected String parseData(JSONObject resultJson)
	 throws JSONException {
	 if (resultJson == null) {
	 return null;
	 }

	 return resultJson.getString("sessionId");
	 }

	 @Override
	 protected void onFailed(int errorCode, Throwable error) {
	 if (LoginBusniess.listener != null) {
	 LoginBusniess.listener.OnLoginFail(1);

	 }
	 }

	 @Override
	 protected void onSuccess(String sessionId) {

	 refreshUI(result, sessionId);
	 }

	 });
	 }
	 /**
	  * The member id becomes the uin, the member name the account, and the SDK's user value the
	  * user id. Success and then finish are reported only when a listener is set.
	  */
	 private void refreshUI(final MemberRes result, String sessionId) {
	 LoginBusniess.doOnLoginSuccess(ctx, sessionId, result.getData().getId()
	 + "", result.getData().getName(), getTeltatroSdkInstance()
	 .getClient().getUser(ctx));

	 if (LoginBusniess.listener != null) {
	 LoginBusniess.listener.OnLoginSuccess();
	 LoginBusniess.listener.OnLoginFinish();
	 }
	 }

	 /**
	  * Builds two query parameters. SessionId comes from member id, status and SystemVal.imei
	  * joined by commas and passed through RsaUtil.publicEncrypt. For example, id 42, status 1 and
	  * imei X give the text "42,1,X". t comes from the token and member name through
	  * DesUtil.encodeHex. Any exception here stops the chain before the request and ends in
	  * OnLoginFail(1).
	  */
	 private void constructionUrl(final MemberRes result) throws Exception {
	 String SessionId = RsaUtil.publicEncrypt(result.getData().getId() + "," +
	 result.getData().getStatus() + "," + SystemVal.imei);
	 String t = DesUtil.encodeHex(getToken() + "," +
	 result.getData().getName(), "YOUR_DES_KEY");
	 url += "&t=" + t + "&SessionId=" + SessionId + "";
	 }

}
