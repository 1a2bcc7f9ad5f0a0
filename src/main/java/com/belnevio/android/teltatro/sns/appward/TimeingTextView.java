/*
 * Counts down a remaining time in seconds and shows it as days, hours and minutes. setTime starts
 * a runnable that, every refreshSecond seconds, subtracts that amount from mTime and passes the
 * new value to mHandler, which formats it into the text. When the count reaches zero, formatTime
 * stops the timer. If a description view was given, it also sets the bean's end time to "0", hides
 * this view and writes the expired message with the score there. An app-reward stop event also
 * stops the timer.
 */
package com.belnevio.android.teltatro.sns.appward;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;

/**
 * 计时控件
 */
public class TimeingTextView extends TextView implements SystemEvent.EventListener {
	private TextView detailTv;
	private int oneDay = 24 * 60 * 60;// 一天的秒数
	private int oneHour = 60 * 60;// 一个小时的秒数
	private int oneMinute = 60;// 一分钟的秒数
	private int refreshSecond = 5;// 刷新时间(秒)
	private Context mContext;
	private AppRewardNewBean bean;
	private boolean isTimeing = false;
	private String score = "";

	public TimeingTextView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public TimeingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public TimeingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private void init() {
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				Long time = (Long) msg.obj;
				TimeingTextView.this.setText(formatTime(time));
				break;
			default:
				break;
			}
		}
	};

	private Long mTime = 0l;// 记数

	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			Message message = new Message();
			message.arg1 = 1;
			// The count never goes below zero: from 12 the shown values are 7, then 2, then 0, and
			// after that no further tick is posted.
			if (mTime - refreshSecond > 0) {
				mTime -= refreshSecond;
				message.obj = mTime;
				mHandler.sendMessage(message);
				mHandler.postDelayed(mRunnable, refreshSecond * 1000);
			} else {
				mTime = 0l;
				message.obj = mTime;
				mHandler.sendMessage(message);
			}
		}
	};

	/**
	 * @param times
	 *            剩余时间
	 */
	public void setTime(Long times, TextView tv, AppRewardNewBean bean) {
		this.detailTv = tv;
		score = bean.score + "";
		this.bean = bean;
		if (times <= 0) {
			this.setText(formatTime(0l));
		} else {
			// While a countdown is running, a new times value is not adopted, the running count
			// goes on and startTiming does nothing.
			if (!isTimeing) {
				mTime = times;
				this.setText(formatTime(times));
			}
			startTiming();
		}
	}

	public void startTiming() {
		if (!isTimeing) {
			SystemEvent.addListener(
					SystemEventConst.EVENT_TYPE_APPREWARD_STOP_RUNNABLE, this);
			isTimeing = true;
			mHandler.postDelayed(mRunnable, refreshSecond * 1000);
		}
	}

	public void removeTiming() {
		isTimeing = false;
		mHandler.removeCallbacks(mRunnable);
		SystemEvent.removeListener(
				SystemEventConst.EVENT_TYPE_APPREWARD_STOP_RUNNABLE, this);
	}

	/**
	 * Whole units are cut off, except that anything under one minute shows as 0 hours 1 minute.
	 * For example, 90061 becomes 1 day 1 hour 1 minute, 3700 becomes 1 hour 1 minute and 45
	 * becomes 0 hours 1 minute.
	 */
	public String formatTime(Long source) {
		String outputString = "";
		if (source > 0) {
			if (source >= oneDay) {
				outputString += source / oneDay + "天";
				outputString += source % oneDay / oneHour + "小时";
				outputString += source % oneDay % oneHour / oneMinute + "分";
			} else {
				if (source >= oneHour) {
					outputString += source / oneHour + "小时";
					outputString += source % oneHour / oneMinute + "分";
				} else {
					outputString += "0小时";
					if (source >= oneMinute) {
						outputString += source / oneMinute + "分";
					} else {
						outputString += "1分";
					}
				}
			}
		} else {
			removeTiming();
			outputString += "已过期";
			if (detailTv != null) {
				if(bean!=null){
					bean.appEndTime="0";
				}
				this.setVisibility(View.GONE);
				detailTv.setText(Html.fromHtml(mContext.getString(
						R.string.expired_content, score)));
			}
		}
		return outputString;
	}

	@Override
	public void onEvent(int eventType, Intent data) {
		if (SystemEventConst.EVENT_TYPE_APPREWARD_STOP_RUNNABLE == eventType) {
			removeTiming();
		}
	}
}
