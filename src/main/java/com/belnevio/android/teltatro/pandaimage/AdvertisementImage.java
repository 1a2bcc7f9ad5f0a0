/*
 * Loads a banner-sized bitmap for a URL. request tries the disk cache first, then a network fetch
 * sized to the screen width and banner height. Any result is stored in the memory cache and passed
 * to the listener. get only reads the memory cache. The static shared cache is used unless
 * mSelfCache is set, and it is created only in request, so get returns null until request has run.
 */
package com.belnevio.android.teltatro.pandaimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.belnevio.android.teltatro.data.SystemVal;

/**
 * 广告图片
 */
public class AdvertisementImage implements IImageFetch {
	protected String url;

	protected boolean mForceGray = false;

	protected boolean mRoundCorner = false;

	protected Integer mCornerPixel = null;

	protected boolean mAllowStop = false;

	protected ImageCache mSelfCache;

	protected boolean mCut = false;

	protected float mWidth = 0;

	protected float mHeight = 0;
	
	private boolean isFirst = true;
	
	private int retry_times = 0;

	protected static ImageCache imageCache;

	public AdvertisementImage(String source) {
		this.mWidth = SystemVal.sysWidth;
		this.mHeight = SystemVal.appHeadBannerHeight;
		setUrl(source);
	}

	private IRequestCompleted mOnCompletedListener;

	/**
	 * 图片获取成功后的回调
	 */
	public void setOnCompletedListener(IRequestCompleted listener) {
		mOnCompletedListener = listener;
	}

	public void setUrl(String source) {
		url = source;
	}

	@Override
	public Bitmap request(Context context) {
		// The check goes through getCacheMgner, so a set mSelfCache skips creating the static
		// cache.
		if (getCacheMgner() == null) {
			imageCache = ImageCache.getImageCache(context);
		}
		if (TextUtils.isEmpty(url)){
			return null;
		}
		Bitmap bitmap = getCacheMgner().getBitmapFromDisk(url, mWidth, mHeight);
		// The network is tried only until one fetch succeeds and while fewer than three have
		// failed. After three null fetches this instance only consults the disk cache.
		if(bitmap == null && isFirst && retry_times < 3){
			bitmap = BitmapFetchHelper.getBitmap(url, mWidth, mHeight);
			if(null == bitmap){
				retry_times +=1;
			}else{
				isFirst = false;
			}
		}
		if (bitmap != null) {
			getCacheMgner().cacheBitmapToMemory(url, bitmap);

			if (mOnCompletedListener != null)
				mOnCompletedListener.onCompleted(bitmap);
		}
		return bitmap;
	}

	public interface IRequestCompleted {
		public void onCompleted(Bitmap bitmap);
	}

	@Override
	public Bitmap get(Context context) {
		if (getCacheMgner() == null)
			return null;
		return getCacheMgner().getBitmapFromMemory(url);
	}

	private ImageCache getCacheMgner() {
		return mSelfCache == null ? imageCache : mSelfCache;
	}

	@Override
	public String getCacheKey() {
		// An empty url gives an empty key; otherwise the key is the decimal hash of the url, not
		// the url itself.
		return TextUtils.isEmpty(url) ? "" : "" + url.hashCode();
	}
}
