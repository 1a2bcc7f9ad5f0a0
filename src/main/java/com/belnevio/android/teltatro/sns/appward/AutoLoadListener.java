package com.belnevio.android.teltatro.sns.appward;

import android.widget.AbsListView;

/**
 * 列表滚动到底部时自动加载下一页：滚动停止且最后一行可见时回调AutoLoadCallBack
 */
public class AutoLoadListener implements AbsListView.OnScrollListener {

	public interface AutoLoadCallBack {
		/**
		 * @param url 下一页的地址，本监听器不持有地址，传入null，由回调方自行拼接
		 */
		void execute(String url);
	}

	private AutoLoadCallBack mCallBack;

	public AutoLoadListener(AutoLoadCallBack callBack) {
		mCallBack = callBack;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only a finished scroll that shows the last row (the footer included) asks for more.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getCount() > 0
				&& view.getLastVisiblePosition() == view.getCount() - 1
				&& mCallBack != null) {
			mCallBack.execute(null);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}
}
