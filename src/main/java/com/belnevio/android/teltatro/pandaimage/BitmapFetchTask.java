package com.belnevio.android.teltatro.pandaimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * 后台获取图片并显示到ImageView的任务
 */
public class BitmapFetchTask extends AsyncTask<IImageFetch, Void, Bitmap> {
	/**
	 * 所取图片的cache key，用于判断ImageView是否已在获取同一图片
	 */
	final String key;

	/**
	 * Weak, so a recycled or closed view is not kept alive by a slow download.
	 */
	private final WeakReference<ImageView> mViewRef;

	private final Context mContext;

	public BitmapFetchTask(ImageView imageView, String key) {
		this.key = key;
		mViewRef = new WeakReference<ImageView>(imageView);
		mContext = imageView.getContext().getApplicationContext();
	}

	/**
	 * 开始获取。Tasks run in parallel on the shared pool, so one slow image does not hold up the
	 * others in a list.
	 */
	public void excute(IImageFetch fetch) {
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fetch);
	}

	@Override
	protected Bitmap doInBackground(IImageFetch... params) {
		if (isCancelled()) {
			return null;
		}
		return params[0].request(mContext);
	}

	/**
	 * The bitmap is shown only while the view still holds this task's drawable; a view that has
	 * since been given another image or task keeps it. Not called for a cancelled task.
	 */
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		ImageView imageView = mViewRef.get();
		if (bitmap == null || imageView == null) {
			return;
		}
		Drawable drawable = imageView.getDrawable();
		if (drawable instanceof PandaBitmapDrawable
				&& ((PandaBitmapDrawable) drawable).getTask() == this) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
