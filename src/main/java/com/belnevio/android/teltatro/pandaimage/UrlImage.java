/*
 * Gets a full-size bitmap for a URL, trying the ImageCache disk store with size 0,0 before
 * BitmapFetchHelper.getBitmap, and puts any result into memory under the URL. get reads memory
 * only, so it hits after a successful request.
 */
package com.belnevio.android.teltatro.pandaimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

public class UrlImage implements IImageFetch {

    ImageCache imageCache;
    String mUrl;

    public UrlImage(String url) {
        super();
        this.mUrl = url;
    }

    @Override
    public Bitmap request(Context context) {
        Bitmap bm = null;
        // The cache is looked up again on every request rather than kept from an earlier call.
        imageCache = ImageCache.getImageCache(context);

        if (TextUtils.isEmpty(mUrl)) {
            return bm;
        }

        bm = imageCache.getBitmapFromDisk(mUrl, 0, 0);

        if (bm == null) {
            bm = BitmapFetchHelper.getBitmap(mUrl);
        }

        if (bm != null) {

            imageCache.cacheBitmapToMemory(mUrl, bm);

        }
        return bm;
    }

    @Override
    public Bitmap get(Context context) {
        Bitmap bm = null;
        ImageCache imageCache = ImageCache.getImageCache(context);
        if (imageCache == null) {
            return bm;
        }
        bm = imageCache.getBitmapFromMemory(mUrl);
        return bm;
    }

    @Override
    public String getCacheKey() {
        return mUrl;
    }
}
