package com.belnevio.android.teltatro.plugin.onearmbandit;

import com.belnevio.android.teltatro.sessionmanage.SessionBusiness;

/**
 * 老虎机插件调用宿主功能的入口(PluginActivity.callHostMethod key 100000)。
 * args[0]为方法号：
 * 1 是否已登录，返回Boolean
 * 2 打开登录界面，返回null
 * 3 当前用户id，未登录为null
 * 其他方法号返回null
 */
public class OneArmBanditHelper {

	public Object callMethod(int method, Object... args) {
		Object result = null;
		switch (method) {
		case 1:
			result = Boolean.valueOf(SessionBusiness.getInstance().isLogined());
			break;
		case 2:
			SessionBusiness.getInstance().login(null);
			break;
		case 3:
			result = SessionBusiness.getInstance().getUserId();
			break;
		default:
			break;
		}
		return result;
	}
}
