/*
 * Hosts the SDK login choices: a select view offering general, Fetnet, registration and Facebook
 * sign-in, plus a container that shows an AuthFragment for the chosen flow. The general, Fetnet
 * and registration buttons call setFrag, which hides the select view and pushes an AuthFragment
 * tagged TAG_AUTH onto the back stack. switchToLoginSelectView reverses that and also closes any
 * Facebook session. Facebook login runs through the Session callback to mHrClient.fbLogin.
 * Fragment flows call back through the SsoCallbacks methods, chiefly doLogin, which runs AuthTask
 * and ends in onPostAuthTask. Success finishes with RESULT_OK, and a backend request for agreement
 * opens the user-guide dialog.
 */
package com.teltatro.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.teltatro.lib.HrClient;
import com.teltatro.lib.HrConfig;
import com.teltatro.lib.api.teltatro.HrMemberApi;
import com.teltatro.lib.module.adapter.AuthTokenAdapter;
import com.teltatro.lib.network.handler.AgreeUserGuideHandler;
import com.teltatro.lib.network.handler.FbLoginHandler;
import com.teltatro.lib.network.task.HrMartAuthTask;
import com.teltatro.lib.utils.HrDebug;
import com.teltatro.lib.utils.HrNetwork;
import com.teltatro.sdk.fragment.AuthFragment;
import com.squareup.picasso.Picasso;

import java.util.Arrays;

public class TeltatroAuthActivity extends TeltatroBaseActivity implements AuthFragment.SsoCallbacks {

    /**
     * Tag under which setFrag adds the AuthFragment, so getAuthFrag can find it again later.
     */
    private static final String TAG_AUTH = "auth_frag";

    /**
     * mFacebookLoginFlag is set when the Facebook button starts a login.
     * mFacebookLoginAndBackPressedFlag records a back press during that login, so later results
     * and callbacks return to the select view instead of completing. switchToLoginSelectView
     * clears both.
     */
    private boolean mFacebookLoginAndBackPressedFlag = false, mFacebookLoginFlag = false;
    private View mLoginByTeltatro, mLoginByFb, mLoginByFetnet, mLoginByReg, mViewSelect, mAuthView;
    private TextView mTxtLoginByReg;
    private ProgressBar mLoading;

