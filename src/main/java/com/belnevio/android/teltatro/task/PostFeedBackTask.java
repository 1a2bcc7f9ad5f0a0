/*
 * Sends the oldest stored user feedback entry to the server, one per run, and deletes it locally
 * once the send succeeds; the UI thread then optionally toasts the outcome and always dismisses
 * the waiting spinner.
 */
package com.belnevio.android.teltatro.task;

import android.content.Context;
import android.os.AsyncTask;

import com.belnevio.android.teltatro.bean.UserFeedbackBean;
import com.belnevio.android.teltatro.business.Feedback;
import com.belnevio.android.teltatro.data.SystemVal;
import com.belnevio.android.teltatro.provider.UserFeedbackProvider;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.belnevio.android.teltatro.widget.WaitingView;
import com.teltatro.sdk.R;

import java.util.List;

/**
 * 提交用户反馈信息
 */
public class PostFeedBackTask extends AsyncTask<Object, Void, Boolean> {
	
	private Context ctx = null;
	private boolean showToast = false;
	
	public PostFeedBackTask(Context ctx, boolean showToast) {
		this.ctx = ctx;
		this.showToast = showToast;
	}
	
	@Override
	protected Boolean doInBackground(Object... params) {
		// Only the first entry is sent per execution; the rest stay stored for later runs.
		List<UserFeedbackBean> userFeedbackBeanList = UserFeedbackProvider.getAllUserFeedBack(ctx);
		if (userFeedbackBeanList.size() > 0) {
			UserFeedbackBean bean = userFeedbackBeanList.get(0);
			if (sendFeedBack(bean.getEMail(), bean.getContent())) {
				UserFeedbackProvider.deleteUserFeedBack(ctx, bean.getId());
				return true;
			}
		} else {
			// An empty store counts as success, so the success toast still appears.
			return true;
		}
		
		return false;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		if (showToast) {
			if (result) {
				ToastUtil.showToast(ctx, R.string.feedback_successes_message);
			} else {
				// A failure is toasted only when Feedback reports a non-empty error description.
				String desc = Feedback.getErrorDesc();
				if (desc != null && !"".equals(desc)) {
					ToastUtil.showToast(ctx, desc);
				}
			}
		}
		WaitingView.cancelProgress();
		super.onPostExecute(result);
	}
	
	public boolean sendFeedBack(String eMail, String content) {
		String newEMail = eMail;
		// A null or empty address falls back to the device IMEI from SystemVal as the contact
		// identifier.
		if (eMail == null || "".equals(eMail)) {
			newEMail = SystemVal.imei;
		}
		return Feedback.feedBack(newEMail, content);
	}

}
