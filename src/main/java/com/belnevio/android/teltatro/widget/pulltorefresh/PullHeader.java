package com.belnevio.android.teltatro.widget.pulltorefresh;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belnevio.android.teltatro.R;

/**
 * Pull state shared by the pull-to-refresh views. It moves a LoadingLayout between hidden, pulled,
 * released and refreshing, and shows it by the top margin of a view: minus the header's height
 * hides it, 0 shows it whole. The owner hears of each change through onStateChanged.
 */
abstract class PullHeader {

	/**
	 * Codes handed to onStateChanged: a pull started, a release asked for a refresh, the header
	 * went back to rest without one.
	 */
	static final int STATE_PULL = 0;
	static final int STATE_REFRESH = 1;
	static final int STATE_RECOVER = 2;

	private static final int DONE = 0;
	private static final int PULLING = 1;
	private static final int RELEASING = 2;
	private static final int REFRESHING = 3;

	/** Finger travel per pixel of header shown. */
	private static final float PULL_RATIO = 2f;

	boolean mEnabled = true;

	private final LoadingLayout mLayout;
	private final View mMarginView;
	private final int mHeight;
	private int mState = DONE;
	private boolean mTracking;
	private float mStartY;

	/**
	 * @param layout the header
	 * @param marginView the view whose top margin moves the header: the header's content in a list
	 *            row, the header itself where it is stacked above the content
	 */
	PullHeader(LoadingLayout layout, View marginView) {
		mLayout = layout;
		mMarginView = marginView;
		layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mHeight = layout.getMeasuredHeight();
		setTop(-mHeight);
	}

	static LoadingLayout newLayout(Context context) {
		return new LoadingLayout(context, 1, context.getString(R.string.pull_to_refresh_release_label),
				context.getString(R.string.pull_to_refresh_pull_label),
				context.getString(R.string.pull_to_refresh_refreshing_label));
	}

	abstract void onStateChanged(int state);

	boolean isPulling() {
		return mState == PULLING || mState == RELEASING;
	}

	boolean isRefreshing() {
		return mState == REFRESHING;
	}

	/** Starts following a touch at y. */
	void start(float y) {
		mTracking = true;
		mStartY = y;
	}

	/**
	 * Follows the finger at y: the header shows by half the distance pulled, and past its own
	 * height a release will refresh.
	 * 
	 * @return whether the header is out
	 */
	boolean move(float y) {
		int distance = (int) ((y - mStartY) / PULL_RATIO);
		if (mState == DONE) {
			if (distance <= 0) {
				return false;
			}
			mState = PULLING;
			onStateChanged(STATE_PULL);
		}
		distance = Math.max(distance, 0);
		setTop(distance - mHeight);
		if (mState == PULLING && distance >= mHeight) {
			mState = RELEASING;
			mLayout.releaseToRefresh();
		} else if (mState == RELEASING && distance < mHeight) {
			mState = PULLING;
			mLayout.pullToRefresh();
		}
		return true;
	}

	/**
	 * Finger lifted: pulled far enough it refreshes with the header shown whole, otherwise the
	 * header hides again.
	 * 
	 * @return whether a pull ended here
	 */
	boolean release() {
		mTracking = false;
		if (mState == RELEASING) {
			mState = REFRESHING;
			setTop(0);
			mLayout.refreshing();
			onStateChanged(STATE_REFRESH);
			return true;
		}
		if (mState == PULLING) {
			mState = DONE;
			setTop(-mHeight);
			onStateChanged(STATE_RECOVER);
			return true;
		}
		return false;
	}

	/** Ends a refresh that brought data: hides the header and stamps the update time. */
	void complete() {
		if (mState == REFRESHING) {
			mState = DONE;
			setTop(-mHeight);
			mLayout.reset();
		}
	}

	/** Ends a refresh that failed: the header goes back to rest. */
	void recover() {
		if (mState == REFRESHING) {
			mState = DONE;
			setTop(-mHeight);
			// Only reset shows the arrow again after refreshing, so the time label moves too.
			mLayout.reset();
			onStateChanged(STATE_RECOVER);
		}
	}

	/** Stamps the update time on the header while it is at rest. */
	void refreshTime() {
		if (mState == DONE) {
			mLayout.reset();
		}
	}

	/**
	 * Touch handling for a list whose first row is the header: a pull begins when the list is at
	 * its top and the finger moves down.
	 * 
	 * @return whether the touch belongs to the pull, so the list must not handle it
	 */
	boolean onListTouchEvent(ListView list, MotionEvent ev) {
		if (!mEnabled || mState == REFRESHING) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mTracking = false;
				if (list.getFirstVisiblePosition() == 0) {
					start(ev.getY());
				}
				return false;
			case MotionEvent.ACTION_MOVE:
				// A touch that began lower down is followed from the moment the list reaches its top.
				if (!mTracking && list.getFirstVisiblePosition() == 0) {
					start(ev.getY());
				}
				if (mTracking && move(ev.getY())) {
					return true;
				}
				if (list.getFirstVisiblePosition() != 0) {
					mTracking = false;
				}
				return false;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				return release();
			default:
				return false;
		}
	}

	private void setTop(int top) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mMarginView.getLayoutParams();
		params.topMargin = top;
		mMarginView.setLayoutParams(params);
	}
}
