package com.belnevio.android.teltatro.pandaimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.belnevio.android.teltatro.util.ui.BitmapUtil;
import com.belnevio.android.teltatro.util.ui.ScreenUtil;

/**
 * 网络图片：先查磁盘缓存，没有再下载
 */
public class RemoteImage implements IImageFetch {
	/**
	 * 列表图标的目标边长(dp)
	 */
	private static final int LIST_ICON_DP = 48;

	protected String url;

	/**
	 * 是否圆角(半径为短边的1/10)，默认是
	 */
	protected boolean mRoundCorner = true;

	/**
	 * Target size in pixels; 0 puts no limit (see BitmapFetchHelper.getBitmapFromDisk).
	 */
	protected float mWidth = 0F;
	protected float mHeight = 0F;

	protected RemoteImage(String url) {
		this.url = url;
	}

	/**
	 * 原大小的网络图片
	 */
	public static RemoteImage getRemoteImage(String url) {
		return new RemoteImage(url);
	}

	/**
	 * 列表中的图标：解码时缩小到不小于48dp见方
	 */
	public static RemoteImage getListIcon(String url) {
		RemoteImage image = new RemoteImage(url);
		image.mWidth = ScreenUtil.dip2px(LIST_ICON_DP);
		image.mHeight = image.mWidth;
		return image;
	}

	public void setRoundCorner(boolean roundCorner) {
		mRoundCorner = roundCorner;
	}

	/**
	 * Disk first, then the network. The memory cache holds the finished image (sampled, and
	 * rounded if set) under getCacheKey.
	 */
	@Override
	public Bitmap request(Context context) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		ImageCache imageCache = ImageCache.getImageCache(context);
		Bitmap bm = imageCache.getBitmapFromDisk(url, mWidth, mHeight);
		if (bm == null) {
			bm = BitmapFetchHelper.getBitmap(url, mWidth, mHeight);
		}
		if (bm != null) {
			if (mRoundCorner) {
				bm = BitmapUtil.toRoundCorner(bm);
			}
			imageCache.cacheBitmapToMemory(getCacheKey(), bm);
		}
		return bm;
	}

	/**
	 * Memory only, so it is cheap enough for the UI thread.
	 */
	@Override
	public Bitmap get(Context context) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		return ImageCache.getImageCache(context).getBitmapFromMemory(getCacheKey());
	}

	/**
	 * The url with the target size and corner flag, so one url shown two ways is cached twice.
	 */
	@Override
	public String getCacheKey() {
		return url + "_" + (int) mWidth + "_" + (int) mHeight + "_" + mRoundCorner;
	}
}
