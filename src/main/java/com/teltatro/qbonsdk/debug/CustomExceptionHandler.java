/*
 * Records an uncaught exception's stack trace in the debug log file through Hlog.writeToSd, then
 * passes the exception to the handler that was the process default when this one was constructed.
 */
package com.teltatro.qbonsdk.debug;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
	private Context mContext;
	Thread.UncaughtExceptionHandler mDfltExceptionHandler;

	public CustomExceptionHandler(Context context) {
		mDfltExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		mContext = context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// With a null context nothing is written and the exception is not forwarded either.
		if (mContext != null) {
			StringWriter stackTrace = new StringWriter();
			ex.printStackTrace(new PrintWriter(stackTrace));
			Hlog.writeToSd(stackTrace.toString());
			mDfltExceptionHandler.uncaughtException(thread, ex);
		}
	}
}
