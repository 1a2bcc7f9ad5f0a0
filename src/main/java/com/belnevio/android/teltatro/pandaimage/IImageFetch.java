/*
 * Contract for image sources: get reads cached bitmaps, request refetches, and getCacheKey
 * identifies the entry.
 */
package com.belnevio.android.teltatro.pandaimage;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 图片cache fetch
 */
public interface IImageFetch {

	public String getCacheKey();

	/**
	 * 重新请求图片
	 */
	public Bitmap request(Context context);

	public Bitmap get(Context context);
}
