/*
 * Hosts a login or registration web page in a WebView and reports progress and results to the host
 * activity through SsoCallbacks. The SSO type, read from the arguments or saved state, picks the
 * start URL and title. A custom WebViewClient then watches each page load and toggles the web
 * view, the refresh button and the host's loading indicator. When a finished page is a redirect
 * the client recognises, the host's doLogin decides whether login goes on or the auth page is
 * loaded again.
 */
package com.teltatro.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.teltatro.lib.HrClient;
import com.teltatro.lib.api.teltatro.HrWebAuthApi;
import com.teltatro.lib.module.adapter.AuthTokenAdapter;
import com.teltatro.lib.utils.HrDebug;
import com.teltatro.sdk.TeltatroSdk;
import com.teltatro.sdk.R;

public class AuthFragment extends TeltatroBaseFragment {
	private static final String TAG_SSO_TYPE = "sso_type";
	/**
	 * SSO type codes read by setWebview; OPTION_FRIDAY_LOGIN has no case of its own and takes the
	 * default branch, which loads getAuthURL(false).
	 */
	public static final int OPTION_REGISTRATION = 0;
	public static final int OPTION_FRIDAY_LOGIN = 1;
	public static final int OPTION_FETNET_LOGIN = 2;

	public interface SsoCallbacks {
		public int getSsoType();

		public void onLoading(int state);

		public boolean canWebviewGoback();

		public void onRefresh(int state);

		public void onPostAuthTask(AuthTokenAdapter auth);

		public void onBackLogin();

		public void setTitle(int titleid);

		/**
		 * Returning false makes the page client load getAuthURL(true) and leave the loading state;
		 * returning true leaves the loading state as it is.
		 */
		public boolean doLogin(HrClient client, String url);
	}

	/**
	 * Puts the auth code and SSO type into the arguments bundle, so onCreate can read both from
	 * getArguments on first creation.
	 */
	public static AuthFragment getInstance(String auth_code, int ssotype) {
		Bundle bundle;
		bundle = getAuthBundle(auth_code);
		bundle.putInt(TAG_SSO_TYPE, ssotype);
		AuthFragment afrag = new AuthFragment();
		afrag.setArguments(bundle);
		return afrag;
	}

	private SsoCallbacks mCallbacks;

