package com.belnevio.android.teltatro.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.LinearLayout;

/**
 * A WebView under a LoadingLayout. Pulled down while the page is at its top the header shows;
 * released past the header's height the page loads again, and onRefreshComplete (the web client
 * calls it when the page is finished) hides the header.
 */
public class PullToRefreshWebView extends LinearLayout {

	/** Shown behind the header while it is pulled out. */
	private static final int OVER_BACKGROUND_COLOR = 0xFFEEEEEE;

	private final WebView mWebView;
	private final PullHeader mHeader;
	private final int mTouchSlop;
	private float mDownY;
	/** The page that failed, loaded again by the next refresh in place of the error page. */
	private String mUrl;

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LoadingLayout layout = PullHeader.newLayout(context);
		addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mWebView = new WebView(context);
		addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		mHeader = new PullHeader(layout, layout) {
			@Override
			void onStateChanged(int state) {
				if (state == STATE_REFRESH) {
					reload();
				}
			}
		};
	}

	public WebView getRefreshableView() {
		return mWebView;
	}

	public void setOverBackGround() {
		setBackgroundColor(OVER_BACKGROUND_COLOR);
	}

	public void setPullToRefreshEnabled(boolean enabled) {
		mHeader.mEnabled = enabled;
	}

	public boolean isRefreshing() {
		return mHeader.isRefreshing();
	}

	public void onRefreshComplete() {
		mHeader.complete();
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	private void reload() {
		if (mUrl != null) {
			String url = mUrl;
			mUrl = null;
			mWebView.loadUrl(url);
		} else {
			mWebView.reload();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mHeader.mEnabled || mHeader.isRefreshing()) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// The pull takes the touch from the page once it moves down past the slop at the
				// page's top.
				if (mWebView.getScrollY() == 0 && ev.getY() - mDownY > mTouchSlop) {
					mHeader.start(ev.getY());
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				mHeader.move(ev.getY());
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mHeader.release();
				return true;
			default:
				return false;
		}
	}
}
