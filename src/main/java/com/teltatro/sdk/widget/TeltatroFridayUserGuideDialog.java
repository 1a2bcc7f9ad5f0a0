/*
 * Dialog that shows a user guide page in a WebView with an agreement checkbox. The constructor
 * wires the caller's agree and cancel listeners. It also adds a checkbox listener that shows one
 * of the two buttons: OK when the box is checked, cancel when it is not. The page loads each time
 * show is called, and a WebViewClient hides the loading view once the page finishes.
 */
package com.teltatro.sdk.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.teltatro.lib.HrConfig;
import com.teltatro.sdk.R;

public class TeltatroFridayUserGuideDialog extends AlertDialog {
    /**************************************************
     * Local Variable
     **************************************************/
    private static final String USER_GUIDE_URL = (HrConfig.getSimHostIp().startsWith("http://")
            ? HrConfig.getSimHostIp() : "http://guide-cdn.example") + "/rule/user_guide.html";

    private Activity mActivity;
    private WebView mWebview;
    private View mDialogView, mLoading, mfooter;
    private Button mOkButton, mCancelButton;
    private CheckBox mAgreeCheck;

    /**************************************************
     * Constructor
     **************************************************/
    protected TeltatroFridayUserGuideDialog(Activity activity, View.OnClickListener agreeListener,
            View.OnClickListener cancelListener) {
        super(activity);
        mActivity = activity;
        mDialogView = activity.getLayoutInflater().inflate(R.layout.teltatro__view_friday_userguide, null);

        mLoading = mDialogView.findViewById(R.id.view_loading);
        mfooter = mDialogView.findViewById(R.id.view_firday_userguide_footer);
        mWebview = (WebView) mDialogView.findViewById(R.id.webview_view_friday_userguide);
        // The client captures mLoading, so the loading view must be looked up before this call.
        mWebview.setWebViewClient(onAgreeClient(mLoading));

        mOkButton = (Button) mDialogView.findViewById(R.id.button_ok);
        mOkButton.setOnClickListener(agreeListener);
        mCancelButton = (Button) mDialogView.findViewById(R.id.button_cancel);
        mCancelButton.setOnClickListener(cancelListener);

        mAgreeCheck = (CheckBox) mDialogView.findViewById(R.id.chk_friday_userguid_agreement);
        // Only this listener changes button visibility, so the layout decides the initial state
        // until the box is first toggled.
        mAgreeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mOkButton.setVisibility(View.VISIBLE);
                    mCancelButton.setVisibility(View.GONE);
                } else {
                    mOkButton.setVisibility(View.GONE);
                    mCancelButton.setVisibility(View.VISIBLE);
                }
            }
        });
        setView(mDialogView);
    }

    @Override
    public void show() {
        // Loading here rather than in the constructor reloads the page on every show.
        mWebview.loadUrl(USER_GUIDE_URL);
        super.show();
    }

    private WebViewClient onAgreeClient(final View loading) {
        WebViewClient client = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the loading view when a page finishes; nothing in this class shows it
                // again.
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        };

        return client;
    }

}
