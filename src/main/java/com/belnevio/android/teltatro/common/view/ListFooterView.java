/*
 * Inflates one footer layout for a list and switches it between hidden, a loading state with a
 * progress bar, and an error state whose failure view takes a click listener and, in one overload,
 * a tip text. The constructor leaves it loading, so callers add getFooterView() to their list and
 * then call the show and hide methods as loading goes on.
 */
package com.belnevio.android.teltatro.common.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltatro.sdk.R;

/**
 * 类描述：列表页底部加载更多样式
 */
public class ListFooterView {
	/** 底部加载更多布局 */
	View mFooterView;

	public ListFooterView(LayoutInflater layoutInflater) {
		// 初始化底部加载更多
		mFooterView = layoutInflater.inflate(R.layout.listview_footerview, null);
		// Starts in the loading state so a freshly added footer shows the progress bar, not the
		// failure view.
		showFooterViewWaiting();
	}

	/**
	 * 描述：获取底部view
	 * 
	 */
	public View getFooterView() {
		return mFooterView;
	}

	/**
	 * 描述：隐藏加载更多底部view.
	 * 
	 */
	public void hideFooterView() {
		mFooterView.setVisibility(View.GONE);
	}

	/**
	 * 描述：显示加载更多底部view的Loading状态.
	 * 
	 */
	public void showFooterViewWaiting() {
		mFooterView.setVisibility(View.VISIBLE);
		mFooterView.findViewById(R.id.more_list_item_progressbar)
				.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the hidden child's space, so the footer height stays
		// the same between loading and error.
		mFooterView.findViewById(R.id.more_list_item_failed).setVisibility(
				View.INVISIBLE);
	}

	/**
	 * 描述：显示加载更多底部view的Error状态.
	 * 
	 */
	public void showFooterViewError(final View.OnClickListener listener) {
		mFooterView.setVisibility(View.VISIBLE);
		mFooterView.findViewById(R.id.more_list_item_progressbar)
				.setVisibility(View.INVISIBLE);
		mFooterView.findViewById(R.id.more_list_item_failed).setVisibility(
				View.VISIBLE);
		mFooterView.findViewById(R.id.more_list_item_failed)
				.setOnClickListener(listener);
	}

	/**
	 * 描述：显示加载更多底部view的Error状态.
	 * 
	 */
	public void showFooterViewError(String tip,
			final View.OnClickListener listener) {
		mFooterView.setVisibility(View.VISIBLE);
		mFooterView.findViewById(R.id.more_list_item_progressbar)
				.setVisibility(View.INVISIBLE);
		// The failure view is cast to TextView here, so the layout must declare it as one for the
		// tip text to be set.
		final TextView errorView = (TextView) mFooterView
				.findViewById(R.id.more_list_item_failed);
		errorView.setVisibility(View.VISIBLE);
		errorView.setOnClickListener(listener);
		errorView.setText(tip);
	}
}
