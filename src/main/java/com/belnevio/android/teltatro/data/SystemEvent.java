/*
 * A static event bus keyed by integer event type. Listeners register per type, and fireEvent calls
 * every pre-listener of that type and then every regular listener, all with the same Intent.
 * Listeners are held through SoftReference, so a listener with no other strong reference may be
 * cleared, and its entry is then skipped during dispatch. storeListener and restoreListener move
 * the regular listeners into a holding map and back; pre-listeners stay in place throughout.
 */
package com.belnevio.android.teltatro.data;

import android.content.Intent;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 系统事件
 * 
 */
public class SystemEvent {

	/**
	 * Receives an event only after every PreEventListener for the same type has run.
	 */
	public interface EventListener {
		/**
		 * 事件发送
		 * 
		 * @param type
		 *            事件类型
		 * @param data
		 *            事件数据
		 */
		public void onEvent(int type, Intent data);
	}

	public interface PreEventListener {
		public void onPreEvent(int type, Intent data);
	}

	private static Map<Integer, ArrayList<SoftReference<EventListener>>> mEventMap = new HashMap<Integer, ArrayList<SoftReference<EventListener>>>();

	private static Map<Integer, ArrayList<SoftReference<PreEventListener>>> mPreEventMap = new HashMap<Integer, ArrayList<SoftReference<PreEventListener>>>();

	/**
	 * Holding map that storeListener fills and restoreListener empties.
	 */
	private static Map<Integer, ArrayList<SoftReference<EventListener>>> mTmpEventMap = new HashMap<Integer, ArrayList<SoftReference<EventListener>>>();

	private static Map<Integer, ArrayList<SoftReference<PreEventListener>>> mTmpPreEventMap = new HashMap<Integer, ArrayList<SoftReference<PreEventListener>>>();

	/**
	 * Moves all regular listeners aside; until restoreListener runs, fireEvent reaches only
	 * pre-listeners and listeners added after this call.
	 */
	public static void storeListener() {
		mTmpEventMap.putAll(mEventMap);

		mEventMap.clear();
	}

	/**
	 * putAll replaces entries: a type that gained listeners while stored ends up with only its
	 * stored list, and the newer list is dropped.
	 */
	public static void restoreListener() {
		mEventMap.putAll(mTmpEventMap);

		mTmpEventMap.clear();
	}

	/**
	 * 添加事件监听
	 * 
	 * @param type
	 *            事件类型
	 * @param listener
	 *            监听接口
	 */
	public static void addListener(final int type, final EventListener listener) {
		ArrayList<SoftReference<EventListener>> list = mEventMap.get(type);
		if (list == null) {
			list = new ArrayList<SoftReference<EventListener>>();
		}
		// 同一监听只登记一次
		boolean exists = false;
		for (SoftReference<EventListener> ref : list) {
			// Compares by identity with the live referent; a cleared reference yields null and
			// never matches a non-null listener.
			if (ref.get() == listener) {
				exists = true;
				break;
			}
		}
		SoftReference<EventListener> listenerRef = new SoftReference<EventListener>(
				listener);
		// The list is put into the map only here, so a duplicate add leaves the map as it was.
		if (!exists) {
			list.add(listenerRef);
			mEventMap.put(type, list);
		}
	}

	/**
	 * 移除指定事件监听
	 * 
	 * @param type
	 *            事件类型
	 * @param listener
	 *            监听接口
	 */
	public static void removeListener(final int type,
			final EventListener listener) {
		ArrayList<SoftReference<EventListener>> list = mEventMap.get(type);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				EventListener l = list.get(i).get();// 从软引用取出监听
				if (l == listener) {
					// Stops at the first match. Entries whose referent was cleared are left in the
					// list.
					list.remove(i);
					return;
				}
			}
		}
	}

	/**
	 * 移除所有指定事件监听
	 * 
	 * @param type
	 *            事件类型
	 */
	public static void removeListener(final int type) {
		// Drops the whole list for this type; pre-listeners registered for the type remain.
		mEventMap.remove(type);
	}
	
	/**
	 * 添加事件前置监听
	 * 
	 * @param type
	 *            事件类型
	 * @param listener
	 *            监听接口
	 */
	public static void addPreListener(final int type, final PreEventListener listener) {
		// Unlike addListener, there is no duplicate check here, so adding the same listener twice
		// makes it run twice per event.
		ArrayList<SoftReference<PreEventListener>> list = mPreEventMap.get(type);
		if (list == null) {
			list = new ArrayList<SoftReference<PreEventListener>>();
		}
		SoftReference<PreEventListener> listenerRef = new SoftReference<PreEventListener>(
				listener);
		list.add(listenerRef);
		mPreEventMap.put(type, list);
	}

	public static void fireEvent(final int type, final Intent data) {
		// Pre-listeners run first, in registration order, before any regular listener sees the
		// event.
		ArrayList<SoftReference<PreEventListener>> preList = mPreEventMap.get(type);
		if(preList!=null){
			PreEventListener listener;
			for (int i = 0; i < preList.size(); i++) {
				listener = preList.get(i).get();// 从软引用取出监听
				if (listener != null)listener.onPreEvent(type, data);
			}
		}
		ArrayList<SoftReference<EventListener>> list = mEventMap.get(type);
		if (list != null) {
			EventListener listener;
			// Cleared references are skipped but not removed, so lists shrink only through
			// removeListener.
			for (int i = 0; i < list.size(); i++) {
				listener = list.get(i).get();// 从软引用取出监听
				if (listener != null)
					listener.onEvent(type, data);
			}
		}
	}

	/**
	 * Passes a null Intent, so listeners for events fired this way must accept null data.
	 */
	public static void fireEvent(final int type) {
		fireEvent(type, null);
	}

}
