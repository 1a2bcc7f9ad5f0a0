package com.belnevio.android.teltatro.util.ui;

import android.content.Context;
import android.content.res.Resources;

/**
 * 屏幕尺寸与单位换算工具
 *
 */
public class ScreenUtil {

    /**
     * dp转为像素(四舍五入)，按系统屏幕密度
     */
    public static int dip2px(float dpValue) {
        return toPx(Resources.getSystem(), dpValue);
    }

    /**
     * dp转为像素(四舍五入)，按context的屏幕密度
     */
    public static int dip2px(Context context, float dpValue) {
        return toPx(context.getResources(), dpValue);
    }

    /**
     * 屏幕宽度的百分之percent，单位像素
     */
    public static int percentx2px(int percent) {
        return Resources.getSystem().getDisplayMetrics().widthPixels * percent / 100;
    }

    /**
     * 屏幕高度，单位像素
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    private static int toPx(Resources res, float dpValue) {
        return (int) (dpValue * res.getDisplayMetrics().density + 0.5f);
    }
}
