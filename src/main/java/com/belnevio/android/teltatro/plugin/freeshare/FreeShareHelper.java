package com.belnevio.android.teltatro.plugin.freeshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belnevio.android.teltatro.R;

/**
 * 分享插件调用宿主功能的入口(PluginActivity.callHostMethod key 300000)。
 * args[0]为方法号，其后为参数：
 * 1 分享文字：args[1] Context, args[2] 标题, args[3] 内容；打开系统分享选择框，返回null
 * 其他方法号返回null
 */
public class FreeShareHelper {

	public Object callMethod(int method, Object... args) {
		Object result = null;
		switch (method) {
		case 1:
			shareText((Context) args[1], (String) args[2], (String) args[3]);
			break;
		default:
			break;
		}
		return result;
	}

	private void shareText(Context ctx, String subject, String text) {
		Intent it = new Intent(Intent.ACTION_SEND);
		it.setType("text/plain");
		it.putExtra(Intent.EXTRA_SUBJECT, subject);
		it.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(it, ctx.getString(R.string.share_choose_title));
		// A context that is not an Activity needs a new task to start the chooser.
		if (!(ctx instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(chooser);
	}
}
