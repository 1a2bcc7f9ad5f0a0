package com.belnevio.android.teltatro.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView whose first header is a LoadingLayout. Pulled down at the top of the list the header
 * shows; released past the header's height it stays shown as refreshing and the listener hears
 * state 1, until onLoadingComplete or setRecover hides it again.
 */
public class PullToRefreshListView extends ListView {

	/**
	 * Told of pull changes: 0 a pull started, 1 released to refresh, 2 the header went back to
	 * rest without a refresh.
	 */
	public interface P2RListViewStateListener {
		void onStateChanged(int state);
	}

	private final PullHeader mHeader;
	private P2RListViewStateListener mListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LoadingLayout layout = PullHeader.newLayout(context);
		mHeader = new PullHeader(layout, layout.getChildAt(0)) {
			@Override
			void onStateChanged(int state) {
				if (mListener != null) {
					mListener.onStateChanged(state);
				}
			}
		};
		addHeaderView(layout, null, false);
	}

	public void setListener(P2RListViewStateListener listener) {
		mListener = listener;
	}

	/**
	 * Turns pulling on or off. The header row stays in the list either way, hidden.
	 */
	public void setPullEnable(boolean enable) {
		mHeader.mEnabled = enable;
	}

	/** The refresh brought data: the header hides and shows the new update time next time. */
	public void onLoadingComplete() {
		mHeader.complete();
	}

	/** The refresh failed: the header goes back to rest. */
	public void setRecover() {
		mHeader.recover();
	}

	/** Stamps the header's update time with now. */
	public void setRefreshTime() {
		mHeader.refreshTime();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean pulling = mHeader.isPulling();
		if (mHeader.onListTouchEvent(this, ev)) {
			if (!pulling) {
				// The list lets go of a touch the pull has taken, so no click or scroll follows it.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
