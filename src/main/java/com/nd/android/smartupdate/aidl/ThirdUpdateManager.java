/*
 * Runs app download tasks one at a time on a single background thread and relays their state
 * changes through a Handler bound to the thread that called init. add records each task in two
 * queues: a control queue holding one entry per package name, which pop later hands back, and a
 * download queue that stops a second task for the same key from starting until removeTask drops
 * it. init must come before add, because add attaches the observer that init creates.
 */
package com.nd.android.smartupdate.aidl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.bean.TaskInfo;
import com.belnevio.pandaspace.download.bean.TaskState;
import com.belnevio.pandaspace.download.flow.Event;
import com.belnevio.pandaspace.download.flow.TaskHelper;
import com.belnevio.pandaspace.download.mgr.ITaskStateObserver;
import com.belnevio.pandaspace.download.task.AppTask;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 第三方更新 
 */
public class ThirdUpdateManager {
	
	private ExecutorService mExcutor = Executors.newSingleThreadExecutor();
	private Queue<AppTaskInfo> mDownloadQueue = new LinkedList<AppTaskInfo>();
	private Queue<AppTaskInfo> mControlQueue = new LinkedList<AppTaskInfo>();
	
	private MyUpdateTaskStateObserver observer;
	
	
	/**
	 * Observer attached to each task's state; update is called from the download side, and
	 * onChanged is delivered later on the Handler's thread.
	 */
	public static class MyUpdateTaskStateObserver implements ITaskStateObserver{

		public MyUpdateTaskStateObserver(Event.IDownTaskStateChanged ob) {
			downloadStateChanged = ob;
		}
		
		Event.IDownTaskStateChanged downloadStateChanged; 
		/**
		 * A Handler built with no Looper argument binds to the Looper of the thread that
		 * constructs the observer.
		 */
		Handler threadHander = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if(downloadStateChanged != null) {
						if(msg != null && msg.obj != null) {
							Event.DataBundle bundle = (Event.DataBundle)msg.obj;
							downloadStateChanged.onChanged(bundle.getInfo(), bundle.getState());
						}
					}
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		
		@Override
		public void update(TaskInfo info, TaskState state) {
			try {
				if(info != null && state != null) {
					Event.DataBundle bundle = new Event.DataBundle();
					bundle.setInfo(info);
					// The state is copied so that later changes made by the running task do not
					// alter what the Handler delivers.
					bundle.setState(state.copy());
					threadHander.obtainMessage(0, bundle).sendToTarget();
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		
	}
	
	public void init(Context context, Event.IDownTaskStateChanged ob) {
		try {
			TaskHelper.initTaskEnviroment(context, SystemConst.BASE_DIR);
			observer = new MyUpdateTaskStateObserver(ob);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * add task info
	 */
	public synchronized void add(final AppTaskInfo info) {
		try {
			boolean isExst = false;
			// Entries with a null package name never match, so each such add appends another
			// control entry.
			for (AppTaskInfo taskInfo : mControlQueue) {
				if(info.getPackageName() != null && info.getPackageName().equals(taskInfo.getPackageName())) {
					isExst = true;
					break;
				}
			}
			if(!isExst) {
				mControlQueue.add(info);
			}
			
			// Example: adding the same info twice keeps one control entry, and the second call
			// returns here without starting a second task.
			for (final AppTaskInfo appTaskInfo : mDownloadQueue) {
				if(appTaskInfo.key().equals(info.key())) {
					//already add download task
					return;
				}
			}
			AppTask task = new AppTask(info);
			task.getState().setObserver(observer);
			mDownloadQueue.add(info);
			mExcutor.execute(task);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public synchronized AppTaskInfo pop(String packageName) {
		try {
			// A null packageName throws inside the try; the exception is caught and the method
			// returns null.
			for (AppTaskInfo taskInfo : mControlQueue) {
				if(packageName.equals(taskInfo.getPackageName())) {
					mControlQueue.remove(taskInfo);
					return taskInfo;
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return null;
	}
	
	public synchronized void removeTask(TaskInfo info) {
		try {
			 // Stops at the first entry whose key equals info's key; the break right after the
			 // remove keeps the for-each loop from going on over the changed list.
			 for (AppTaskInfo appTaskInfo : mDownloadQueue) {
				 if(appTaskInfo.key().equals(info.key())) {
					mDownloadQueue.remove(info);
					break;
				 }
			 }
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

}
