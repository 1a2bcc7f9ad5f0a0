/*
 * Logs out through the Teltatro SDK off the main thread. On success it then clears the app's local
 * login state, notifies the listener and shows a toast; on failure it notifies the listener and
 * shows a failure toast. Each helper builds its own SDK instance instead of using the one shared
 * by LoginHelper.
 */
package com.belnevio.android.teltatro.sessionmanage;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.teltatro.sdk.TeltatroSdk;

public class LoginOutHelper {

    private ILogin.OnLoginOutListener mOnLoginOutListener;

    protected TeltatroSdk mTeltatroSdk;
    
    protected final String HR_KEY = "YOUR_TELTATRO_APP_KEY";

    protected Context ctx;

    public LoginOutHelper(final Context context, final ILogin.OnLoginOutListener Listener) {
        ctx = context;
        mTeltatroSdk = new TeltatroSdk(HR_KEY);
        mOnLoginOutListener = Listener;
    }

    /**
     * 登出。
     */
    public void loginOut() {
        // Starts a new task on each call, so one helper can log out more than once.
        new LogoutTask().execute();
    }   
    
    /**
     * 登出任务。异步进行
     *
     */
    public class LogoutTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            return mTeltatroSdk.logout(ctx);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Local state is cleared only when the SDK reports success. The listener is called
            // without a null check, so it must be set.
            if (result) {
                //登出
                LoginBusniess.logout(ctx);
                //登出回调
                mOnLoginOutListener.OnLoginOutSuccess();
                ToastUtil.showToast(ctx, R.string.login_out_success, Toast.LENGTH_LONG);                
            } else {
                //登出回调
                mOnLoginOutListener.OnLoginOutFail();
                ToastUtil.showToast(ctx, R.string.login_out_fail, Toast.LENGTH_LONG);
            }
        }
    }
}
