/*
 * Static logger that sends messages to Android's Log only after init has supplied a context and a
 * true debuggable flag, splitting long text into 3000-character pieces, and that appends
 * timestamped records to Log.txt in a cache folder. Before init every print call reports that it
 * was not initialised, and writeToSd does nothing.
 */
package com.teltatro.qbonsdk.debug;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Hlog {
	private final static String DEFAULT_TAG = "HLog";
	private final static String FOLDER_NAME = "TeltatroLog";
	private final static String FILE_NAME = "Log.txt";
	private static boolean isDebuggable;
	private static Context mContext;

	public static void init(Context context, boolean isDebug) {
		mContext = context;
		isDebuggable = isDebug;
	}

	public static void v(String tag, String log) {
		print('v', tag, log);
	}

	public static void d(String tag, String log) {
		print('d', tag, log);
	}

	public static void e(String tag, String log) {
		print('e', tag, log);
	}

	public static void w(String tag, String log) {
		print('w', tag, log);
	}

	public static void i(String tag, String log) {
		print('i', tag, log);
	}

	public static void v(String log) {
		print('v', DEFAULT_TAG, log);
	}

	public static void d(String log) {
		print('d', DEFAULT_TAG, log);
	}

	public static void e(String log) {
		print('e', DEFAULT_TAG, log);
	}

	public static void w(String log) {
		print('w', DEFAULT_TAG, log);
	}

	public static void i(String log) {
		print('i', DEFAULT_TAG, log);
	}

	private static void print(char logType, String tag, String log) {
		if (mContext == null)
			System.out.println("DebugManager not init");
		else if (isDebuggable) {
			if (log == null)
				log = "value is null";
			// Messages over 3000 characters are split. For 7000 characters maxPage is 2: the
			// pieces are 0–3000 and 3000–6000, then the third pass has end 9000, past the length,
			// and logs the last 1000 characters.
			if (log.length() > 3000) {
				int maxPage = log.length() / 3000;
				for (int i = 0; i <= maxPage; i++) {
					int end = (i + 1) * 3000;
					if (end >= log.length())
						printMaxLog(logType, tag, log.substring(i * 3000));
					else
						printMaxLog(logType, tag, log.substring(i * 3000, end));
				}
			} else
				printMaxLog(logType, tag, log);
		}
	}

	private static void printMaxLog(char logType, String tag, String log) {
		// Characters other than the five handled are dropped without output; every caller here
		// passes one of them.
		switch (logType) {
		case 'v':
			Log.v(tag, log);
			break;
		case 'd':
			Log.d(tag, log);
			break;
		case 'e':
			Log.e(tag, log);
			break;
		case 'w':
			Log.w(tag, log);
			break;
		case 'i':
			Log.i(tag, log);
			break;
		}
	}

	public static void writeToSd(String log) {
		if (mContext == null) {
		} else if (isDebuggable) {
			Date now = new Date();
			// Each record is the timestamp, "::", a newline, the text and a blank line, followed
			// by one more line break from newLine; FileWriter opens in append mode so records
			// accumulate.
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy/MM/dd HH:mm:ss");
			String sRecord = formatter.format(now);
			sRecord += "::";
			sRecord += "\n" + log + "\n\n";
			try {
				File file = getFile();
				FileWriter fw = new FileWriter(file, true);
				BufferedWriter bw = new BufferedWriter(fw);
				bw.write(sRecord);
				bw.newLine();
				bw.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static File getFile() {
		File file;
		// Uses a TeltatroLog folder in the external cache when storage is mounted, else the internal
		// cache dir; folders are created on demand.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			file = new File(
					mContext.getExternalCacheDir().getAbsolutePath(), "/"
							+ FOLDER_NAME);
		} else {
			file = mContext.getCacheDir();
		}
		if (!file.exists())
			file.mkdirs();

		// Only the folder is created here; FileWriter creates Log.txt on the first write.
		file = new File(file, FILE_NAME);
		return file;
	}
}
