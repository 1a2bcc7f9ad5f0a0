/*
 * Groups UI helpers: a five-star rating row, PNG saving of a bitmap, relative or absolute date
 * text, and download progress on ProgressButton views. Progress linking attaches a
 * ProgressUIHelper to a view's keyed tag. The helper registers with the Event hub for a numeric
 * type, and on each state change it finds the ProgressButton tagged with the task's resource id
 * and updates it. StateUIHelper and DepthOptizimeUIHelper register themselves when constructed and
 * leave onChanged empty for subclasses.
 */
package com.belnevio.android.teltatro.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.bean.BaseBean;
import com.belnevio.android.teltatro.bean.PicBean;
import com.belnevio.android.teltatro.bean.RingBean;
import com.belnevio.android.teltatro.bean.ThemeBean;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.util.data.FileUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.widget.ProgressButton;
import com.belnevio.pandaspace.download.bean.TaskInfo;
import com.belnevio.pandaspace.download.bean.TaskState;
import com.belnevio.pandaspace.download.flow.Event;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UiHelper {
	private static String tag = "UiHelper";

	/**
	 * 在容器中添加星星图案显示用户评分
	 * 
	 * @param ctx
	 * @param linear
	 * @param starCount
	 * @param res
	 * @param emptyRes
	 */
	public static void composeStarView(Context ctx, LinearLayout linear,
			int starCount, int res, int emptyRes) {
		// Old children are cleared first, so repeated calls on the same container do not stack
		// stars.
		linear.removeAllViews();
		ImageView view;
		for (int i = 0; i < 5; i++) {
			view = new ImageView(ctx);
			view.setBackgroundResource(emptyRes);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.LEFT;
			view.setLayoutParams(lp);
			linear.addView(view);
		}
		// Filled stars overwrite the first starCount outline ones. For example, 3 gives three full
		// stars then two outline stars, and 0 or a negative count leaves all five as outlines.
		for (int i = 0; i < starCount; i++) {
			linear.getChildAt(i).setBackgroundResource(res);
		}
	}

	public static void composeStarViewInList(Context ctx,
			LinearLayout continer, int starCount) {
		composeStarView(ctx, continer, starCount, R.drawable.star_full,
				R.drawable.star_line);
	}

	/**
	 * 保存bitmap
	 * 
	 * @param bitmap
	 * @param path
	 */
	public static void saveBitmap(Bitmap bitmap, String path) {
		FileOutputStream fOut = null;
		try {
			// createNewFile does nothing if the file exists, and the output stream truncates it
			// anyway.
			File f = FileUtil.createFile(path);
			f.createNewFile();
			fOut = new FileOutputStream(f);
			// Any exception is printed and swallowed, so callers get no failure signal; the stream
			// is still closed in finally.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fOut != null) {
				try {
					fOut.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	

	public static void updateProgress(View view, BaseBean info) {
		// Maps the bean class to an Event observer type: ThemeBean 4, PicBean 2, RingBean 3, any
		// other bean 5.
		int type = 5;
		if (info instanceof ThemeBean) {
			type = 4;
		} else if (info instanceof PicBean) {
			type = 2;
		} else if (info instanceof RingBean) {
			type = 3;
		}
		updateProgress(view, type);
	}
	
	public static void updateDataPackageProgress(View view) {
		int type = 5;
		updateProgress(view, type);
	}

	public static void updateAppProgress(View view) {
		int type = 1;
		updateProgress(view, type);
	}
	
	public static void updateAppProgressDecimal(View view) {
		int type = 1;
		updateProgressDecimal(view, type);
	}

	public static void updateProgress(View view, int type) {
		// The helper is kept in the view's keyed tag, so only the first call per view registers an
		// observer. Later calls with a different type are ignored.
		Object data = view.getTag(R.id.pbBtn_tag_id);
		if (data == null) {
			ProgressUIHelper p = new ProgressUIHelper(view, type);
			view.setTag(R.id.pbBtn_tag_id, p);
		}
	}
	
	public static void updateProgressDecimal(View view, int type) {
		Object data = view.getTag(R.id.pbBtn_tag_id);
		if (data == null) {
			ProgressUIHelper p = new ProgressUIHelper(view, type);
			p.setProgressDecimal(true);
			view.setTag(R.id.pbBtn_tag_id, p);
		}
	}

	/**
	 * 把时间转换成字符串
	 * 
	 * @param time
	 * @return
	 */
	public static String convertTimeToString(Context context, Date time) {
		// A null time returns the empty string.
		String timeString = "";
		if (time != null) {
			long time1 = System.currentTimeMillis();
			long time2 = time.getTime();
			// The branches are tried in order, so each bound is an upper limit. For example, an
			// elapsed time of 2.5 HOUR reaches the hour branch, and integer division shows 2.
			long elapsed = time1 - time2;
			// 时间差
			if (elapsed < -5 * SystemConst.MINUTE) {
				// 超过5分钟的时间是服务器出现了错误
				timeString = parseDateToString2(time);
			} else if (elapsed < 0) {
				// 五分钟内的时间偏差显示1分钟前
				timeString = context.getString(R.string.time_min_ago, 1);
			} else if (elapsed < SystemConst.MINUTE) {
				// 一分钟内显示1分钟前
				timeString = context.getString(R.string.time_min_ago, 1);
			} else if (elapsed < SystemConst.HOUR) {
				// 60分钟内显示分钟
				timeString = context.getString(R.string.time_min_ago, elapsed
						/ SystemConst.MINUTE);
			} else if (elapsed < SystemConst.DAY) {
				// 24小时内显示小时，一律向下取整
				timeString = context.getString(R.string.time_hour_ago, elapsed
						/ SystemConst.HOUR);
			} else if (elapsed < SystemConst.YEAR) {
				// 一年内显示月日形式
				timeString = parseDateToString1(time);
			} else {
				// 超过一年显示年月日形式
				timeString = parseDateToString2(time);
			}
		}
		return timeString;
	}

	/**
	 * 转换为以“月-日 4：20”这样的形式
	 * 
	 * @param d
	 * @return
	 */
	public static String parseDateToString1(Date d) {
		// A new SimpleDateFormat is made on each call with the default locale and time zone, so no
		// instance is shared between threads.
		DateFormat df = new SimpleDateFormat("MM-dd HH:mm");
		return df.format(d);
	}

	/**
	 * 转换为以“年-月-日”这样的形式
	 * 
	 * @param d
	 * @return
	 */
	public static String parseDateToString2(Date d) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(d);
	}

	public static abstract class StateUIHelper implements
			Event.IDownTaskStateChanged {

		public StateUIHelper() {
			// Registration happens in the constructor, so every subclass instance becomes an Event
			// observer as soon as it is created.
			Event.get().addObserver(30, this);
		}

		@Override
		public void onChanged(TaskInfo info, TaskState state) {
		}

	}

	public static abstract class DepthOptizimeUIHelper implements
			Event.IDownTaskStateChanged {

		public DepthOptizimeUIHelper() {
			// The same instance is registered for two event types, so onChanged may fire for
			// either.
			Event.get().addObserver(1, this);
			Event.get().addObserver(100, this);
		}

		@Override
		public void onChanged(TaskInfo info, TaskState state) {
		}

	}

	static class ProgressUIHelper implements Event.IDownTaskStateChanged {
		View container = null;
		boolean isProgress = false;
		boolean isProgressDecimal = false;

		public ProgressUIHelper(View container, int type) {
			Event.get().addObserver(type, this);
			this.container = container;
		}
		
		public void setProgressDecimal(boolean isProgressDecimal) {
			this.isProgressDecimal = isProgressDecimal;
		}

		@Override
		public void onChanged(TaskInfo info, TaskState state) {
			updateProgress(info, state);
		}

		protected void updateProgress(TaskInfo info, TaskState state) {
			int resId = info.getResId();
			ProgressButton pbBtn = null;
			// A ProgressButton container is updated only if its own tag, cast to Integer (a
			// missing tag counts as 0), equals the task's resId. Any other container is searched
			// for a descendant tagged with resId, so rows must tag their buttons that way.
			if (container instanceof ProgressButton) {
				pbBtn = (ProgressButton) container;
				int tag = 0;
				if (pbBtn.getTag() != null) {
					tag = (Integer) pbBtn.getTag();
				}
				if (tag != resId) {
					pbBtn = null;
				}
			} else {
				pbBtn = (ProgressButton) container.findViewWithTag(resId);
			}
			// Decimal mode calls setProgressDecimal, otherwise setProgress. A task with no
			// matching button only logs.
			if (pbBtn != null) {
				if (!isProgress) {
					if (!isProgressDecimal) {
						pbBtn.setProgress(state.getProgressValue());
					} else {
						pbBtn.setProgressDecimal(state.getProgressValue());
					}
				} else {
					pbBtn.setProgressOnly(state.getProgressValue());
				}
			} else {
				LogUtil.d(UiHelper.tag, "pbBtn is null");
			}
		}
	}

}
