/*
 * Keeps the app's login state in static fields and drives login and logout. A UI login wraps the
 * caller's listener in UILoginListener, which adds toasts, stores it in the static listener field
 * and starts LoginActivity. A silent login from autoLogin stores the listener as it is and runs
 * LoginHelper's member-info task, which reports back later through that static listener.
 * doOnLoginSuccess records the session, account and ids, rotates the stored account names in
 * preferences and fires a login-change event. logoutLocal clears the same fields and fires that
 * event again.
 */
package com.belnevio.android.teltatro.sessionmanage;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.business.implement.PushServiceBusiness;
import com.belnevio.android.teltatro.business.interfaces.IPushServiceBusiness;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.data.SystemVal;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.android.teltatro.util.ui.ToastUtil;

import java.io.IOException;

/**
 * 管理登录的方法
 *
 */
public class LoginBusniess {

    /**
     * 登录监听
     */
    public static ILogin.OnLoginListener listener;
    /**
     * 上次登陆时间
     */
    private static long mLastLoginTime;
    /*** 是否处于登陆过程 */
    private static boolean mLogining = false;

    private static boolean mIsLogin = false;
    private static boolean mNdCommplatformIsInit = false;

    private static IPushServiceBusiness mPushServiceBusiness = new PushServiceBusiness();
    //Uin 一个用于唯一标示全应用的
    public static String mUin = null;
    //相当于用于展示的name
    public static String mUserAccount = null;
    /**
     * Session id from the server's login reply; read through getSessionId and cleared by
     * logoutLocal.
     */
    private static String mSessionId = null;
    // 用于确定人的id
    public static String mUserId = null;

    /**
     * Passes an empty listener, so the call takes the UI login path rather than the null-listener
     * case, which does nothing.
     */
    public static void login(Context ctx) {
        login(ctx, new SessionBusiness.AbsOnLoginListener() {
        });
    }

    /**
     * 登陆
     * 
     * @param listener
     */
    public static void login(Context ctx, final ILogin.OnLoginListener listener) {
        // Always takes the UI path.
        login(ctx, listener, true);
    }

    /**
     * Does nothing for a null listener. Otherwise the static listener is replaced on every call,
     * even when no new attempt starts. A new attempt begins when no attempt is flagged, when the
     * SDK reports no login, or when the call is silent. A UI call that finds both a flagged
     * attempt and an SDK login starts nothing; it only reports OnLogining and then OnLoginFinish,
     * with the wrapper's toast.
     */
    private static void login(final Context ctx, final ILogin.OnLoginListener listener_,
            final boolean isUIshow) {
        if (listener_ != null) {
            if (isUIshow) {
                LoginBusniess.listener = new UILoginListener(ctx, listener_);
            } else {
                LoginBusniess.listener = listener_;
            }

            if (!mLogining || !LoginHelper.isLogined() || !isUIshow) {
                mLogining = true;
                // The background step does no work. It only moves the follow-up to onPostExecute,
                // which runs on the main thread.
                new AsyncTask<Integer, Integer, Boolean>() {

                    @Override
                    protected Boolean doInBackground(Integer... params) {
                        return true;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        if (isUIshow) {
                            Intent it = new Intent(ctx, LoginActivity.class);
                            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ctx.startActivity(it);

                        } else {

                            // 这里获取个人信息
                        	LoginHelper lh = new LoginHelper(ctx);
                        	try {
                        		// Member info is fetched only while the SDK still reports a login.
                        		// Otherwise no further callback is made from here.
                        		if (LoginHelper.isLogined()) {
                        			lh.GetMemberInfo.execute();
                        		}
                        	} catch (Exception e) {
                        		e.printStackTrace();
                        	}
                        
                        }
                    }
                }.execute();
            } else {
                LoginBusniess.listener.OnLogining();
                LoginBusniess.listener.OnLoginFinish();
            }
        }
    }

    /**
     * 切换账户
     * 
     * @param listener
     */
    public static void swtichAccount(final Context ctx, final ILogin.OnLoginListener listener) {
        // Only stamps the time and sets the in-progress flag. While that flag stays set, a UI
        // login that also finds an SDK login reports OnLogining instead of starting again, until a
        // failure or a logout clears the flag.
        mLastLoginTime = System.currentTimeMillis();
        mLogining = true;
    }

