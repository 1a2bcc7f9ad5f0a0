/*
 * Per-key registry of task state observers, with dispatch to them. Observers are held through weak
 * references in queues stored by integer key, so a registration vanishes once its observer is
 * otherwise unreachable; notifyChanged prunes such entries. Delivery is direct when notifyChanged
 * runs on the main thread and goes through a Handler otherwise. get returns a lazily created
 * shared instance, though the public constructor lets others be built.
 */
package com.belnevio.pandaspace.download.flow;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.belnevio.pandaspace.download.bean.TaskInfo;
import com.belnevio.pandaspace.download.bean.TaskState;
import com.belnevio.pandaspace.download.util.DebugConfig;
import com.belnevio.pandaspace.download.util.DebugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

public class Event {
	protected static String tag = Event.class.getSimpleName();
	/**
	 * Maps each key to a queue of weak observer references; a key's queue is created on its first
	 * addObserver and is never removed.
	 */
	SparseArray<LinkedBlockingQueue<WeakReference<IDownTaskStateChanged>>> mObserverArray;
	static Event mInstance = null;
	
	public Event() {
		mObserverArray = new SparseArray<LinkedBlockingQueue<WeakReference<IDownTaskStateChanged>>>();
	}
	
	public static synchronized Event get() {
		if(mInstance == null) {
			mInstance = new Event();
		}
		return mInstance;
	}
	
	/**
	 * Removes the first entry equal to observer.
	 * Cleared entries met before it are removed as well.
	 */
	public synchronized void remove(int key,IDownTaskStateChanged observer) {
		LinkedBlockingQueue<WeakReference<IDownTaskStateChanged>> ObserverList = mObserverArray
				.get(key);
		if (ObserverList != null) {
			// The queue's iterator is weakly consistent, so removing through the queue during the
			// walk does not throw. If observer is absent, the walk removes every cleared reference
			// for the key.
			Iterator<WeakReference<IDownTaskStateChanged>> it = ObserverList.iterator();
			while(it.hasNext()) {
				WeakReference<IDownTaskStateChanged> ObserverWkRef =  it.next();
				IDownTaskStateChanged temp = ObserverWkRef.get();
				// 移除已被回收的引用；遇到目标观察者时移除并结束
				if(temp == null || temp.equals(observer)) {
					ObserverList.remove(ObserverWkRef);
					if(temp != null) return;
				}
			}
		}
	}
	
	
	public synchronized void addObserver(int key,IDownTaskStateChanged observer) {
		WeakReference<IDownTaskStateChanged> ObserverRef = new WeakReference<IDownTaskStateChanged>(observer);
		if (DebugConfig.debug_event_notify) {
			DebugLog.trace(tag, "add Observer:" + ObserverRef.toString());
			DebugLog.trace(tag, "add Observer:" + observer.toString());
		}
		LinkedBlockingQueue<WeakReference<IDownTaskStateChanged>> ObserverList = mObserverArray
				.get(key);
		// Duplicates are found by equals against live referents only, so an observer whose earlier
		// reference was cleared can be added again.
		if (ObserverList != null) {
			boolean canadd = true;
			Iterator<WeakReference<IDownTaskStateChanged>> it = ObserverList.iterator();
			while(it.hasNext()) {
				WeakReference<IDownTaskStateChanged> ObserverWkref =  it.next();
				IDownTaskStateChanged temp = ObserverWkref.get();
			
			if(temp != null && temp.equals(observer)) {
				canadd = false;
				}
			}
			if (canadd)
				ObserverList.add(ObserverRef);
			else if (DebugConfig.debug_event_notify) {
				DebugLog.trace(tag, "observer has existed");
			}
		} else {
			ObserverList = new LinkedBlockingQueue<WeakReference<IDownTaskStateChanged>>();
			if (DebugConfig.debug_event_notify) {
				DebugLog.trace(tag, "new List Observer:" + ObserverList.toString());
			}
			mObserverArray.append(key, ObserverList);
			ObserverList.add(ObserverRef);
		}

	}

