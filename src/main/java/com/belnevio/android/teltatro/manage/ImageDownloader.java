package com.belnevio.android.teltatro.manage;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads bitmaps into ImageViews off the UI thread and keeps them in a memory cache. Where a bitmap
 * comes from is left to the BitmapProvider: the callers pass a package name as the key and read
 * the app icon from PackageManager. The provider runs on a worker thread.
 */
public class ImageDownloader {

    /**
     * How the provider is being asked for a bitmap.
     */
    public enum Mode {
        /** on a worker thread, for a view that waits for the result */
        ASYNC
    }

    /**
     * Makes the bitmap for a key. It may return null when there is none.
     */
    public interface BitmapProvider {
        Bitmap getBitmap(String url, Mode mode);
    }

    // Up to an eighth of the heap, counted in kilobytes.
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return Math.max(1, value.getByteCount() / 1024);
        }
    };

    /**
     * The key each view is waiting for. List rows are recycled, so a result is shown only if its
     * view still waits for that key.
     */
    private final Map<ImageView, String> mPending = new WeakHashMap<ImageView, String>();

    private BitmapProvider mProvider;

    public void setBitmapProvider(BitmapProvider provider) {
        mProvider = provider;
    }

    /**
     * Shows the bitmap for url in imageView: at once from the cache, otherwise after the provider
     * has made it. Must be called on the UI thread. Until then the view shows nothing, so a
     * recycled row never shows the icon of its former app.
     */
    public void download(final String url, ImageView imageView) {
        Bitmap cached = url == null ? null : mCache.get(url);
        if (cached != null) {
            mPending.remove(imageView);
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageDrawable(null);
        if (url == null || mProvider == null) {
            mPending.remove(imageView);
            return;
        }
        mPending.put(imageView, url);
        final BitmapProvider provider = mProvider;
        final WeakReference<ImageView> viewRef = new WeakReference<ImageView>(imageView);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return provider.getBitmap(url, Mode.ASYNC);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    mCache.put(url, bitmap);
                }
                ImageView view = viewRef.get();
                // A view bound to another key meanwhile keeps its newer request.
                if (view != null && url.equals(mPending.get(view))) {
                    mPending.remove(view);
                    view.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
