/*
 * Main-thread Handler that passes one message's object, with the stored task id and context, to a
 * RefreshType callback.
 */
package com.belnevio.android.teltatro.detail.handle;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class RefreshHandle extends Handler {
	WeakReference<RefreshType> _type;
	WeakReference<Context> ctx;
	int taskid;

	public RefreshHandle (Looper lo, RefreshType type) {
		super (lo);
		_type = new WeakReference<RefreshType> (type);
	}

	public void setContext (Context ctx) {
		this.ctx = new WeakReference<Context> (ctx);
	}

	public void setTaskId (int taskid) {
		this.taskid = taskid;
	}

	public void setParam (Object obj) {
	}

	@Override
	public void handleMessage (Message msg) {
		try {
			RefreshType rt = _type.get ();
			Context context = ctx.get ();
			if (rt != null && context != null) {
				rt.refresh (taskid, context, msg.obj);
			}
			// References are cleared after the first message, so later messages reach no callback;
			// if setContext was never called, ctx is null and the exception is caught and printed.
			_type.clear ();
			ctx.clear ();
		} catch (Exception e) {
			e.printStackTrace ();
		}

	}
}
