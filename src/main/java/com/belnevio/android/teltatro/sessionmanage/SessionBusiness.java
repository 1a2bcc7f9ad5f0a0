/*
 * A facade over LoginBusniess and LoginHelper. The getters read LoginBusniess's static account,
 * uin, session and user id fields, and login, autologin and account switching forward to its
 * static methods with the application context. The single instance is created on the first
 * getInstance call from the app's context. AbsOnLoginListener gives empty bodies for all four
 * login callbacks, so callers override only the ones they need.
 */
package com.belnevio.android.teltatro.sessionmanage;

import android.content.Context;
import android.util.Log;

import com.belnevio.android.teltatro.Teltatro;

/**
 * 获取session的逻辑控制
 */
public class SessionBusiness {

	private Context mContext;

	private static SessionBusiness mInstance;

	private SessionBusiness(Context context) {
		// Keeps only the application context, so the long-lived instance holds no activity.
		mContext = context.getApplicationContext();
	}

	public static SessionBusiness getInstance() {

		if (mInstance == null) {
			mInstance = new SessionBusiness(Teltatro.getContext());
		}

		return mInstance;
	}

	public String getUserAccount() {
		try {
			return LoginBusniess.mUserAccount;
		} catch (Exception e) {
			Log.e("SessionBusiness", e.toString());
			return null;
		}
	}
	public String getUserUin() {
		try {
			return LoginBusniess.mUin;
		} catch (Exception e) {
			Log.e("SessionBusiness", e.toString());
			return null;
		}
	}
	public String getSessionId() {
		return LoginBusniess.getSessionId();
	}

	public void autologin(final ILogin.OnLoginListener listener) {
		LoginBusniess.autoLogin(mContext, listener);
	}

	/**
	 * 登陆
	 * 
	 * @param listener
	 *            登陆回调监听器
	 */
	public void login(final ILogin.OnLoginListener listener) {
		// A null listener goes to the one-argument login, which supplies an empty listener so the
		// UI login still runs.
		if (null != listener)
			LoginBusniess.login(mContext, listener);
		else
			LoginBusniess.login(mContext);
	}

	/**
	 * 是否处于登陆状态
	 * 
	 * @return
	 */
	public boolean isLogined() {
		// Requires both an SDK login and a fetched member. It therefore stays false until
		// GetMemberInfo has stored the member, and becomes false again once logout clears the
		// member.
		return LoginHelper.isLogined() && LoginHelper.member != null;
	}

	/**
	 * 切换账户
	 * 
	 * @param context
	 * @param listener
	 */
	public void swtichAccount(final Context context, final ILogin.OnLoginListener listener) {
		// A null listener is replaced with an empty one before forwarding.
		LoginBusniess.swtichAccount(context, listener == null ? new AbsOnLoginListener() {
		} : listener);
	}

	/**
	 * 抽象的OnLoginListener实现
	 */
	public abstract static class AbsOnLoginListener implements ILogin.OnLoginListener {

		@Override
		public void OnLoginFail(int errorcode) {

		}

		@Override
		public void OnLogining() {

		}

		@Override
		public void OnLoginSuccess() {

		}

		@Override
		public void OnLoginFinish() {

		}

	}

	/**
	 * 获取userId接口
	 * 
	 * @return
	 */
	public String getUserId() {
		return LoginBusniess.mUserId;
	}
}
