/*
 * Gets a bitmap for a URL at mWidth x mHeight from the ImageCache disk store or, unless local-only
 * mode is set, from the network. The untransformed bitmap goes into memory under the URL. Round
 * corners, rotation and the template overlay are then applied in that order. get applies the same
 * steps to the memory copy, so cache entries stay raw and each retrieval reprocesses them.
 * getCacheMgner prefers mSelfCache over the shared cache.
 */
package com.belnevio.android.teltatro.pandaimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.belnevio.android.teltatro.data.SystemVal;
import com.belnevio.android.teltatro.util.ui.BitmapUtil;

public class ShotImage implements IImageFetch {
	protected ImageCache imageCache;
	protected ImageCache mSelfCache;
	protected String url;

	protected boolean mForceGray = false;

	protected boolean mRoundCorner = false;
	/**
	 * 圆角半径(像素)
	 */
	protected Integer mCornerPixel = null;

	protected boolean mAllowStop=false;
	protected boolean mRotate=false;//是否将长宽图变为宽长图
	protected boolean mCut=false;
	protected float mWidth=0F;
	protected float mHeight=0F;

	protected Bitmap tplBitmap = null;

	public ShotImage(String url) {
		super();
		this.url = url;
	}

	/**
	 * Example: a screen width of 1080 with halfShow gives mWidth 540 by integer division; mHeight
	 * is always 1.
	 */
	public static ShotImage getShotImage(String url, boolean halfShow){
		ShotImage shot = new ShotImage(url);
		int screenWidth = SystemVal.resolutionXY[0];
		if(halfShow)
			shot.mWidth = screenWidth/2;
		else{
			shot.mWidth = screenWidth;
		}
		shot.mHeight=1F;
		return shot;
	}

	public void setRotate(boolean rotate) {
		this.mRotate = rotate;
	}

	/**
	 * 只从缓存读取，不从网络下载
	 */
	private boolean loadLocal = false;
	public void setOnlyLoadLocal(boolean value){
		loadLocal = value;
	}

	@Override
	public Bitmap request(Context context) {
		Bitmap bm = null;
		// The shared cache is looked up only when neither cache has been set.
		if (getCacheMgner() == null) {
			imageCache = ImageCache.getImageCache(context);
		}
		if (TextUtils.isEmpty(url)) {
			return bm;
		}

		// The disk store is tried first; the network is tried only on a miss and when loadLocal is
		// false.
		bm = getCacheMgner().getBitmapFromDisk(url, mWidth, mHeight);

		if (bm == null) {
			if(!loadLocal){
				bm = BitmapFetchHelper.getBitmap(url, mWidth, mHeight);
			}
		}

		if (bm != null) {
			if (bm != null) {
				getCacheMgner().cacheBitmapToMemory(url, bm);
			}
			bm = setRoundCorner(bm);
			bm = getRotateImage(bm);
			bm = getTplImage(bm);
		}

		return bm;
	}

	@Override
	public Bitmap get(Context context) {
		Bitmap bm = null;
		// get returns null until request has set a cache or mSelfCache is present.
		if (getCacheMgner() == null) {
			return bm;
		}
		bm = getCacheMgner().getBitmapFromMemory(url);
		if(bm != null){
			bm = setRoundCorner(bm);
			bm = getRotateImage(bm);
			bm = getTplImage(bm);
		}
		return bm;
	}

	private ImageCache getCacheMgner() {
		if (mSelfCache == null) {
			return imageCache;
		} else {
			return mSelfCache;
		}
	}

	private Bitmap getTplImage(Bitmap bm) {
		if (tplBitmap != null) {
			bm = BitmapUtil.toTplBitmap(bm, tplBitmap);
		}
		return bm;
	}

	private Bitmap setRoundCorner(Bitmap bm) {
		if (mRoundCorner) {
			// A null radius uses BitmapUtil's one-argument overload.
			if (mCornerPixel == null) {
				bm = BitmapUtil.toRoundCorner(bm);
			} else {
				bm = BitmapUtil.toRoundCorner(bm, mCornerPixel);
			}
		}
		return bm;
	}

	/**根据图片宽高比例选择竖向展示*/
	private Bitmap getRotateImage(Bitmap bm) {
		if (bm != null && mRotate) {
			bm = BitmapUtil.getVerticalImage(bm);
		}
		return bm;
	}

	/**
	 * The key is the raw URL, so the transform flags never split cache entries.
	 */
	public String getCacheKey() {
		return url;
	}
}