	private WebView mSsoWebview;
	private Button mRefreshButton;
	private Button mBackLoginButton;
	private int mSsoType;
	private boolean mClearHistory;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails unless the host implements SsoCallbacks; the rethrow only replaces
			// the message.
			mCallbacks = (SsoCallbacks) activity;
		} catch (final ClassCastException ex) {
			throw new ClassCastException(
					"Activity must implement AuthCallBacks.");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state wins over arguments because onSaveInstanceState writes both the auth code
		// and the SSO type; a missing type falls back to OPTION_FETNET_LOGIN.
		Bundle data = savedInstanceState != null ? savedInstanceState
				: getArguments();
		setAuthCode(data);
		mSsoType = data.getInt(TAG_SSO_TYPE, OPTION_FETNET_LOGIN);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View blockView = inflater.inflate(R.layout.teltatro__sso_fragment,
				container, false);

		mSsoWebview = (WebView) blockView.findViewById(R.id.webview_friday_sso);
		mRefreshButton = (Button) blockView
				.findViewById(R.id.btn_friday_sso_refresh);
		mBackLoginButton = (Button) blockView
				.findViewById(R.id.btn_friday_back_to_login);

		// Must run after the views are found, and relies on onAttach having run first, because it
		// sets the title through mCallbacks and loads the first URL.
		setWebview(mSsoType);

		// Both buttons start hidden: loadError shows refresh, and onPageFinished shows
		// back-to-login only on a completed registration page.
		mRefreshButton.setVisibility(View.GONE);
		mBackLoginButton.setVisibility(View.GONE);

		mBackLoginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallbacks.onBackLogin();
			}
		});

		return blockView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(TAG_SSO_TYPE, mSsoType);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// With these references null, canGoback, onWebRefresh, clearWebview and the loading
		// helpers do nothing, and onPageFinished returns early.
		mSsoWebview = null;
		mCallbacks = null;
	}

	/**
	 * Returns true when it used the back press to step back in the web history, and false when the
	 * host should handle the press itself.
	 */
	public boolean canGoback() {
		if (mSsoWebview != null && mSsoWebview.canGoBack()) {
			Log.i("Press Back Button", "Fragement Webview can goback");
			mSsoWebview.goBack();
			return true;
		}

		return false;
	}

	public void onWebRefresh() {
		if (mSsoWebview != null) {
			startLoading();
			mSsoWebview.reload();
		}
	}

	/**
	 * The flag makes onPageFinished clear the history a second time once about:blank has finished
	 * loading, because loadUrl returns before that page is loaded.
	 */
	public void clearWebview() {
		if (mSsoWebview != null) {
			mClearHistory = true;
			mSsoWebview.loadUrl("about:blank");
			mSsoWebview.removeAllViews();
			mSsoWebview.clearHistory();
		}
	}

	/**
	 * Returns a new listener with the same action as the back-to-login button's own listener.
	 */
	public View.OnClickListener onBackLogin() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallbacks.onBackLogin();
			}
		};
	}

	/**
	 * JavaScript is enabled before the client and first URL are set; each URL comes from the
	 * client looked up by the current auth code.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebview(int ssotype) {
		mSsoWebview.getSettings().setJavaScriptEnabled(true);
		mSsoWebview.setWebViewClient(onWebClient());
		switch (ssotype) {
		case OPTION_REGISTRATION:
			mCallbacks.setTitle(R.string.teltatro__registration_account);
			mSsoWebview.loadUrl(TeltatroSdk.getClient(getAuthCode()).getRegUrl());
			break;
		case OPTION_FETNET_LOGIN:
			mCallbacks.setTitle(R.string.teltatro__login);
			mSsoWebview.loadUrl(TeltatroSdk.getClient(getAuthCode())
					.getAuthByFetnetUrl());
			break;
		default:
			mCallbacks.setTitle(R.string.teltatro__login);
			mSsoWebview
					.loadUrl(TeltatroSdk.getClient(getAuthCode()).getAuthURL(false));
			break;
		}
	}

	/**
	 * Loading hides the page and the refresh button and shows the host's indicator; stopLoading
	 * shows the page, and loadError shows the refresh button instead. Each helper is skipped when
	 * the fragment is detached.
	 */
	private void startLoading() {
		if (isAdded() && mSsoWebview != null) {
			mSsoWebview.setVisibility(View.GONE);
			mRefreshButton.setVisibility(View.GONE);
			mCallbacks.onLoading(View.VISIBLE);
		}
	}

	private void stopLoading() {
		if (isAdded() && mSsoWebview != null) {
			mSsoWebview.setVisibility(View.VISIBLE);
			mRefreshButton.setVisibility(View.GONE);
			mCallbacks.onLoading(View.GONE);
		}
	}

	/**
	 * The failing load is stopped on the view passed in even when the fragment is no longer added.
	 */
	private void loadError(WebView view) {
		view.stopLoading();
		if (isAdded() && mSsoWebview != null) {
			mSsoWebview.setVisibility(View.GONE);
			mRefreshButton.setVisibility(View.VISIBLE);
			mCallbacks.onLoading(View.GONE);
		}
	}

	private WebViewClient onWebClient() {
		return new WebViewClient() {

			// Looked up once, when setWebview creates this client, and reused for every callback.
			private HrClient hrClient = TeltatroSdk.getClient(getAuthCode());

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				HrDebug.i("Test Override", url);
				// Only the transformed link decides whether loading is shown; the original url is
				// passed on unchanged.
				String link = HrWebAuthApi.disableBackbutton(url);
				if (hrClient.redirect(link)) {
					startLoading();
				}
				// The default result lets the WebView load the URL itself.
				return super.shouldOverrideUrlLoading(view, url);
			}

			@SuppressLint("NewApi")
			public void onPageFinished(WebView webview, String url) {
				super.onPageFinished(webview, url);
				HrDebug.i("Test Finished", url);
				// Clears history only for the about:blank load that clearWebview started, then
				// resets the flag so later blank pages are left alone.
				if (mClearHistory && "about:blank".equals(url)) {
					mClearHistory = false;
					webview.clearHistory();
				}
				// Stops here once detached, because the steps below touch views and callbacks.
				if (!isAdded() || mCallbacks == null) {
					return;
				}
				mBackLoginButton.setVisibility(hrClient.isRegCompleted(url) ? View.VISIBLE
						: View.GONE);

				if (hrClient.isRegistration(url)) {
					mCallbacks.setTitle(R.string.teltatro__registration_account);
				}

				// A page that is not a redirect just ends loading. For a redirect, loading stays
				// on while doLogin runs; if doLogin returns false, the auth page is loaded again
				// with getAuthURL(true) and loading ends.
				if (!hrClient.redirect(url)) {
					stopLoading();
				} else {
					if (!mCallbacks.doLogin(hrClient, url)) {
						webview.loadUrl(hrClient.getAuthURL(true));
						stopLoading();
					}
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Network errors and SSL errors both end in loadError, which hides the page and
				// shows the refresh button.
				loadError(view);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				loadError(view);
			}
		};
	}

}
