/*
 * Places a home-screen launcher shortcut for the calling activity unless a stored boolean flag
 * says one was already placed. modifyShortcut first makes sure a stored integer code is at least
 * 52, then makes the same attempt.
 */
package com.belnevio.android.teltatro.util.business;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcelable;

import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.teltatro.sdk.R;

import java.util.Date;

public class ShortcutUtil {

    /**
     * Raises KEY_LABEL_LAUNCHER_CODE to 52 when it is lower, so 0 becomes 52 while 60 is left
     * alone, then hands off to addShortcut.
     */
    public static void modifyShortcut(Activity ctx) {
        int code = PreferenceUtil.getInteger(ctx, "KEY_LABEL_LAUNCHER_CODE", 0);
        if (code < 52) {
            PreferenceUtil.putInteger(ctx, "KEY_LABEL_LAUNCHER_CODE", 52);
        }
        addShortcut(ctx);
    }

    /**
     * Does nothing for a null activity or when KEY_LABEL_LAUNCHER is true. Otherwise it broadcasts
     * the launcher's INSTALL_SHORTCUT action and then sets the flag, whether or not a launcher
     * acted on the broadcast.
     */
    public static void addShortcut(Activity ctx) {
        if (ctx != null) {
            boolean hasShortcut = PreferenceUtil.getBoolean(ctx, "KEY_LABEL_LAUNCHER");
            if (hasShortcut) {
                LogUtil.d("SoftUtil", "addShortcut");
                // 以前就已经放置过，不用放置了
            } else {
                Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                // 设置icon的标题
                intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, ctx.getString(R.string.app_name));
                // 设置icon是否可以复制,false=不可复制
                intent.putExtra("duplicate", false);
                // intent的action,
                // 是Intent.ACTION_MAIN或CATEGORY_LAUNCHER
                Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
                shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // intent要指定活动将执行的组件
                shortcutIntent.setComponent(new ComponentName(ctx.getPackageName(), ctx.getPackageName() + "." + ctx.getLocalClassName()));
                intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                Parcelable icon = Intent.ShortcutIconResource.fromContext(ctx, R.drawable.ic_launcher);
                // icon是Parcelable类型的对象
                intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
                ctx.sendBroadcast(intent);
                PreferenceUtil.putBoolean(ctx, "KEY_LABEL_LAUNCHER", true);
                LogUtil.d("SoftUtil", "after addShortcut : " + new Date(System.currentTimeMillis()).toLocaleString());
            }
        }
    }
}
