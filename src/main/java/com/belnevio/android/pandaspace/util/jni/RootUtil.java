package com.belnevio.android.pandaspace.util.jni;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Root shell access. RootUtil finds the device's su (the usual paths, or the file the system
 * property "teltatro.su" names) and runs the commands it is given through it: the commands go to
 * su's stdin, followed by "exit".
 */
public class RootUtil {

	/** System property naming the su to use instead of the device's paths. */
	private static final String SU_PROPERTY = "teltatro.su";

	/** Where a rooted device keeps su. */
	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su" };

	/** Name of the copy moveSuFile makes in the app's files folder. */
	private static final String MOVED_SU_NAME = "su";

	/** The copy made by moveSuFile, used before the device's su while it exists. */
	private static File movedSu;

	/** The su RootUtil runs; null when none is found. Refreshed by every check and command. */
	public static File su = locate();

	/**
	 * Thrown when su is missing or cannot be run.
	 */
	public static class RootException extends Exception {

		private static final long serialVersionUID = 1L;

		public RootException(String message) {
			super(message);
		}

		public RootException(Throwable cause) {
			super(cause);
		}
	}

	/**
	 * The su named by the property, or else the first of the device's paths that exists.
	 */
	private static File locateDeviceSu() {
		String path = System.getProperty(SU_PROPERTY);
		if (path != null && path.length() > 0) {
			File file = new File(path);
			return file.exists() ? file : null;
		}
		for (String p : SU_PATHS) {
			File file = new File(p);
			if (file.exists()) {
				return file;
			}
		}
		return null;
	}

	private static File locate() {
		if (movedSu != null && movedSu.exists()) {
			return movedSu;
		}
		return locateDeviceSu();
	}

	/**
	 * Whether the phone has su.
	 */
	public static boolean isPhoneRoot() {
		su = locate();
		return su != null;
	}

	/**
	 * Whether this app can run su now.
	 */
	public static boolean isExeRoot() {
		su = locate();
		return su != null && su.canExecute();
	}

	/**
	 * Copies the device's su into the app's files folder and makes the copy executable; RootUtil
	 * runs the copy from then on.
	 * @param ctx
	 * @throws RootException if there is no su, or it cannot be copied or made executable
	 */
	public static void moveSuFile(Context ctx) throws RootException {
		File source = locateDeviceSu();
		if (source == null) {
			throw new RootException("su not found");
		}
		File target = new File(ctx.getFilesDir(), MOVED_SU_NAME);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			target.delete();
			throw new RootException(e);
		} finally {
			close(in);
			close(out);
		}
		if (!target.setExecutable(true, true)) {
			target.delete();
			throw new RootException("cannot make " + target + " executable");
		}
		movedSu = target;
		su = target;
	}

	/**
	 * Runs a command through su.
	 * @param ctx
	 * @param command shell command line
	 * @return {stdout, stderr}, each null when empty; null when the command exits with a non-zero
	 *         status
	 * @throws RootException if there is no su, or it cannot be run
	 */
	public static String[] RootCommand(Context ctx, String command) throws RootException {
		su = locate();
		if (su == null) {
			throw new RootException("su not found");
		}
		Process process;
		try {
			process = Runtime.getRuntime().exec(su.getAbsolutePath());
		} catch (IOException e) {
			throw new RootException(e);
		}
		try {
			StreamReader error = new StreamReader(process.getErrorStream());
			error.start();
			OutputStream stdin = process.getOutputStream();
			stdin.write((command + "\nexit\n").getBytes("UTF-8"));
			stdin.flush();
			stdin.close();
			String output = readAll(process.getInputStream());
			error.join();
			if (error.failure != null) {
				throw error.failure;
			}
			if (process.waitFor() != 0) {
				return null;
			}
			return new String[] { emptyToNull(output), emptyToNull(error.text) };
		} catch (IOException e) {
			throw new RootException(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new RootException(e);
		} finally {
			process.destroy();
		}
	}

	/**
	 * Reads a stream to its end on its own thread, so that su never blocks on a full pipe.
	 */
	private static class StreamReader extends Thread {
		private final InputStream in;
		String text;
		IOException failure;

		StreamReader(InputStream in) {
			this.in = in;
		}

		@Override
		public void run() {
			try {
				text = readAll(in);
			} catch (IOException e) {
				failure = e;
			}
		}
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		try {
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return bytes.toString("UTF-8");
	}

	private static String emptyToNull(String s) {
		return (s == null || s.length() == 0) ? null : s;
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
