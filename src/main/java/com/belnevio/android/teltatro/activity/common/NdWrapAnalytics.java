package com.belnevio.android.teltatro.activity.common;

import android.content.Context;

import com.nd.analytics.NdAnalytics;

/**
 * 统计封装：每个用户操作以事件id（可带一个标签）报给统计服务。
 * Reporting is on until setEnable(false) turns it off.
 */
public class NdWrapAnalytics {

	private static boolean mEnable = true;

	/**
	 * 开启或者禁止统计
	 * 
	 * @param enable
	 */
	public static void setEnable(boolean enable) {
		mEnable = enable;
	}

	/**
	 * 统计一个事件
	 * 
	 * @param ctx
	 * @param eventId 事件id
	 */
	public static void onEvent(Context ctx, int eventId) {
		onEvent(ctx, eventId, null);
	}

	/**
	 * 统计一个事件，带标签（如页码、位置）
	 * 
	 * @param ctx
	 * @param eventId 事件id
	 * @param label 标签，可为null
	 */
	public static void onEvent(Context ctx, int eventId, String label) {
		if (mEnable) {
			NdAnalytics.onEvent(ctx, eventId, label);
		}
	}
}
