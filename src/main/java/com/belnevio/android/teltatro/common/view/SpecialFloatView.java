/*
 * Builds the like/unlike panel for a topic from the special_float layout and keeps its two toggle
 * buttons in step with the user's stored vote. setContent reads the stored status through
 * setCheckedTextView, seeds the shared LikeUnlikeBean with it, and wires each button. A logged-out
 * tap starts login. A logged-in tap updates the bean and sends it through TopicBusiness; when the
 * Handler gets what == 0, the vote is cached, the counts are redrawn and a like or unlike event is
 * fired. getView exposes the inflated root for the host to add.
 */
package com.belnevio.android.teltatro.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.bean.LikeUnlikeBean;
import com.belnevio.android.teltatro.bean.SortBean;
import com.belnevio.android.teltatro.business.TopicBusiness;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.provider.LikeProvider;
import com.belnevio.android.teltatro.sessionmanage.SessionBusiness;
import com.belnevio.android.teltatro.util.content.StringUtil;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.belnevio.android.teltatro.widget.WaitingView;
import com.teltatro.sdk.R;

import java.util.List;

public class SpecialFloatView {

	protected Context mContext;

	protected View mView;

	protected TopicBusiness tBusiness;

	/**
	 * Shared by both click listeners, so its hobby value carries across taps; setContent seeds it
	 * from the stored status before any tap.
	 */
	private LikeUnlikeBean mLikeUnlikeBean = new LikeUnlikeBean();

	/**
	 * initView runs before tBusiness is assigned, so initView and any override must not touch
	 * tBusiness; a subclass override also runs before the subclass's own constructor body.
	 */
	public SpecialFloatView(Context context) {
		this.mContext = context;
		initView();
		tBusiness = new TopicBusiness();
	}

	public void initView() {
		mView = View.inflate(mContext, R.layout.special_float, null);
		CheckedTextView like = (CheckedTextView) mView.findViewById(R.id.like);
		CheckedTextView unlike = (CheckedTextView) mView.findViewById(R.id.unlike);
		// Placeholder text with an empty argument until setContent fills in the real counts.
		String likeStr = mContext.getString(R.string.app_like, "");
		String unlikeStr = mContext.getString(R.string.app_unlike, "");
		like.setText(likeStr);
		unlike.setText(unlikeStr);
		// Setting even a null listener makes the root clickable in Android, so taps on the panel
		// are consumed rather than passing to views behind it.
		mView.setOnClickListener(null);
	}

	public void setBackListener(View.OnClickListener listener) {
		LinearLayout backlayout = (LinearLayout) mView.findViewById(R.id.back);
		backlayout.setOnClickListener(listener);
	}

