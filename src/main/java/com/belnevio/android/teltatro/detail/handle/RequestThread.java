/*
 * Background worker that prepares a Looper, then repeatedly locks the shared Task.allTasks() list,
 * runs its first task and sleeps 500 ms, until setStopState clears isRun or the sleep is
 * interrupted. A task with handle type refreshToActivity is delivered through MainHandler to an
 * ActivityRefreshWrapper according to the message code. A refreshToHandleObj task goes through a
 * RefreshHandle carrying the callback that matches the outcome. In both paths the task's work runs
 * on this thread, and only the delivery runs on the main looper.
 */
package com.belnevio.android.teltatro.detail.handle;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belnevio.android.teltatro.detail.ActivityRefreshWrapper;
import com.belnevio.android.teltatro.detail.task.Task;
import com.belnevio.android.teltatro.detail.task.TaskConst;
import com.belnevio.android.teltatro.net.ServerSideThrowException;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class RequestThread extends Thread {
	private boolean handlerType;
	
	/**
	 * volatile so that a setStopState call from another thread is seen by the loop; the current
	 * pass still finishes.
	 */
	private volatile boolean isRun=true;
	
	@Override
	public void run () {
		super.run ();
		Looper.prepare ();
		try {
			while (isRun) {
				List<Task<?>> allTasks = Task.allTasks ();			
				 synchronized (allTasks) {
					
					if (allTasks.size() > 0) {
						
						Task<?> tk = allTasks.get (0);
						if (tk.getHandleType ().toString ().equals ("refreshToActivity")) {
							doTask (tk);
						} else if (tk.getHandleType ().toString ().equals ("refreshToHandleObj")) {
							doTaskAndRefreshToHandleObj (tk);
						}
						
					}					
					Thread.sleep (500);
				}				
			}
		} catch (InterruptedException e) {
			e.printStackTrace ();
		}
	}

	public void doTask (Task<?> ts) {
		MainHandler mh = new MainHandler (Looper.getMainLooper (), ts.getContext (), ts.getType (), ts.getRefreshType ());
		Message message = mh.obtainMessage ();

		message.obj = ts.taskToDo ();
		
		// Stored in a static so that MainHandler can read it on the main thread; it holds
		// whichever id was set last when the message is handled.
		TaskConst.taskId = ts.getTaskId ();

		try {
			JSONObject object = new JSONObject ((String) message.obj);
			int mErrorCode = object.getInt ("Code");
			// Code 0 sends the parsed data as what 0, a nonzero Code sends a
			// ServerSideThrowException as -99, and a non-JSON response or a parse exception sends
			// the exception as -98.
			if (mErrorCode != 0) {
				String mErrorDesc = object.getString ("ErrorDesc");
				mh.sendMessage (mh.obtainMessage (-99, new ServerSideThrowException (mErrorCode, mErrorDesc)));

			} else {

				mh.sendMessage (mh.obtainMessage (0, ts.parseData ()));
			}
		} catch (Exception e) {
			mh.sendMessage (mh.obtainMessage (-98, e));
		} 
	}
	
	public void doTaskAndRefreshToHandleObj (Task<?> ts) {

		MainHandler mh = new MainHandler (Looper.getMainLooper (), ts.getContext (),handlerType, ts.getRefreshType ());
		Message message = mh.obtainMessage ();
		message.obj = ts.taskToDo ();
		try {
			JSONObject object = new JSONObject ((String) message.obj);
			int mErrorCode = object.getInt ("Code");
			if (mErrorCode != 0) {
				String mErrorDesc = object.getString ("ErrorDesc");
				message.obj = new ServerSideThrowException (mErrorCode, mErrorDesc);
				RefreshToHandleObj (ts, message, ts.getServerSideFailedRefresh ());

			} else {
				message.obj = ts.parseData ();
				RefreshToHandleObj (ts, message, ts.getSuccessRefresh ());

			}

		} catch (Exception e) {
			// If the envelope or parseData throws, obj still holds the raw response from taskToDo.
			RefreshToHandleObj (ts, message, ts.getParseFailedRefresh ());
		}
	}
	
	private void RefreshToHandleObj (Task<?> ts, Message message, RefreshType refresh) {
		RefreshHandle tr = new RefreshHandle (Looper.getMainLooper (), refresh);
		tr.setParam (message.obj);
		tr.setTaskId (ts.getTaskId ());
		tr.setContext (ts.getContext ());
		tr.sendMessage (message);
	}
	
	
	public void setStopState(){
		this.isRun=false;
	}

	static class MainHandler extends Handler {
		private WeakReference<Context> cReference;
		private WeakReference<RefreshType> cRefreshType;
		/**
		 * When null is passed this stays true, so the handler keeps a weak Context for
		 * ActivityRefreshWrapper delivery; false keeps a weak RefreshType instead.
		 */
		private Boolean type=true;

		public MainHandler (Looper mLooper, Context activity,Boolean handlerType, RefreshType refreshtype ) {
			super (mLooper);
			if(handlerType!=null){
				this.type=handlerType;
			}

			if (type) {
				cReference = new WeakReference<Context> (activity);
			} else {
				cRefreshType = new WeakReference<RefreshType> (refreshtype);
			}
		}

		@Override
		public void handleMessage (Message msg) {
			super.handleMessage (msg);
			// If the referent was collected or is not the expected type, the message is dropped.
			if (type) {
				Context context = cReference.get ();
				if (context instanceof ActivityRefreshWrapper) {
					switch (msg.what) {
						case 0:
							((ActivityRefreshWrapper) context).onSuccess (TaskConst.taskId, msg.obj);
							break;
						case -99:
							((ActivityRefreshWrapper) context).onServerSideFailed (TaskConst.taskId, (Throwable) msg.obj);
							break;
						case -98:
							((ActivityRefreshWrapper) context).onParseFailed (TaskConst.taskId, (Throwable) msg.obj);
							break;
	
					}
				}
			} else {
				RefreshType refreshType = cRefreshType.get ();
				if (refreshType instanceof RefreshType) {
					refreshType.refresh (TaskConst.taskId, msg.obj);
				}
			}
		}
	}
}
