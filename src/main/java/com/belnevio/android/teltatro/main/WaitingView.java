/*
 * Shows a full-screen waiting or splash layout as the content of an ActivityGroup. getInstanct
 * keeps one instance per group, and exec inflates the layout on first use and sets it as the
 * group's content. getCustomLoadingPath decides between a custom image stored on disk and the
 * built-in splash drawable. It reads a path and a start and end time from preferences and accepts
 * the path only when the current time falls strictly inside that window. When the custom image is
 * used, the caller's listener is given a 1500 delay.
 */
package com.belnevio.android.teltatro.main;

import com.belnevio.android.teltatro.R;
import android.app.ActivityGroup;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belnevio.android.teltatro.pandaimage.BitmapFetchHelper;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WaitingView {
	private Context context = null;
	private ActivityGroup mActivityGroup = null;
	private static WaitingView instance = null;
	private View waitView = null;

	/**
	 * Callback through which exec reports a longer display time when a custom image is shown.
	 */
	public interface ImDelayTimeListenter {
		void setDelayTime(int time);
	}

	public WaitingView(ActivityGroup activityGroup) {
		this.context = activityGroup.getBaseContext();
		this.mActivityGroup = activityGroup;
	}

	/**
	 * This is a lazy singleton without synchronization. A call with a different ActivityGroup
	 * replaces the instance with one tied to that group.
	 */
	public static WaitingView getInstanct(ActivityGroup activityGroup) {
		if (null == instance || instance.mActivityGroup != activityGroup) {
			instance = new WaitingView(activityGroup);
		}

		return instance;
	}

	/**
	 * Any exception is swallowed, so the caller never sees a failure here.
	 */
	public void exec(ImDelayTimeListenter lis) {
		try {
			LogUtil.d("WaitingView", "showWaiting");

			WindowManager.LayoutParams mWindowManagerParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING,
					PixelFormat.TRANSLUCENT);

			// The view is built once per instance; later calls reuse it, so the image choice and
			// the listener callback happen only on the first exec.
			if (null == waitView) {
				LayoutInflater inflater = (LayoutInflater) this.mActivityGroup
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				waitView = inflater.inflate(R.layout.draw_splash, null);

				ImageView imageLogo = (ImageView) waitView.findViewById(R.id.draw_splash_logo);

				// 尝试设置自定义
				String imagePath = getCustomLoadingPath();

				// If the file exists but cannot be decoded, neither branch runs and the layout
				// keeps its own background and logo state.
				if (imagePath != null && new File(imagePath).exists()) {
					Bitmap bitmap = BitmapFetchHelper.getBitmapFromDisk(imagePath, 0, 0, false);
					if (bitmap != null) {
						imageLogo.setVisibility(ImageView.GONE);
						waitView.setBackgroundDrawable(new BitmapDrawable(bitmap));
						if (lis != null) {
							lis.setDelayTime(1500); // 如果存在自定义图片则延长显示时间
						}
						LogUtil.d("WaitingView", "set custom loading");
					}
				} else {
					waitView.setBackgroundResource(R.drawable.draw_splash_loading);
					imageLogo.setVisibility(ImageView.VISIBLE);
				}
			}

			// Replaces the group's whole content with the waiting view.
			mActivityGroup.setContentView(waitView);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the custom image path, or null to fall back to the default loading image.
	 */
	private String getCustomLoadingPath() {
		String result = null;
		try {
			result = PreferenceUtil.getString(context, "key_loading_path");
			String startTime = PreferenceUtil.getString(context, "key_loading_start_time");
			String endTime = PreferenceUtil.getString(context, "key_loading_end_time");

			// An empty value in any of the three preferences disables the custom image.
			if ("".equals(result) || "".equals(startTime) || "".equals(endTime)) {
				result = null;
			} else {
				// Times are 14 digits: year, month, day, hour, minute, second.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				Date start = sdf.parse(startTime);
				Date end = sdf.parse(endTime);
				Date current = new Date();

				// 如果当前时间不在时间段内，则返回null，使用默认Loading
				if (start.getTime() >= current.getTime() || current.getTime() >= end.getTime()) {
					result = null;
				}
			}
		} catch (Exception e) {
			// A time that fails to parse, or a null preference value reaching parse, lands here
			// and also yields null.
			e.printStackTrace();
			result = null;
		}

		return result;
	}
}
