/*
 * Sends a like or unlike for one resource to the softs endpoint and reports plain success. The
 * constructor builds the request url once from the hobby value, the resource id and a hex sign
 * over SystemVal.imei and the id. taskDoing then fetches that url with no cache and closes the
 * waiting indicator. On success the task reuses the detail task's shared handler; on server
 * failure it passes likeUnlike to the failure handler.
 */
package com.belnevio.android.teltatro.detail.task;

import android.content.Context;
import android.text.TextUtils;

import com.belnevio.android.teltatro.bean.SoftDetialBean;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.data.SystemVal;
import com.belnevio.android.teltatro.detail.handle.RefreshType;
import com.belnevio.android.teltatro.detail.module.DetailDataRequestParseFailedImp;
import com.belnevio.android.teltatro.detail.module.DetailDataRequestServerFaliedImp;
import com.belnevio.android.teltatro.util.code.DesUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.JSONUtil;
import com.belnevio.android.teltatro.widget.WaitingView;

import org.json.JSONException;

/**
 * 喜欢与不喜欢的任务
 * 
 * */
public class HobbyTask extends Task<String> {
	/**
	 * Built once when the class loads, so it holds the common parameters as they were at that
	 * moment.
	 */
	private static String BASEURL = SystemConst.BASE_URL + "/softs.ashx?"
			+ JSONUtil.getCommonUrlParam(272);
	private String url;
	private String requestresult;
	private Boolean likeUnlike;

	public HobbyTask(Context context, HandleType type, int hobby,
			SoftDetialBean mBean, Boolean likeUnlike) {
		// Uses the two-argument Task constructor, so refresh and refreshType stay null.
		super(context, type);
		formationUrl(hobby, mBean);
		this.likeUnlike = likeUnlike;
	}

	/**
	 * 拼接url
	 * 
	 * */
	private void formationUrl(int hobby, SoftDetialBean mBean) {
		try {
			// The signed text ends with a comma, e.g. imei 123 and id 45 give 123,45, before
			// encoding.
			StringBuffer sb = new StringBuffer();
			sb.append(SystemVal.imei).append(",");
			sb.append(mBean.idfsid).append(",");
			url = BASEURL + "&resIds=" + mBean.idfsid + "&like=" + hobby
					+ "&sign=" + DesUtil.encodeHex(sb.toString(), "YOUR_DES_KEY")
					+ "&type="+ 1;
		} catch (Exception e) {
			// If signing throws, url stays null and taskDoing goes ahead with it after logging a
			// warning.
			e.printStackTrace();
		}
	}

	@Override
	public int getTaskId() {
		return 2013090902;
	}

	/**
	 * 执行任务
	 * 
	 * */
	@Override
	public String taskDoing() throws Exception {
		if (TextUtils.isEmpty(url)) {
			LogUtil.w("HobbyTask",
					"the url is null so that the request can not request.");
		}
		LogUtil.v("HobbyTask", url);
		return doGet();
	}

	private String doGet() throws Exception {
		// Every like or unlike hits the network, and the waiting view is cancelled whether or not
		// a response came back.
		requestresult = JSONUtil.get(url);
		WaitingView.cancelProgress();
		if (requestresult == null) {
			new DetailDataRequestParseFailedImp();
		}
		return requestresult;
	}

	@Override
	public String parseData() throws JSONException {
		// The response text is not read; any run that throws nothing counts as success.
		return "Success";
	}

	@Override
	public RefreshType getSuccessRefresh() {
		// Null unless a DetailRequestDataTask has created its success handler and clear has not
		// run since.
		return DetailRequestDataTask.sip;
	}

	@Override
	public RefreshType getServerSideFailedRefresh() {
		return new DetailDataRequestServerFaliedImp(likeUnlike);
	}

	@Override
	public RefreshType getParseFailedRefresh() {
		return new DetailDataRequestParseFailedImp();
	}
}