	/**
	 * A null bean leaves the panel with its placeholder text and no click listeners.
	 */
	public void setContent(final SortBean bean, List<AppBean> appBeanList) {
		if (bean != null) {
			final CheckedTextView like = (CheckedTextView) mView.findViewById(R.id.like);
			final CheckedTextView unlike = (CheckedTextView) mView.findViewById(R.id.unlike);
			int status = setCheckedTextView(like, unlike, bean);
			// 初始化喜好程度
			mLikeUnlikeBean.setHobby(status);

			like.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!SessionBusiness.getInstance().isLogined()) {
						login();
					} else {
						WaitingView.showProgress(mContext);
						NdWrapAnalytics.onEvent(mContext, 170033);
						// The bean changes before the request so that getHobby() passes the new
						// choice to setLikeOrUnlike.
						mLikeUnlikeBean.like();
						// Created inside onClick on the UI thread, this Handler delivers the
						// result back on that thread, so the view updates below run where Android
						// requires.
						Handler setLikeHandler = new Handler() {
							@Override
							public void handleMessage(final Message msg) {
								WaitingView.cancelProgress();
								// what == 0 marks success; any other value shows
								// tBusiness.getDesc() as a toast and leaves the cache and buttons
								// as they were.
								if (msg.what == 0) {
									tBusiness.putTagId(mContext, mLikeUnlikeBean, StringUtil.stringToInt(bean.getTagId())); // 只有成功之后才放入缓存
									// Redraws from the cache just written, since
									// setCheckedTextView reads the status back through
									// tBusiness.getStatus.
									setCheckedTextView(like, unlike, bean); // 设置喜欢不喜欢的数
									//通知点赞事件得更新
									SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_LIKE);
								} else {
									ToastUtil.showToast(mContext, tBusiness.getDesc());
								}
							}
						};
						tBusiness.setLikeOrUnlike(TopicBusiness.TYPE_TOPIC, bean.getTagId(), mLikeUnlikeBean.getHobby(), setLikeHandler);
					}
				}
			});
			unlike.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!SessionBusiness.getInstance().isLogined()) {
						login();
					} else {
						WaitingView.showProgress(mContext);
						NdWrapAnalytics.onEvent(mContext, 170034);
						mLikeUnlikeBean.unlike();
						Handler setLikeHandler = new Handler() {
							@Override
							public void handleMessage(final Message msg) {
								WaitingView.cancelProgress();
								if (msg.what == 0) { // 更新成功，操作缓存
									tBusiness.putTagId(mContext, mLikeUnlikeBean, StringUtil.stringToInt(bean.getTagId())); // 只有成功之后才放入缓存
									setCheckedTextView(like, unlike, bean);
									//通知不喜欢事件的更新
									SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_UNLIKE);
								} else {
									ToastUtil.showToast(mContext, tBusiness.getDesc());
								}
							}
						};
						tBusiness.setLikeOrUnlike(TopicBusiness.TYPE_TOPIC, bean.getTagId(), mLikeUnlikeBean.getHobby(), setLikeHandler);
					}
				}
			});
		}
	}

	public View getView() {
		return this.mView;
	}

	/**
	 * Counts below zero become 0, and the user's own stored vote adds one to its side so the shown
	 * total includes it. From 10000 up, the count is shown in ten-thousands using integer
	 * division, plus a suffix. For example, digg 12345 with STATUS_LIKE becomes 12346 and is shown
	 * as 1 with the suffix; 9999 plus a like reaches 10000 and also shows 1. Returns the stored
	 * status so setContent can seed the bean.
	 */
	public int setCheckedTextView(final CheckedTextView like, final CheckedTextView unlike, final SortBean bean) {
		int status = tBusiness.getStatus(mContext, StringUtil.stringToInt(bean.getTagId()));// 得到操作状态
		int digg;
		if (bean.getDigg() < 0) { // 负数按0处理
			digg = 0;
		} else {
			digg = bean.getDigg();
		}
		int bury;
		if (bean.getBury() < 0) { // 负数按0处理
			bury = 0;
		} else {
			bury = bean.getBury();
		}
		// Any status other than like or unlike clears both buttons.
		if (status == LikeProvider.LikeInfo.STATUS_LIKE) {
			digg++;
			like.setChecked(true);
			unlike.setChecked(false);
		} else if (status == LikeProvider.LikeInfo.STATUS_UNLIKE) {
			bury++;
			unlike.setChecked(true);
			like.setChecked(false);
		} else {
			unlike.setChecked(false);
			like.setChecked(false);
		}

		String likeStr = mContext.getString(R.string.app_like, "");
		if (digg < 10000) {
			likeStr = mContext.getString(R.string.app_like, digg);
		} else {
			likeStr = mContext.getString(R.string.app_like, digg / 10000) + mContext.getString(R.string.string_ten_thousand);
		}
		like.setText(likeStr);

		String unlikeStr = mContext.getString(R.string.app_unlike, "");
		if (bury < 10000) {
			unlikeStr = mContext.getString(R.string.app_unlike, bury);
		} else {
			unlikeStr = mContext.getString(R.string.app_unlike, bury / 10000) + mContext.getString(R.string.string_ten_thousand);
		}
		unlike.setText(unlikeStr);
		return status;
	}

	/**
	 * Only fires a login-change event on success; the tap that started the login is not repeated.
	 */
	private void login() {
		SessionBusiness.getInstance().login(new SessionBusiness.AbsOnLoginListener() {

			@Override
			public void OnLoginSuccess() {
				SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_LOGIN_CHANGE);
			}
		});
	}

}
