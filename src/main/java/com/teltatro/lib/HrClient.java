/*
 * Provides one shared client object that stores the app key and auth code and hands out the SDK's
 * web-login, member and store calls. Context, API version, member API and web-auth API are static,
 * so they are shared by the whole process. Login state lives in HrPreferences: doLogin pulls a
 * token from a callback URL and stores it, and isLogin reads the stored values and refreshes the
 * token through the member API when HrTime reports it expired. The URL getters set up the shared
 * web-auth object with the current API version before building a URL, and the network calls each
 * build a task and run it with the caller's handler.
 */
package com.teltatro.lib;

import android.app.Activity;
import android.content.Context;

import com.teltatro.lib.api.teltatro.HrMemberApi;
import com.teltatro.lib.api.teltatro.HrWebAuthApi;
import com.teltatro.lib.api.mart.HrMartApi;
import com.teltatro.lib.module.config.HrApiVersion;
import com.teltatro.lib.network.handler.AgreeUserGuideHandler;
import com.teltatro.lib.network.handler.FbLoginHandler;
import com.teltatro.lib.network.handler.GetLoginTokenHandler;
import com.teltatro.lib.network.task.HrFbLoginTask;
import com.teltatro.lib.network.task.HrGetAuthToken;
import com.teltatro.lib.network.task.HrOnAgreeUserGuideTask;
import com.teltatro.lib.utils.HrPreferences;
import com.teltatro.lib.utils.HrTime;

import java.io.IOException;
import java.io.Serializable;

/**
 * HrClient主要用來存取Token資訊跟取得SDK所有API物件Instance
 *
 * 
 */
public class HrClient implements Serializable {

	// 定義變數
	private static final long serialVersionUID = -481975780445272704L;

	/**
	 * 第三方應用產生的此參數會回調到code
	 */
	public static final String REQ_NAME = "client_name";

	/**
	 * 使用者同意第三方應用的授權碼
	 */
	public static final String CODE = "auth_code";

	/**
	 * Android 上下文物件
	 */
	private static Context mContext;

	/**
	 * 接入 TeltaTro API的CODE
	 */
	private String mAuthCode = "";

	/**
	 * 應用程式存取API時的APP KEY
	 */
	private String mAppKey = "YOUR_APP_KEY";

	/**
	 * 應用程式所對應的api 版本 {@link HrApiVersion}
	 */
	private static HrApiVersion mAPIVersion;

	/**
	 * 會員相關操作API
	 */
	private static HrMemberApi mMemberAPI;

	/**
	 * Created eagerly so redirect and doLogin can use it before any URL getter has run.
	 */
	private static HrWebAuthApi mWebAuthAPI = new HrWebAuthApi();

	/**
	 * TeltaTro Client 物件
	 */
	private static HrClient mClient = null;

	/**
	 * Client 建構子
	 * 
	 * @param authKey
	 *            應用程式方獲得的CODE
	 */
	private HrClient(String authKey) {
		this.mAuthCode = authKey;
	}

	/**
	 * The field is static, so this replaces the context for the whole class.
	 */
	public void setContext(Context ctx) {
		mContext = ctx;
	}

	public Context getContext() {
		return mContext;
	}

	public String getAppKey() {
		return mAppKey;
	}

	public String getAuthCode() {
		return mAuthCode;
	}

	/**
	 * 取得使用者TOKEN
	 * 
	 * @return
	 */
	public String getToken(Context ctx) {
		return HrPreferences.getToken(ctx);
	}

	/**
	 * 取得使用者Market TOKEN
	 * 
	 * @param ctx
	 * @return
	 */
	public String getMarketToken(Context ctx) {
		return HrPreferences.getAccessToken(ctx);
	}

	/**
	 * 取得使用者USER
	 * 
	 * @return
	 */
	public String getUser(Context ctx) {
		return HrPreferences.getUser(ctx);
	}

	/**
	 * 設定應用程式對應的 {@link HrApiVersion}。<br>
	 * 如要手動進行登入驗證，必須將ApiVersion設定為 Lastest
	 * 
	 * @param version
	 */
	public void setAPIVersion(HrApiVersion version) {
		mAPIVersion = version;
	}

	/**
	 * 取得目前應用程式對應的 {@link HrApiVersion}。
	 * 
	 * @param isAuth
	 * @return
	 */
	private HrApiVersion getAPIVersion(boolean isAuth) {
		// An unset version falls back to Lastest; for non-auth calls a MobileWeb setting is also
		// turned into Lastest, so only auth calls see MobileWeb.
		HrApiVersion version = mAPIVersion == null ? HrApiVersion.Lastest
				: mAPIVersion;
		if (isAuth == false && mAPIVersion.equals(HrApiVersion.MobileWeb)) {
			version = HrApiVersion.Lastest;
		}
		return version;
	}

	public boolean redirect(String url) {
		return mWebAuthAPI.redirect(url);
	}

	/**
	 * 檢驗是否已經登入，且如果TOKEN已經滿28天未使用則會自動幫其refresh Token
	 * 
	 * @return
	 * @throws IOException
	 * @see HrMemberApi#refresh()
	 */
	public boolean isLogin(Context ctx) throws IOException {
		boolean isLogin = false;
		// Check token and timestamp.
		String etime = HrPreferences.getFlag(ctx);
		// An empty token, time flag or market token means not logged in, with no network call.
		if ("".equals(getToken(ctx)) || "".equals(etime)
				|| "".equals(getMarketToken(ctx))) {
			isLogin = false;
		} else {
			// Refresh token
			boolean needRefresh = HrTime.isExpiredByDate(etime, 28);
			if (needRefresh) {
				if (mMemberAPI == null) {
					mMemberAPI = new HrMemberApi(this.getAppKey(),
							this.getToken(ctx));
				}

				// get new token
				String newToken = mMemberAPI.refresh();

				// An empty token from refresh reports not logged in and leaves the stored token
				// unchanged.
				if (!"".equals(newToken)) {
					HrPreferences.login(ctx, newToken);
					isLogin = true;
				} else {
					isLogin = false;
				}
			} else {
				isLogin = true;
			}
		}
		return isLogin;
	}

