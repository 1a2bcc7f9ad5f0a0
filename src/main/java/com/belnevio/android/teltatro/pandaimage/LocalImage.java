/*
 * Decodes an image file from local storage, shrunk to fit a target box, and puts the result in the
 * shared in-memory ImageCache. request decodes and caches the result, while get only reads memory
 * under getCacheKey. get therefore hits only after request has succeeded for the same path and
 * size. The box is 140x100 dip, turned into pixels once in the constructor.
 */
package com.belnevio.android.teltatro.pandaimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belnevio.android.teltatro.util.ui.ScreenUtil;

/**
 * 本地图片来源
 *
 */
public class LocalImage implements IImageFetch {
	protected ImageCache webImageCache;

	protected String filePath;

	protected int width = 140;
	protected int height = 100;
	/**
	 * Zero means the sample factor is computed from the file's bounds; any other value overrides
	 * that computation.
	 */
	protected int sampleSize = 0;
	/**
	 * Resource id decoded as the fallback when decoding the file throws.
	 */
	protected int defaultImage = 2130838517;

	public LocalImage(String filePath) {
		this.filePath = filePath;
		init();
	}

	private void init() {
		width = ScreenUtil.dip2px(width);
		height = ScreenUtil.dip2px(height);
	}

	@Override
	public Bitmap request(Context context) {
		Bitmap bm = null;
		if (webImageCache == null) {
			webImageCache = ImageCache.getImageCache(context);
		}
		if (filePath != null) {
			bm = getImageResource(context, filePath);
			if (bm != null) {
				webImageCache.cacheBitmapToMemory(getCacheKey(), bm);
			}
		}
		return bm;
	}

	@Override
	public Bitmap get(Context context) {
		if (webImageCache == null) {
			webImageCache = ImageCache.getImageCache(context);
		}
		return webImageCache.getBitmapFromMemory(getCacheKey());
	}

	public Bitmap getImageResource(Context mContext, String file) {
		return getSketchPicture(mContext, file);
	}

	private Bitmap getSketchPicture(Context ctx, String imgFile) {
		Bitmap bm = null;
		try {

			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions and allocates no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imgFile, options);
			// Example: for a 600x900 file and a 280x200 px box, vscale = ceil(900/200) = 5 and
			// hscale = ceil(600/280) = 3, so the larger value, 5, is used.
			int vscale = (int) Math.ceil((double) options.outHeight / height);
			int hscale = (int) Math.ceil((double) options.outWidth / width);
			if ((vscale > 1) || (hscale > 1)) {
				if (vscale > hscale) {
					options.inSampleSize = vscale;
				} else {
					options.inSampleSize = hscale;
				}
			} else {
				options.inSampleSize = 1;
			}
			if(sampleSize!=0){
				options.inSampleSize=sampleSize;
			}

			options.inJustDecodeBounds = false;

			bm = BitmapFetchHelper.getBitmapFromDisk(imgFile, options);
		} catch (Exception ex) {
			bm = PandaImageHelper.decodeBitmapFromResource(
					ctx.getResources(), defaultImage);
		}

		return bm;
	}

	@Override
	public String getCacheKey() {
		// The pixel size is part of the key, so the same file at different sizes gets separate
		// entries.
		return filePath + "_" + width + "_" + height;
	}
}
