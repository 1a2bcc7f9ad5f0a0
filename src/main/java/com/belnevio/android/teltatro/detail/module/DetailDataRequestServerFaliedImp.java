/*
 * Reacts to a server-side error from the detail request. It closes the progress dialog, reads the
 * message code from the exception in params[2], and by that code either shows a toast or closes
 * the page after a delay. params[1] must be the DetailActivity.
 */
package com.belnevio.android.teltatro.detail.module;

import android.content.Context;
import android.os.Handler;

import com.belnevio.android.teltatro.detail.DetailActivity;
import com.belnevio.android.teltatro.detail.handle.ServerFaliedThenRefresh;
import com.belnevio.android.teltatro.net.ServerSideThrowException;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.belnevio.android.teltatro.widget.WaitingView;

public class DetailDataRequestServerFaliedImp extends ServerFaliedThenRefresh {

	Context mContext;
	DetailActivity detailActivity;
	/**
	 * Set only through the second constructor; while false, code 2 shows no toast.
	 */
	private Boolean likeunlike = false;

	public DetailDataRequestServerFaliedImp() {
		super();
	}

	public DetailDataRequestServerFaliedImp(Boolean likeunlike) {
		super();
		this.likeunlike = likeunlike;
	}

	@Override
	public void refresh(Object... params) {
		mContext = (Context) params[1];
		detailActivity = (DetailActivity) mContext;
		WaitingView.cancelProgress();
		ServerSideThrowException serverSideThrowException = (ServerSideThrowException) params[2];
		int code = serverSideThrowException.getMessageCode();
		String tipContent;
		switch (code) {

		case -100:
			tipContent = mContext.getString(2131297284);
			ToastUtil.showToast(mContext, tipContent);
			break;

		case 2:
			if (likeunlike) {
				tipContent = mContext.getString(2131297305);
				ToastUtil.showToast(mContext, tipContent);
			}

			break;

		case 10:
			tipContent = mContext.getString(2131297304);
			ToastUtil.showToast(mContext, tipContent);
			break;

		case 1001:
			// Close the detail page shortly after the error is reported
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The check skips a second finish when the activity is already closing, for
					// example because the user left during the one-second wait.
					if (!detailActivity.isFinishing()) {
						detailActivity.finish();
						String tipContent = mContext.getString(2131297285);
						ToastUtil.showToast(mContext, tipContent);
					}
				}
			}, 1000);
			break;

		// Any other code is ignored without a message.
		default:
			break;
		}
	}
}