	/**
	 * 從webUrl擷取使用者登入TOKEN後，將其存入APP的PREFERENCE，昭告天下
	 * 
	 * @param url
	 *            Callback url
	 * @return
	 */
	public boolean doLogin(Context ctx, String url) {
		boolean isLogin = false;
		String token = mWebAuthAPI.parseToken(url);

		// A null or empty token leaves the preferences untouched.
		if (token == null || "".equals(token)) {
			isLogin = false;
		} else {
			HrPreferences.login(ctx, token);
			// A fresh member API replaces any previous one, so later member calls use the new
			// token.
			mMemberAPI = new HrMemberApi(this.getAppKey(), token);
			isLogin = true;
		}
		return isLogin;
	}

	public boolean isRegCompleted(String url) {
		// Plain substring tests on the whole URL, so a match can come from any part of it.
		return url.contains("/valid/email?account");
	}

	public boolean isRegistration(String url) {
		// Every URL that isRegCompleted accepts also passes here, since "/valid/email?account"
		// contains "/valid".
		return url.contains("/valid") || url.contains("/signup");
	}

	/**
	 * 取得WebAuthApi物件
	 * 
	 * @param enableFacebookLogin
	 * @return
	 */
	private synchronized HrWebAuthApi getWebAuth(boolean enableFacebookLogin) {
		if (mWebAuthAPI == null) {
			mWebAuthAPI = new HrWebAuthApi();
		}

		// Version is applied on every call; Facebook login is only switched on here, never
		// switched off.
		HrApiVersion version = this.getAPIVersion(true);
		mWebAuthAPI.setVersion(version);
		if (enableFacebookLogin) {
			mWebAuthAPI.enableFacebookLogin();
		}
		return mWebAuthAPI;
	}

	/**
	 * 取得Auth URL
	 * 
	 * @param isSimpleMode
	 *            true 開啟 Facebook 登入
	 * @return
	 * @see HrWebAuthApi#getLoginURL(String)
	 */
	public String getAuthURL(boolean isSimpleMode) {
		// isSimpleMode is passed on as the Facebook-login switch.
		HrWebAuthApi webAuth = this.getWebAuth(isSimpleMode);
		String url = webAuth.getLoginURL(this.getAppKey());
		return url;
	}

	public String getAuthURL() {
		return this.getAuthURL(false);
	}
	
	public String getAuthByFetnetUrl() {
		HrWebAuthApi webAuth = this.getWebAuth(false);
		String url = webAuth.getLoginUrlByFetnet(this.getAppKey());
		return url;
	}

	/**
	 * 取得Reg URL
	 */
	public String getRegUrl() {
		HrWebAuthApi webAuth = this.getWebAuth(false);
		String url = webAuth.getRegUrl(this.getAppKey());
		return url;
	}

	/**
	 * 取得會員相關物件
	 * 
	 * @return
	 */
	public synchronized HrMemberApi getMember(Context ctx) {
		if (mMemberAPI == null) {
			mMemberAPI = new HrMemberApi(this.getAppKey(), this.getToken(ctx));
		}
		// The token is reloaded from preferences on every call, so the member object follows the
		// latest stored login.
		mMemberAPI.setToken(this.getToken(ctx));
		return mMemberAPI;
	}

	/**
	 * 透過 Facebook 登入系統並新增會員
	 * 
	 * @param ctx
	 * @param fbAccessToken
	 *            使用者 Facebook 權杖
	 * @param handler
	 */
	public void fbLogin(Activity ctx, String fbAccessToken,
			FbLoginHandler handler) {
		HrMartApi api = new HrMartApi();
		// The task is built from the app key and auth code; its result goes to the handler through
		// executeTask.
		HrFbLoginTask t = api.fbLogin(ctx, this.getAppKey(), this.getAuthCode(),
				fbAccessToken);
		t.executeTask(handler);
	}

	/**
	 * 取得使用者登入token
	 */
	public void getLoginToken(Context ctx,GetLoginTokenHandler handler) {
		HrGetAuthToken t = new HrGetAuthToken(ctx, this.getAppKey(),this.getAuthCode());
		t.executeTask(handler);
	}

	/**
	 * 使用者同意使用者條款
	 * 
	 * @param handler
	 */
	public void onAgreeUserGuide(Context ctx,AgreeUserGuideHandler handler) {
		HrMartApi api = new HrMartApi();
		HrOnAgreeUserGuideTask t = api.onAgreeUserGuide(ctx, this.getAuthCode());
		t.executeTask(handler);
	}

	/**
	 * 取得HiiiR Client物件, the method NOT support for multithreading
	 * <p>
	 * 
	 * @param authKey
	 *            應用程式方獲得的CODE
	 * @return TeltaTro
	 * 
	 * @see HrClient
	 */
	public static HrClient getInstance(String authKey) {
		// Only the first call's authKey is kept; later calls return the same object and ignore
		// their argument.
		if (mClient == null) {
			mClient = new HrClient(authKey);
		}
		return mClient;
	}
}
