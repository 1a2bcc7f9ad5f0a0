/*
 * Loads images into ImageViews from IImageFetch sources, with a placeholder and per-view
 * cancellation. Every load overload funnels into the five-argument load, which checks the
 * save-flow setting and then either reads only the memory cache or calls downloadImage.
 * downloadImage shows a cached bitmap at once or installs a PandaBitmapDrawable carrying a new
 * BitmapFetchTask. cancleAll, removeImage and recoveryImage walk a view tree recursively. They
 * cancel pending tasks, reset placeholders after a delay, or rerun load from the FetchData stored
 * under the R.string.app_name tag.
 */
package com.belnevio.android.teltatro.pandaimage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.data.SaveFlowSetting;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.teltatro.sdk.R;

/**
 * 图片处理助手，可自动从网络、文件等来源获取图片并展示的工具类。
 * 
 */
public class PandaImageHelper {
	protected static String tag = PandaImageHelper.class.getSimpleName();

	/**
	 * Per-view record read back from the view tag, holding the source, the forceLoad flag and the
	 * placeholder resource.
	 */
	static class FetchData {
		IImageFetch fetch;
		boolean forceLoad = false;
		int resID;
	}

	public static void removeImage(View v) {
		if (v == null) {
			return;
		}
		if (v instanceof ImageView) {
			if (v.getTag(R.string.app_name) instanceof FetchData) {
				FetchData data = (FetchData) v.getTag(R.string.app_name);
				// The reset is posted with a 300 ms delay, and it runs on the view's thread.
				int resId = data.resID;
				((ImageView) v).postDelayed(new RemovedRunnable(resId,
						(ImageView) v), 300L);
			}
		} else if (v instanceof ViewGroup) {
			ViewGroup vg = ((ViewGroup) v);
			int count = vg.getChildCount();
			for (int i = 0; i < count; i++) {
				removeImage(vg.getChildAt(i));
			}
		}
	}

	static class RemovedRunnable implements Runnable {
		int resId;
		ImageView img;

		public RemovedRunnable(int id, ImageView view) {
			resId = id;
			img = view;
		}

		public void run() {
			img.setImageResource(resId);
		}
	}

	public static void recoveryImage(View v) {
		if (v == null) {
			return;
		}
		if (v instanceof ImageView) {
			ImageView iv = (ImageView) v;
			if (v.getTag(R.string.app_name) instanceof FetchData) {
				FetchData data = (FetchData) v.getTag(R.string.app_name);
				IImageFetch fetch = data.fetch;
				int resId = data.resID;
				// Reloading always passes onlyLoadCache as false, so a cache miss starts a
				// download.
				load(iv, fetch, resId, data.forceLoad);
			}

		} else if (v instanceof ViewGroup) {
			ViewGroup vg = ((ViewGroup) v);
			int count = vg.getChildCount();
			for (int i = 0; i < count; i++) {
				recoveryImage(vg.getChildAt(i));
			}
		}
	}

