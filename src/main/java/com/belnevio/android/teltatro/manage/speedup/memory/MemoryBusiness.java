/*
 * Provides static memory helpers for the widget service: a clean-up run, readings of available and
 * total RAM, and used and free fractions. clearMemory runs on a background thread. It stops
 * packages not on the whitelist, waits one second, measures the gain and reports it to the single
 * registered OnMemoryListener. The static mStatus field tracks progress and is shared with callers
 * that poll getCurState.
 */
package com.belnevio.android.teltatro.manage.speedup.memory;

import android.app.ActivityManager;
import android.content.Context;

import com.belnevio.android.teltatro.manage.speedup.bean.MemoryBean;
import com.belnevio.android.teltatro.manage.speedup.utils.MemoryUtil;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class MemoryBusiness {
	public static int STATE_CLEAR_NULL = 0;
	public static int STATE_CLEAR_ING = 1;
	public static int STATE_CLEAR_END = 2;
	public static int STATE_CLEAR_FAIL = 3;

	/**
	 * Set to STATE_CLEAR_ING once the first package is stopped and to STATE_CLEAR_END when a run
	 * ends. Callers outside this class also write it.
	 */
	public static int mStatus = STATE_CLEAR_NULL;

	private static HashMap<String, String> whiteListMap = new HashMap<String, String>();

	/**
	 * Only one listener is held. Each call replaces the previous one, and it is read only after a
	 * clean's one-second wait.
	 */
	public static void setOnClearEndListener(OnMemoryListener onMemoryListener) {
		MemoryBusiness.onMemoryListener = onMemoryListener;
	}

	public static int getCurState() {
		return mStatus;
	}

	/**
	 * Returns at once. The work happens on a new thread, so the listener fires on that thread, not
	 * on the caller's.
	 */
	public static void clearMemory(final Context context) {
		final MemoryUtil memoryUtil = new MemoryUtil(context);

		new Thread() {
			@Override
			public void run() {
				super.run();
				List<MemoryBean> list = memoryUtil.loadMemory(false);

				if (list != null) {
					// Taken before any package is stopped, as the baseline for measuring the gain.
					long lastAvailMemory = getAvailMemory(context);
					String whitelist = PreferenceUtil.getString(context, "KEY_WHITELIST");
					MemoryBean info;
					for (int i = 0; i < list.size(); i++) {
						info = list.get(i);
						// A non-empty whiteListMap takes priority and skips exact package keys.
						// Otherwise a package is skipped if its name appears anywhere in the
						// stored whitelist string.
						if (!whiteListMap.isEmpty() ? !whiteListMap.containsKey(info.pkgName) : !whitelist.contains(info.pkgName)) {
							memoryUtil.killAppNotRoot(info.pkgName);
							mStatus = STATE_CLEAR_ING;
						}
					}

					try {
						// Gives the stopped processes time to release memory before the second
						// reading.
						sleep(1000);
						long curAvailMemory = getAvailMemory(context);
						float clearMemory = 0;

						// Clamps to zero when available memory fell during the run, so the
						// reported gain is never negative.
						if (curAvailMemory > lastAvailMemory) {
							clearMemory = curAvailMemory - lastAvailMemory;
						}

						if (onMemoryListener != null) {
							// Example: 209715200 bytes freed out of 4 GiB total reports count 200
							// (MiB) and percent of about 0.049.
							float clearPercent = clearMemory / getTotalMemory();
							onMemoryListener.onClearEnd((int) (clearMemory / (1024 * 1024f)), clearPercent);
						}
						mStatus = STATE_CLEAR_END;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					mStatus = STATE_CLEAR_END;
				}

			}
		}.start();
	}

	/**
	 * Turns two used-memory fractions into bytes. With 4 GiB total, going from 0.60 to 0.70 gives
	 * about 429496729 bytes. The result is zero unless percentNew is larger.
	 */
	public static long getClearMemory(final float percentOld, final float percentNew) {
		long clearMemory = 0;
		long total = 0;
		total = getTotalMemory();

		if (percentNew > percentOld) {
			clearMemory = (long) (total * (percentNew - percentOld));
		}
		return clearMemory;
	}

	private static OnMemoryListener onMemoryListener = null;

	public interface OnMemoryListener {
		void onClearEnd(int count, float percent);
	}

	/**
	 * Returns bytes as reported by ActivityManager.MemoryInfo.availMem.
	 */
	public static long getAvailMemory(Context mContext) {
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem;
	}

	public static long getTotalMemory() {
		long mTotal = 0;
		String path = "/proc/meminfo";
		String content = null;
		BufferedReader br = null;
		try {
			// Only the first line is read, with a tiny 8-char buffer.
			br = new BufferedReader(new FileReader(path), 8);
			String line = br.readLine();
			if (line != null) {
				content = line;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// First line looks like "MemTotal:  123456 kB"; the value is in kB
		int begin = content.indexOf(':');
		int end = content.indexOf('k');
		// Takes the text between ':' and the first 'k', so "MemTotal:  123456 kB" yields 123456.
		// Multiplying that by 1024 gives 126418944 bytes.
		content = content.substring(begin + 1, end).trim();
		mTotal = Long.parseLong(content);
		mTotal = mTotal * 1024;
		return mTotal;
	}

	public static float getUnusedMemoryPercent(Context context) {
		float unusedPercent = 0f;
		float total = 0f;
		float unUsed = 0f;
		total = getTotalMemory();
		unUsed = getAvailMemory(context);
		// Free fraction in 0..1. For example, 1 GiB available of 4 GiB gives 0.25.
		unusedPercent = unUsed / total;
		return unusedPercent;
	}

	public static float getUsedMemoryPercent(Context context) {
		float usedPercent = 0f;
		float total = 0f;
		float unUsed = 0f;
		total = getTotalMemory();
		unUsed = getAvailMemory(context);
		// Example: total 4000 and available 1000 give (4000 - 1000) / 4000 = 0.75.
		usedPercent = (total - unUsed) / total;
		return usedPercent;
	}
}
