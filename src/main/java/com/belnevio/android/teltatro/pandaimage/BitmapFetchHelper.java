package com.belnevio.android.teltatro.pandaimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.ui.BitmapUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片获取：从网络下载(并存入磁盘缓存)、从文件解码。都是阻塞调用，须在后台线程使用
 */
public class BitmapFetchHelper {
	protected static String tag = BitmapFetchHelper.class.getSimpleName();

	/** 连接超时 */
	private static final int CONNECT_TIMEOUT = 15000;
	/** 读取超时 */
	private static final int READ_TIMEOUT = 60000;

	/**
	 * 下载原图，存入磁盘缓存
	 */
	public static Bitmap getBitmap(String url) {
		return getBitmap(url, 0, 0);
	}

	/**
	 * Downloads the image and writes the bytes as they came to SystemConst.IMAGE_DIR +
	 * ImageCache.getKeyByUrl(url), where ImageCache.getBitmapFromDisk finds them next time; a
	 * failed write still returns the decoded image. The disk is not read first. The decode is
	 * sampled down to the target size (see getBitmapFromDisk(String, float, float, boolean)).
	 */
	public static Bitmap getBitmap(String url, float width, float height) {
		byte[] data = download(url);
		if (data == null) {
			return null;
		}
		saveToDisk(data, SystemConst.IMAGE_DIR + ImageCache.getKeyByUrl(url));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = getSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * 下载并解码图片，不经过缓存
	 */
	public static Bitmap getBitmapFromUrl(String url) {
		byte[] data = download(url);
		if (data == null) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * 解码图片文件，文件不存在或无法解码时返回null
	 */
	public static Bitmap getBitmapFromDisk(String path) {
		return decodeFile(path, null);
	}

	public static Bitmap getBitmapFromDisk(String path, BitmapFactory.Options options) {
		return decodeFile(path, options);
	}

	/**
	 * Decodes the file sampled down by the largest whole factor that keeps it at least width x
	 * height; a size of 0 or less puts no limit on that side, so (0, 0) decodes it whole.
	 * Example: a 1000x800 file for 300x100 gets sample size 3 (the decoder may round it down to
	 * 2). With cut the centre width x height is then cut out (only when both are set).
	 */
	public static Bitmap getBitmapFromDisk(String path, float width, float height, boolean cut) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decodeFile(path, options);
		options.inSampleSize = getSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = decodeFile(path, options);
		if (bitmap != null && cut && width > 0 && height > 0) {
			bitmap = BitmapUtil.clipImage(bitmap, (int) height, (int) width);
		}
		return bitmap;
	}

	/**
	 * Like BitmapFactory.decodeFile, but closes the stream with a plain close(): decodeFile's own
	 * close path needs reflective access that a JVM-hosted (Robolectric) runtime refuses.
	 */
	private static Bitmap decodeFile(String path, BitmapFactory.Options options) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(path);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (FileNotFoundException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static int getSampleSize(BitmapFactory.Options options, float width, float height) {
		int sample = Integer.MAX_VALUE;
		if (width > 0) {
			sample = (int) (options.outWidth / width);
		}
		if (height > 0) {
			sample = Math.min(sample, (int) (options.outHeight / height));
		}
		return sample == Integer.MAX_VALUE ? 1 : Math.max(sample, 1);
	}

	/**
	 * 读取url的内容，非200应答或出错时返回null
	 */
	private static byte[] download(String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtil.w(tag, "image " + url + " answered " + conn.getResponseCode());
				return null;
			}
			in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} catch (Exception e) {
			LogUtil.w(tag, "image " + url + " failed: " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Writes to a temporary file that is then renamed, so a reader never sees half an image.
	 */
	private static void saveToDisk(byte[] data, String path) {
		File file = new File(path);
		File tmp = new File(path + ".tmp" + Thread.currentThread().getId());
		FileOutputStream out = null;
		try {
			file.getParentFile().mkdirs();
			out = new FileOutputStream(tmp);
			out.write(data);
			out.close();
			out = null;
			if (!tmp.renameTo(file)) {
				tmp.delete();
			}
		} catch (IOException e) {
			LogUtil.w(tag, "image cache " + path + " not written: " + e);
			tmp.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