	/**
	 * 取消所有子控件未完成的任务
	 * 
	 * @param v
	 */
	public static void cancleAll(View v) {
		if (v == null) {
			return;
		}
		if (v instanceof ImageView) {
			try {
				Drawable drawable = ((ImageView) v).getDrawable();
				// Only PandaBitmapDrawable carries a task. clear drops the weak reference, so
				// later lookups see no task. An exception is printed and swallowed, so the walk
				// over sibling views continues.
				if (drawable != null
						&& drawable instanceof PandaBitmapDrawable) {
					final BitmapFetchTask bitmapDownloaderTask = ((PandaBitmapDrawable) drawable)
							.getTask();
					if (bitmapDownloaderTask != null) {
						bitmapDownloaderTask.cancel(true);
					}
					((PandaBitmapDrawable) drawable).clear();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (v instanceof ViewGroup) {
			ViewGroup vg = ((ViewGroup) v);
			int count = vg.getChildCount();
			for (int i = 0; i < count; i++) {
				cancleAll(vg.getChildAt(i));
			}
		}
	}

	public static void load(ImageView view, String uri, int resId) {
		// An empty uri shows the placeholder directly and creates no fetch.
		if (TextUtils.isEmpty(uri)) {
			view.setImageResource(resId);
		} else {
			IImageFetch fetch = RemoteImage.getListIcon(uri);
			load(view, fetch, resId);
		}
	}

	public static void load(ImageView view, IImageFetch fetch, int resId) {
		load(view, fetch, resId, false, false);
	}

	public static void load(ImageView view, String uri, int resId,
			boolean forceLoad) {
		if (TextUtils.isEmpty(uri)) {
			view.setImageResource(resId);
		} else {
			IImageFetch fetch = RemoteImage.getListIcon(uri);
			load(view, fetch, resId, forceLoad);
		}
	}

	public static void load(ImageView view, String uri, int resId,
			boolean onlyLoadCache, boolean forceLoad) {
		if (TextUtils.isEmpty(uri)) {
			view.setImageResource(resId);
		} else {
			IImageFetch fetch = RemoteImage.getListIcon(uri);
			load(view, fetch, resId, onlyLoadCache, forceLoad);
		}
	}

	public static void load(ImageView view, IImageFetch fetch, int resId,
			boolean forceLoad) {
		load(view, fetch, resId, false, forceLoad);
	}

	/***
	 * @param view
	 * @param fetch
	 * @param resId
	 * @param onlyLoadCache
	 *            :是否只在cache中搜索(总是先搜索cache)
	 * @param forceLoad
	 *            是否强制下载图片
	 */
	public static void load(ImageView view, IImageFetch fetch, int resId,
			boolean onlyLoadCache, boolean forceLoad) {
		// A null source returns without touching the view, leaving its current image.
		if (fetch == null)
			return;
		Context context = view.getContext().getApplicationContext();
		// When loading is blocked, the placeholder passes through SaveFlowSetting.relpaceDefault.
		// A resId of 0 leaves the view unchanged.
		if (!canBeLoaded(context, forceLoad)) {
			if (resId != 0) {
				view.setImageResource(SaveFlowSetting.relpaceDefault(resId));
			}
			return;
		}
		// The memory cache only; on a miss the plain resId is shown.
		if (onlyLoadCache) {
			Bitmap tmp = fetch.get(context);
			if (tmp != null) {
				LogUtil.d("onlyLoadCache true");
				view.setImageBitmap(tmp);
			} else {
				if (resId != 0) {
					view.setImageResource(resId);
				}
			}
		} else {
			downloadImage(view, fetch, resId);
		}
	}

	private static void downloadImage(final ImageView imageView,
			IImageFetch fetch, int resId) {
		if (imageView == null || fetch == null) {
			return;
		}
		try {
			final Context context = imageView.getContext().getApplicationContext();
			Bitmap cached = fetch.get(context);
			if (cached != null) {
				imageView.setImageBitmap(cached);
			} else {
				// 若此ImageView已在下载同一图片则不重复下载，否则取消其旧任务
				if (!cancelSameOrUnusedTask(imageView, fetch.getCacheKey())) {
					Resources resources = imageView.getResources();
					Bitmap loadingBitmap = null;
					// With resId 0 the placeholder drawable wraps a null bitmap.
					if (resId != 0) {
						loadingBitmap = decodeBitmapFromResource(resources,
								resId);
					}
					BitmapFetchTask task = new BitmapFetchTask(imageView,
							fetch.getCacheKey());
					PandaBitmapDrawable pbd = new PandaBitmapDrawable(
							resources, loadingBitmap, task);
					// The drawable is set before the task starts, so the next call's
					// cancelSameOrUnusedTask can find this task.
					imageView.setImageDrawable(pbd);
					task.excute(fetch);
				}
			}
		} catch (Exception e) {
		}
	}

	private static boolean canBeLoaded(Context context, boolean forceLoad) {
		if (forceLoad) {
			// 强制读写，不受网络环境影响;
			return true;
		}
		boolean canBeLoaded = true;
		if (SaveFlowSetting.needSaveFlow()){
			canBeLoaded = false;
		}
		return canBeLoaded;
	}

	/**
	 * Returns true only when the view's drawable holds a live task whose key equals cacheKey. A
	 * task with a different key is cancelled without interrupting it, then detached, and false
	 * lets a new download start.
	 */
	private static boolean cancelSameOrUnusedTask(ImageView imageView,
			Object cacheKey) {
		boolean result = false;
		Drawable drawable = imageView.getDrawable();

		if (drawable instanceof PandaBitmapDrawable) {
			PandaBitmapDrawable pandaBitmapDrawable = (PandaBitmapDrawable) drawable;
			BitmapFetchTask task = pandaBitmapDrawable.getTask();
			if (task != null && task.key != null) {
				if (task.key.equals(cacheKey)) {
					// The same URL is already being downloaded.
					result = true;
				} else {

					task.cancel(false);
					pandaBitmapDrawable.clear();
				}
			}
		}
		return result;
	}

	/**
	 * Placeholder bitmaps are cached in memory under the decimal string of the resource id, for
	 * example id 17 gives key "17". Any exception yields null.
	 */
	public static Bitmap decodeBitmapFromResource(Resources res, int resId) {
		Bitmap bitmap = null;
		try {
			ImageCache mImageCache = ImageCache.getImageCache(Teltatro
					.getContext());
			bitmap = mImageCache.getBitmapFromMemory(String.valueOf(resId));
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(res, resId);
				if (bitmap != null) {
					mImageCache.cacheBitmapToMemory(String.valueOf(resId),
							bitmap);
				}
			}
		} catch (Exception e) {
			bitmap = null;
		}
		return bitmap;
	}
}