    /**
     * 在登陆成功结果之后的相关操作
     * 
     * @param sessionId
     * @param id
     * @param userAccount
     * @param userId
     */
    public static void doOnLoginSuccess(final Context ctx, String sessionId, String id,
            String userAccount, String userId) {

        // Called from LoginHelper.refreshUI once the server returns a session id. The id argument
        // becomes mUin and userAccount becomes the display name.
        mIsLogin = true;

        SystemVal.refreshTime = System.currentTimeMillis();
        mUserId = userId;
        mUserAccount = userAccount;
        mSessionId = sessionId;
        mUin = id;

        // 记录上次登录的账号
        final String lastAccount = PreferenceUtil.getString(ctx, "key_current_useraccount");
        // Rotates the stored accounts: with current "a" and new "b", last becomes "a" and current
        // becomes "b". An empty current value leaves last unchanged. The new value is read back
        // through SessionBusiness, which returns the mUserAccount set just above.
        if (!TextUtils.isEmpty(lastAccount))
            PreferenceUtil.putString(ctx, "key_last_useraccount", lastAccount);
        PreferenceUtil.putString(ctx, "key_current_useraccount", SessionBusiness
                .getInstance().getUserAccount());
        
        // Fired only after all fields and preferences are written, so handlers read the new state.
        SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_LOGIN_CHANGE);
    }

    /**
     * 用于登出，清除登陆信息
     */
    public static void logout(Context ctx) {
        // Clears local state only. LoginOutHelper performs the SDK logout first and calls this
        // after it succeeds.
        logoutLocal();
    }

    /**
     * 自动登陆，不显示UI
     * 
     * @param ctx
     */
    public static void autoLogin(final Context ctx, final ILogin.OnLoginListener listener) {
        try {
            // A silent login starts only when the SDK client already reports a login. An
            // IOException from that check is printed and nothing else happens.
            if (LoginHelper.getTeltatroSdkInstance().getClient().isLogin(ctx)) {
                login(ctx, listener, false);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getSessionId() {
        return mSessionId;
    }

    /**
     * Because listener is cleared, a member-info or session request still running reports to no
     * one; LoginHelper checks for null before each callback.
     */
    private static void logoutLocal() {
        mUin = null;
        mUserAccount = null;
        mSessionId = null;
        mIsLogin = false;
        mUserId = null;
        mLogining = false;
        LoginHelper.member = null;
        LoginHelper.token = null;

        listener = null;
        SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_LOGIN_CHANGE);
    }

    /**
     * 登录UI
     */
    private static class UILoginListener implements ILogin.OnLoginListener {

        /**
         * Wraps the caller's listener. Each callback shows a toast where one is given and then
         * forwards the call, skipping the forward when the inner listener is null.
         */
        private Context mContext;
    	
    	
        private ILogin.OnLoginListener mOnLoginListener;

        public UILoginListener(Context context, ILogin.OnLoginListener listener) {
        	mContext = context;
            mOnLoginListener = listener;
        }

        @Override
        public void OnLoginSuccess() {

            ToastUtil.showToast(mContext, R.string.account_login_success);

            if (mOnLoginListener != null)
                mOnLoginListener.OnLoginSuccess();
        }

        @Override
        public void OnLoginFail(int errorcode) {

            // Clearing the in-progress flag lets the next UI login start a fresh attempt.
            mLogining = false;

            ToastUtil.showToast(mContext, R.string.account_login_fail);

            if (mOnLoginListener != null)
                mOnLoginListener.OnLoginFail(errorcode);
        }

        @Override
        public void OnLogining() {

            ToastUtil.showToast(mContext, R.string.account_logining);

            if (mOnLoginListener != null)
                mOnLoginListener.OnLogining();

        }

        @Override
        public void OnLoginFinish() {
            if (mOnLoginListener != null) {
                mOnLoginListener.OnLoginFinish();
            }
        }

    }

}
