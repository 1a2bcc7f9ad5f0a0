/*
 * Shows a screen whose content is a web view loading the URL from UrlManager.getActDivUrl(),
 * placed inside the layout's check_focus_view container. onCreate builds the web view and then
 * adds it to the container. The return button hides any open soft keyboard before closing the
 * screen. onDestroy unregisters the web view's system events, which relies on onCreate having
 * created it.
 */
package com.belnevio.android.teltatro.focus;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.base.NdAnalyticsWithSidebarActivity;
import com.belnevio.android.teltatro.business.UrlManager;
import com.belnevio.android.teltatro.viewpager.BaseWebView;
import com.belnevio.android.teltatro.web.BaseWebClient;

/**
 * 聚焦列表
 * 
 *
 */
public class CheckFocusActivity extends NdAnalyticsWithSidebarActivity {

    private Activity activity = null;
    private LinearLayout mWebCon = null;
    private BaseWebView mWebView = null;

    private Button mReturn = null;// 返回按钮

    private static String mUrl = "";
    private static String mAcId = "";

    private Context mContext = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkfocus);
        activity = this;
        mContext = this;
        View view = getActivityView();
        mWebCon = (LinearLayout) findViewById(R.id.check_focus_view);
        mReturn = (Button) findViewById(R.id.iv_return_back);
        // The web view's own view is added to the container, so the page shows inside that area of
        // the layout.
        mWebCon.addView(view);

        mReturn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The keyboard is hidden first, while this activity still has a focused view whose
                // window token can be used.
                CheckFocusActivity.this.closeInputMethod(activity);
                activity.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mWebView is set in getActivityView during onCreate, so it is only non-null if onCreate
        // has run.
        mWebView.unregisterSystemEvent();
    }

    /**
     * @return 聚焦，内容部分
     */
    private View getActivityView() {

        mWebView = new BaseWebView(this, UrlManager.getActDivUrl(),
                new BaseWebClient(
                        mContext));
        return mWebView.getView();
    }

    /**
     * 如果输入法处于打开状态，强制隐藏输入法
     */
    private void closeInputMethod(Activity showActivity) {
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (showActivity != null && showActivity.getCurrentFocus() != null) {
            InputMethodManager imeManage = (InputMethodManager) showActivity
                    .getSystemService(INPUT_METHOD_SERVICE);
            // isActive() without arguments reports whether the input method is active at all, and
            // only then is the hide request sent.
            boolean isOpen = imeManage.isActive();
            if (isOpen) {
                imeManage.hideSoftInputFromWindow(showActivity.getCurrentFocus()
                        .getWindowToken(), 0);
            }

        }

    }

}
