package com.belnevio.android.teltatro.pandaimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.util.code.MD5Util;

import java.io.File;

/**
 * 图片缓存：内存(LRU)与磁盘(SystemConst.IMAGE_DIR)两级
 */
public class ImageCache {
	private static ImageCache sImageCache;

	/**
	 * Sized in bytes, an eighth of the heap the VM allows.
	 */
	private final LruCache<String, Bitmap> mMemoryCache;

	private ImageCache() {
		int maxSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8,
				Integer.MAX_VALUE);
		mMemoryCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	/**
	 * 全局唯一的缓存，第一次调用时创建
	 */
	public static synchronized ImageCache getImageCache(Context context) {
		if (sImageCache == null) {
			sImageCache = new ImageCache();
		}
		return sImageCache;
	}

	/**
	 * 图片在磁盘缓存中的文件名：url的MD5
	 */
	public static String getKeyByUrl(String url) {
		return MD5Util.encode(url);
	}

	/**
	 * 从磁盘缓存读取url下载过的图片。width/height为目标大小(像素，0为不限)，见
	 * BitmapFetchHelper.getBitmapFromDisk(String, float, float, boolean)
	 */
	public Bitmap getBitmapFromDisk(String url, float width, float height) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		String path = SystemConst.IMAGE_DIR + getKeyByUrl(url);
		if (!new File(path).exists()) {
			return null;
		}
		return BitmapFetchHelper.getBitmapFromDisk(path, width, height, false);
	}

	/**
	 * An empty key (an image with no url) finds nothing.
	 */
	public Bitmap getBitmapFromMemory(String key) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		return mMemoryCache.get(key);
	}

	public void cacheBitmapToMemory(String key, Bitmap bitmap) {
		mMemoryCache.put(key, bitmap);
	}
}
