/*
 * Resolves avatar info by a synchronous request to mUrl. The callback fills mBean, whose url names
 * the real image, read from the disk cache or downloaded. A failed or default lookup falls back to
 * a bundled resource. The result is cached in memory under mUrl and returned with rounded corners.
 * get tries memory by mUrl, then disk by mBean.url.
 */
package com.belnevio.android.teltatro.pandaimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.belnevio.android.teltatro.bean.AvatarBean;
import com.belnevio.android.teltatro.net.NetFetcherImp;

import org.json.JSONException;
import org.json.JSONObject;

public class AvaterImage implements IImageFetch {
	protected ImageCache mSelfCache;
	protected String mUrl;
	AvatarBean mBean;
	protected static ImageCache imageCache;
	public String headUrl = null;
	private boolean mLookupFailed = false;

	public AvaterImage(String source) {
		mUrl = source;
		mBean = new AvatarBean();		
	}

	@Override
	public Bitmap request(Context context) {
		if (getCacheMgner() == null) {
			imageCache = ImageCache.getImageCache(context);
		}
		if (TextUtils.isEmpty(mUrl))
			return null;
		Bitmap bitmap = null;
		request(mUrl);

		// isSuccess and isDefault come from the JSON parsed in the callback; a parse error leaves
		// mBean as it was before.
		if (mBean.isSuccess && !mBean.isDefault) {
			bitmap = getCacheMgner().getBitmapFromDisk(mBean.url,0,0);
			if (bitmap == null) {
				bitmap = BitmapFetchHelper.getBitmap(mBean.url);
			}
		} else {
			// default avatar drawable
			bitmap = PandaImageHelper.decodeBitmapFromResource(
					context.getResources(), 2130837655);
		}

		// A network error means the fallback image is not memory-cached, so a later get will not
		// return it.
		if (bitmap != null && !mLookupFailed) {
			getCacheMgner().cacheBitmapToMemory(mUrl, bitmap);

		}
		// The memory cache keeps the unrounded bitmap, which is why get rounds again.
		bitmap = getRoundedCornerBitmap(bitmap, 2);

		return bitmap;
	}

	public void request(String source) {
		NetFetcherImp netF = new NetFetcherImp();
		netF.setUrl(source);		
		netF.setHandler(getHeadCallBack());
		// Reset before each request so the flag reflects only the latest lookup.
		mLookupFailed = false;
		netF.requestSync();
	}
	
	private NetFetcherImp.IFetchHandler getHeadCallBack() {
		NetFetcherImp.IFetchHandler handler = new NetFetcherImp.IFetchHandler() {
			@Override
			public void sendCompletedMessage(String Value, String url) {
				JSONObject json;
				try {
					json = new JSONObject(Value);
					mBean.initDataFromJson(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}
			@Override
			public void sendErrorMessage(Throwable error) {
				mLookupFailed = true;
			}
		};

		return handler;
	}

	@Override
	public Bitmap get(Context context) {
		if (getCacheMgner() == null)
			return null;
		Bitmap bitmap = null;
		bitmap = getCacheMgner().getBitmapFromMemory(mUrl);

		// The disk fallback needs a successful lookup, since only then is mBean.url set from the
		// response.
		if (bitmap == null && mBean.isSuccess) {
			bitmap = getCacheMgner().getBitmapFromDisk(mBean.url,0,0);
		}

		if (bitmap != null) {
			bitmap = getRoundedCornerBitmap(bitmap, 2);
		}

		return bitmap;
	}

	/**
	 * roundPx is a divisor of the size. With 2, a 100x60 bitmap gets radii 50 and 30, which gives
	 * an ellipse.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, bitmap.getWidth() / roundPx,
				bitmap.getHeight() / roundPx, paint);
		// SRC_IN keeps bitmap pixels only where the rounded shape was drawn, leaving the cleared
		// corners transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	@Override
	public String getCacheKey() {
		// Unlike the advertisement key, this is the raw URL.
		return mUrl;
	}

	private ImageCache getCacheMgner() {
		return mSelfCache == null ? imageCache : mSelfCache;
	}

}
