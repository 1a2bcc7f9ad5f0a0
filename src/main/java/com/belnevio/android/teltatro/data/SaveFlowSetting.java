/*
 * Caches two flags in static fields: the user's save-flow preference and whether Wi-Fi is enabled.
 * Both stay false until initSetting loads them. needSaveFlow combines the two flags, and
 * setWiFiAvaiable updates the Wi-Fi flag without asking the system again. relpaceDefault swaps
 * certain drawable IDs for substitutes.
 */
package com.belnevio.android.teltatro.data;

import android.content.Context;

import com.belnevio.android.teltatro.util.content.TelephoneUtil;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;

/**
 * 流量设置类
 * 
 */
public class SaveFlowSetting {

	/**
	 * 省流量模式是否开启
	 */
	private static boolean saveFlowMode = false;
	/**
	 * 是否是WiFi网络可行
	 */
	private static boolean wiFiAvaiable = false;

	/**
	 * 初始化节省流量设置
	 * 
	 * @param context
	 *            Context
	 */
	public static void initSetting(Context context) {
		// The preference is read only here, so later changes to it are not seen until initSetting
		// runs again.
		saveFlowMode = PreferenceUtil.getBoolean(context,
				"SAVE_FLOW_MODE",
				PreferenceUtil.DEFAULT_SAVE_FLOW_MODE);
		// The Wi-Fi state is sampled once here; later changes reach this class only through
		// setWiFiAvaiable or another initSetting call.
		wiFiAvaiable = TelephoneUtil.isWifiEnable(context);
	}

	/**
	 * WiFi网络是否可用
	 * 
	 * @return 布尔值
	 */
	public static boolean isWiFiAvaiable() {
		return wiFiAvaiable;
	}

	/**
	 * 是否需要节省流量
	 * 
	 * @return 布尔值
	 */
	public static boolean needSaveFlow() {
		// 非wifi网络且开启省流量模式
		return !wiFiAvaiable && saveFlowMode;
	}

	/**
	 * 根据图片id替换默认显示的图片
	 * 
	 * @param drawableID
	 *            图片id
	 * @return 图片id
	 */
	public static int relpaceDefault(int drawableID) {
		// Eight specific IDs map onto three substitute IDs. Any other ID, including 0, is returned
		// unchanged.
		if (drawableID == 2130838036) {
			drawableID = 2130838038;
		} else if (drawableID == 2130838555) {
			drawableID = 2130838038;
		} else if (drawableID == 2130838037) {
			drawableID = 2130838040;
		} else if (drawableID == 2130838083) {
			drawableID = 2130838039;
		} else if (drawableID == 2130838464) {
			drawableID = 2130838039;
		} else if (drawableID == 2130838517) {
			drawableID = 2130838039;
		} else if (drawableID == 2130838513) {
			drawableID = 2130838039;
		} else if (drawableID == 2130838347) {
			drawableID = 2130838039;
		}
		return drawableID;
	}

	/**
	 * 设置WiFi网络是否可用
	 * 
	 * @param isWiFiAvaiable
	 *            布尔值
	 */
	public static void setWiFiAvaiable(boolean isWiFiAvaiable) {
		// Overwrites the value set by initSetting; needSaveFlow uses whichever value was set last.
		SaveFlowSetting.wiFiAvaiable = isWiFiAvaiable;
	}
}