    /**
     * Returns the fragment found under TAG_AUTH, or null when none has been added; it also returns
     * null, after logging, if the lookup or cast throws.
     */
    private AuthFragment getAuthFrag() {
        FragmentManager fm = getSupportFragmentManager();
        AuthFragment frag = null;
        try {
            frag = (AuthFragment) fm.findFragmentByTag(TAG_AUTH);
        } catch (Exception e) {
            HrDebug.e(e);
        }
        return frag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar starts hidden on the select view; setFrag shows it with an up arrow once
        // a flow starts.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().hide();
        }
        setTheme(R.style.TeltatroTheme);
        setContentView(R.layout.teltatro__auth_act);
        setTitle(R.string.teltatro__friday_login);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        Picasso.with(this).load(R.drawable.bg_signin).into((ImageView) findViewById(R.id.img_teltatro_login_signin));
        Picasso.with(this).load(R.drawable.bg_signin_star).into((ImageView) findViewById(R.id
                .img_teltatro_login_signin_start));
        mLoginByTeltatro = findViewById(R.id.btn_teltatro_login_general);
        mLoginByTeltatro.setOnClickListener(onFridayLoginClick);
        mLoginByFb = findViewById(R.id.btn_teltatro_login_facebook);
        mLoginByFb.setOnClickListener(onFacebookLoginClick);
        // The Facebook button is removed when the SDK runs in the ClientPlatform environment.
        if (HrConfig.SDK_ENV.equals(HrConfig.SdkEnv.ClientPlatform)) {
            mLoginByFb.setVisibility(View.GONE);
        }
        mLoginByFetnet = findViewById(R.id.btn_teltatro_login_fetnet);
        // The Fetnet button is shown only when HrNetwork reports a Fetnet connection that is also
        // 3G or 4G.
        mLoginByFetnet.setVisibility(HrNetwork.isFetnet(this) && (HrNetwork.is3g(this) || HrNetwork.is4g(this)) ? View
                .VISIBLE : View.GONE);
        mLoginByFetnet.setOnClickListener(onFetnetLoginClick);
        mLoginByReg = findViewById(R.id.btn_teltatro_login_registration);
        mTxtLoginByReg = (TextView) findViewById(R.id.txt_teltatro_login_registration);
        // The touch listener only swaps the label text on press and release; because it returns
        // false, the click listener still fires.
        mLoginByReg.setOnTouchListener(onRegistrationTouch);
        mLoginByReg.setOnClickListener(onRegistrationClick);
        mAuthView = findViewById(R.id.frag_auth_friday_sso);
        mViewSelect = findViewById(R.id.view_teltatro_login_select_type);
        mLoading = (ProgressBar) findViewById(R.id.progress_teltatro_loading);
        mLoading.setVisibility(View.GONE);
        mViewSelect.setVisibility(View.VISIBLE);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
    }

    /**
     * Resets to the login choices: hides the spinner, clears both Facebook flags and closes any
     * active Facebook session along with its token. With doFinish true it then just finishes the
     * activity. Otherwise it clears the fragment's web view, pops every back stack entry (a null
     * name with POP_BACK_STACK_INCLUSIVE), and hides the fragment container and the action bar.
     */
    @SuppressLint("Recycle")
    private void switchToLoginSelectView(boolean doFinish) {
        onLoading(View.GONE);
        mViewSelect.setVisibility(View.VISIBLE);
        mFacebookLoginFlag = mFacebookLoginAndBackPressedFlag = false;
        Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
        }
        if (doFinish) {
            finish();
        } else {
            if (getAuthFrag() != null) {
                getAuthFrag().clearWebview();
            }
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            mAuthView.setVisibility(View.GONE);
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up acts only while a flow is showing. When the select view is already visible,
                // the case falls through to default and the superclass handles the item.
                if (mViewSelect.getVisibility() != View.VISIBLE) {
                    switchToLoginSelectView(false);
                    break;
                }
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Every ACTION_DOWN back press is consumed here. On the select view it finishes. During a
     * Facebook login it only sets the back-pressed flag, so the pending result or callback unwinds
     * to the select view. Otherwise it returns to the select view when canWebviewGoback reports
     * false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        int action = event.getAction();
        if (action == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (mViewSelect.getVisibility() == View.VISIBLE) {
                        finish();
                    }
                    if (mFacebookLoginFlag) {
                        mFacebookLoginAndBackPressedFlag = true;
                        return result;
                    }
                    if (!canWebviewGoback()) {
                        switchToLoginSelectView(false);
                    }
                    return result;
            }
        }
        result = super.onKeyDown(keyCode, event);
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only Facebook logins are handled here. A back press during the login, or a cancelled
        // result, returns to the select view; any other result goes to the active Session so it
        // can complete and call mFacebookCallback.
        if (mFacebookLoginFlag) {
            if (mFacebookLoginAndBackPressedFlag || resultCode == Activity.RESULT_CANCELED) {
                switchToLoginSelectView(false);
            } else {
                Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
            }
        }
    }

    private View.OnClickListener onFridayLoginClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            setFrag(AuthFragment.OPTION_FRIDAY_LOGIN);
        }
    };

    private View.OnClickListener onFetnetLoginClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            setFrag(AuthFragment.OPTION_FETNET_LOGIN);
        }
    };

    /**
     * Swaps the select view for the fragment container and shows the action bar with up
     * navigation. The new AuthFragment for ssoType replaces the container's content under TAG_AUTH
     * and is added to the back stack as "auth". executePendingTransactions makes it findable
     * through getAuthFrag right away, rather than only after the commit is processed.
     */
    @SuppressLint({"NewApi", "Recycle"})
    private void setFrag(int ssoType) {
        mAuthView.setVisibility(View.VISIBLE);
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mViewSelect.setVisibility(View.GONE);
        AuthFragment authFragment = AuthFragment.getInstance(mHrAuthCode, ssoType);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.replace(R.id.frag_auth_friday_sso, authFragment, TAG_AUTH);
        ft.addToBackStack("auth");
        ft.commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    private View.OnClickListener onRegistrationClick = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Only registration retitles the screen before opening its flow.
            TeltatroAuthActivity.this.setTitle(R.string.teltatro__registration_account);
            setFrag(AuthFragment.OPTION_REGISTRATION);
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener onRegistrationTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mTxtLoginByReg.setText(R.string.teltatro__registration_account);
                    break;
                case MotionEvent.ACTION_UP:
                    mTxtLoginByReg.setText(R.string.teltatro__registration_account_underline);
                    break;
            }
            return false;
        }
    };

    private View.OnClickListener onFacebookLoginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The select view stays hidden while the Facebook login UI runs.
            mViewSelect.setVisibility(View.GONE);
            mFacebookLoginFlag = true;
            Session session = Session.getActiveSession();
            // A session that exists but is neither opened nor closed is reused through openForRead
            // with the public_profile permission. In every other case, including no session at
            // all, openActiveSession creates a session and shows the login UI.
            if (!(session != null && !session.isOpened() && !session.isClosed())) {
                Session.openActiveSession(TeltatroAuthActivity.this, true, mFacebookCallback);
            } else {
                session.openForRead(new Session.OpenRequest(TeltatroAuthActivity.this).setPermissions(Arrays
                        .asList("public_profile"))
                        .setCallback(mFacebookCallback));
            }
        }
    };

    private Session.StatusCallback mFacebookCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    private void onSessionStateChange(final Session session, SessionState state, Exception exception) {
        // A failed Facebook login returns to the select view. Only a non-empty access token leads
        // to the backend Facebook login.
        if (state == SessionState.CLOSED_LOGIN_FAILED) {
            switchToLoginSelectView(false);
        } else if (session != null) {
            String token = session.getAccessToken();
            if (token != null && !token.equals("")) {
                mHrClient.fbLogin(this, session.getAccessToken(), new FbLoginHandler() {
                    // Each handler outcome below first checks whether back was pressed during the
                    // Facebook login. If so, it returns to the select view and the outcome is
                    // dropped.
                    private boolean isSwitch() {
                        boolean result = false;
                        if (mFacebookLoginAndBackPressedFlag) {
                            switchToLoginSelectView(false);
                            result = true;
                        }
                        return result;
                    }

                    @Override
                    public void onPreTask() {
                        // Replaces the select view with the spinner while the backend login runs.
                        mViewSelect.setVisibility(View.GONE);
                        mLoading.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoading() {
                    }

                    @Override
                    public void onFailed(String code) {
                        if (isSwitch()) return;
                        AlertDialog.Builder dialog = new AlertDialog.Builder(TeltatroAuthActivity.this);
                        dialog.setTitle(getString(R.string.teltatro__login_error));
                        dialog.setMessage("Facebook Login Error: " + code);
                        // The dialog cannot be cancelled, so its cancel button is the only way
                        // out. That button passes true to switchToLoginSelectView, so a failed
                        // backend Facebook login ends the whole activity.
                        dialog.setCancelable(false);
                        dialog.setNegativeButton(getString(R.string.teltatro__cancel), new DialogInterface
                                .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                switchToLoginSelectView(true);
                            }
                        });
                        dialog.show();
                    }

                    @Override
                    public void onNonAgreeUserGuider() {
                        if (isSwitch()) return;
                        showAgreementDialog();
                    }

                    @Override
                    public void onCompleted(Boolean isLogin) {
                        if (isSwitch()) return;
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Created on the first showAgreementDialog call and kept for later reuse.
     */
    private AlertDialog mUserGuideDialog;

    /**
     * The dialog is built once and reused on later calls. Any dismissal other than after a
     * successful agreement clears member info and finishes the activity.
     */
    private void showAgreementDialog() {
        if (mUserGuideDialog != null) {
            mUserGuideDialog.show();
        } else {
            mAuthView.setVisibility(View.GONE);
            mUserGuideDialog = new AlertDialog.Builder(TeltatroAuthActivity.this).create();
            View dialog = getLayoutInflater().inflate(R.layout.teltatro__view_friday_userguide, null);
            final View loading = dialog.findViewById(R.id.view_loading);
            final View footer = dialog.findViewById(R.id.view_firday_userguide_footer);
            final WebView webview = (WebView) dialog.findViewById(R.id.webview_view_friday_userguide);
            final Button ok = (Button) dialog.findViewById(R.id.button_ok);
            final Button cancel = (Button) dialog.findViewById(R.id.button_cancel);
            // OK starts hidden. The checkbox listener below swaps OK and Cancel so that exactly
            // one is visible, and OK only while the box is checked.
            ok.setVisibility(View.GONE);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the agree request runs, the loading view replaces the web view and
                    // footer. A failure restores them and shows a toast only if the message is
                    // non-blank.
                    mHrClient.onAgreeUserGuide(TeltatroAuthActivity.this, new AgreeUserGuideHandler() {
                        @Override
                        public void onPreTask() {
                            loading.setVisibility(View.VISIBLE);
                            webview.setVisibility(View.GONE);
                            footer.setVisibility(View.GONE);
                        }

                        public void onLoading() {
                        }

                        @Override
                        public void onFailed(String code) {
                            if (code != null && code.trim().length() > 0) {
                                Toast.makeText(TeltatroAuthActivity.this, code, Toast.LENGTH_LONG).show();
                            }
                            loading.setVisibility(View.GONE);
                            webview.setVisibility(View.VISIBLE);
                            footer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onCompleted(Void result) {
                            // The dismiss listener is removed first, so this dismissal neither
                            // clears member info nor finishes without a result; RESULT_OK is set
                            // instead.
                            mUserGuideDialog.setOnDismissListener(null);
                            mUserGuideDialog.dismiss();
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This dismissal triggers the dismiss listener set below.
                    mUserGuideDialog.dismiss();
                }
            });
            webview.loadUrl((HrConfig.getSimHostIp().startsWith("http://") ? HrConfig.getSimHostIp()
                    : "http://cdn.portal.example") + "/rule/user_guide.html");
            webview.setWebViewClient(onAgreeClient(loading));
            CheckBox agree = (CheckBox) dialog.findViewById(R.id.chk_friday_userguid_agreement);
            agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checker) {
                    if (checker) {
                        ok.setVisibility(View.VISIBLE);
                        cancel.setVisibility(View.GONE);
                    } else {
                        ok.setVisibility(View.GONE);
                        cancel.setVisibility(View.VISIBLE);
                    }
                }
            });
            mUserGuideDialog.setView(dialog);
            mUserGuideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    new HrMemberApi("").clearInfo(TeltatroAuthActivity.this);
                    finish();
                }
            });
            mUserGuideDialog.show();
        }
    }

    /**
     * Builds the guide's WebViewClient, which hides the given loading view when a page finishes;
     * onReceivedError is overridden to do nothing.
     */
    private WebViewClient onAgreeClient(final View loading) {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        };
    }

    /**
     * Forwards the finished HrMartAuthTask result to onPostAuthTask, after the superclass's own
     * onPostExecute has run.
     */
    public class AuthTask extends HrMartAuthTask {

        public AuthTask(Context context, String authCode, String appKey) {
            super(context, authCode, appKey);
        }

        @Override
        protected void onPostExecute(AuthTokenAdapter result) {
            super.onPostExecute(result);
            onPostAuthTask(result);
        }
    }

    /**
     * A refresh request from the fragment reloads its web view; the code argument is ignored.
     */
    @Override
    public void onRefresh(int code) {
        if (getAuthFrag() != null) {
            getAuthFrag().onWebRefresh();
        }
    }

    @Override
    public int getSsoType() {
        return 0;
    }

    /**
     * False when no AuthFragment is present.
     */
    @Override
    public boolean canWebviewGoback() {
        return getAuthFrag() == null ? false : getAuthFrag().canGoback();
    }

    /**
     * code is a View visibility constant, such as View.GONE from switchToLoginSelectView, and is
     * applied directly to the spinner.
     */
    @Override
    public void onLoading(int code) {
        mLoading.setVisibility(code);
    }

    /**
     * Success sets RESULT_OK and finishes. A failure that needs the user guide opens the agreement
     * dialog. Any other failure shows a non-cancelable error dialog, but only while isActive() is
     * true, and that dialog's cancel button finishes the activity.
     */
    @Override
    public void onPostAuthTask(AuthTokenAdapter result) {
        if (result.isSuccess()) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            if (result.isNeedToShowAgreeUserGuid()) {
                showAgreementDialog();
            } else if (isActive()) {
                HrDebug.e("Teltatro Message", result.getMessage());
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(getString(R.string.teltatro__login_error));
                dialog.setMessage(getString(R.string.teltatro__auth_error) + ":" + result.getMessage());
                dialog.setCancelable(false);
                dialog.setNegativeButton(getString(R.string.teltatro__cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Asks for confirmation before leaving the registration flow. The positive button returns to
     * the select view; the negative button only closes the dialog.
     */
    @Override
    public void onBackLogin() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("您確定要返回登入頁？\n提醒您儘速到個人電子郵件完成認證手續才算註冊成功。");
        dialog.setPositiveButton(R.string.teltatro__back_login_select, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switchToLoginSelectView(false);
            }
        });
        dialog.setNegativeButton(R.string.teltatro__cancel, null);
        dialog.create().show();
    }

    /**
     * Returns false without starting anything when client.doLogin fails. Otherwise it starts an
     * AuthTask with the client's auth code and app key and returns true. From Honeycomb on, the
     * task runs on the thread pool executor so it is not queued behind serial tasks. Its result
     * arrives later through onPostAuthTask.
     */
    @SuppressLint({"InlinedApi", "NewApi"})
    @Override
    public boolean doLogin(HrClient client, String userguider) {
        boolean result = false;
        if (client.doLogin(this, userguider)) {
            AuthTask task = new AuthTask(this, client.getAuthCode(), client.getAppKey());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
            result = true;
        }
        return result;
    }
}
