/*
 * Handles a failed parse of the detail data by closing the progress dialog and showing the
 * load-failed view. A click on that view shows loading again and repeats the request.
 */
package com.belnevio.android.teltatro.detail.module;

import android.content.Context;
import android.view.View;

import com.belnevio.android.teltatro.detail.DetailActivity;
import com.belnevio.android.teltatro.detail.handle.RefreshType;
import com.belnevio.android.teltatro.widget.WaitingView;

public class DetailDataRequestParseFailedImp implements RefreshType {

	Context mContext;

	DetailActivity detailActivity;

	@Override
	public void refresh(Object... params) {
		// params[1] must be the DetailActivity itself, or the cast below throws
		// ClassCastException; params[0] is not read.
		mContext = (Context) params[1];
		detailActivity = (DetailActivity) mContext;
		WaitingView.cancelProgress();
		detailActivity.mLoadView.showLoadFailed(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				detailActivity.mLoadView.showViewLoading();
				detailActivity.requestData();
			}
		});
	}
}