	/**
	 * The method as a whole takes no lock; only the queue lookup is synchronized, and iteration
	 * relies on the concurrent queue. Cleared references are collected during the walk and removed
	 * after it.
	 */
	public void notifyChanged(int key,TaskInfo info, TaskState state) {
		LinkedBlockingQueue<WeakReference<IDownTaskStateChanged>> ObserverList = observerList(key);
		if (ObserverList != null) {
			ArrayList<WeakReference<IDownTaskStateChanged>> list = new ArrayList<WeakReference<IDownTaskStateChanged>>();
			Iterator<WeakReference<IDownTaskStateChanged>> it = ObserverList.iterator();
			while (it.hasNext()) {
				WeakReference<IDownTaskStateChanged> ObserverRef =  it.next();
				IDownTaskStateChanged observer = ObserverRef.get();
				if (observer == null) {
					// 如果这个观察者在缓存中已经找不到，那么就应该从列表中移除
					if (DebugConfig.debug_event_notify) {
						DebugLog.trace(tag, "observer is Null:" + ObserverRef.toString());
					}
					list.add(ObserverRef);
				} else {
					if (DebugConfig.debug_event_notify) {
						DebugLog.trace(tag, "observer is :" + observer.toString());
					}
					theadNotifyChanged(observer,info,state);
				}
					
			}
			ObserverList.removeAll(list);
		}
	}

	private synchronized LinkedBlockingQueue<WeakReference<IDownTaskStateChanged>> observerList(int key) {
		return mObserverArray.get(key);
	}

	/**
	 * Built with the no-argument constructor, so it delivers on the looper of the thread that
	 * constructs Event. Off-main-thread notifications reach the main thread only if that thread
	 * was the main thread.
	 */
	Handler threadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DataBundle data = (DataBundle) msg.obj;
			if(data!=null) {
			data.getObserver().onChanged(data.getInfo(),data.getState());
			}
		}
	};

	private void theadNotifyChanged(IDownTaskStateChanged observer,
			TaskInfo info,
			TaskState state) {
		Looper mainLpr = Looper.getMainLooper();
		// A caller on the main thread gets a synchronous call. Otherwise observer, info and state
		// are packed into a DataBundle and posted, so delivery is asynchronous and in the order
		// sent.
		if (!mainLpr.equals(Looper.myLooper())) {
			DataBundle data = new DataBundle();
			data.setObserver(observer);
			data.setInfo(info);
			data.setState(state);
			threadHandler
					.sendMessage(threadHandler.obtainMessage(0, data));
		} else {
			observer.onChanged(info, state);
		}
	}

	/**
	 * Carries one pending notification from another thread to threadHandler.
	 */
	public static class DataBundle {
		TaskInfo Info;
		TaskState State;

		IDownTaskStateChanged observer;

		public IDownTaskStateChanged getObserver() {
			return observer;
		}

		public void setObserver(IDownTaskStateChanged observer) {
			this.observer = observer;
		}

		public TaskInfo getInfo() {
			return Info;
		}

		public TaskState getState() {
			return State;
		}

		public void setInfo(TaskInfo info) {
			Info = info;
		}

		public void setState(TaskState state) {
			State = state;
		}
	}

	/**
	 * 所有任务状态
	 *
	 */
	public static class DownloadProgressChanged implements
			IDownTaskStateChanged {
		/**
		 * Registers under keys 1 to 5 at construction. Only weak references are kept, so the
		 * instance must be held elsewhere to go on receiving notifications, and onChanged here
		 * ignores them.
		 */
		public DownloadProgressChanged(){
			Event.get().addObserver(1, this);
			Event.get().addObserver(2, this);
			Event.get().addObserver(3, this);
			Event.get().addObserver(4, this);
			Event.get().addObserver(5, this);
		}
		@Override
		public void onChanged(TaskInfo info, TaskState state) {
		}

	}

	/**
	 * 任务状态接口
	 *
	 */
	public interface IDownTaskStateChanged {
		public void onChanged(TaskInfo info, TaskState state);
	}
}
