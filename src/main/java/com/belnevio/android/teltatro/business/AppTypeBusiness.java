package com.belnevio.android.teltatro.business;

import android.view.View;
import android.widget.ImageView;

import com.belnevio.android.teltatro.R;

/**
 * 应用类型角标（服务端 markType）：1官方，2单机，3网游，4主题
 * 
 */
public class AppTypeBusiness {

    /**
     * 列表中的类型角标。An unknown or empty type hides the view, so a recycled row never keeps an
     * earlier badge.
     */
    public static void showType(ImageView view, String appType) {
        int resId = getTypeResource(appType);
        if (resId == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setBackgroundResource(resId);
        }
    }

    /**
     * 详情页图标上的类型角标，规则与列表相同
     */
    public static void showTypeInDetail(ImageView view, String appType) {
        int resId = getTypeResource(appType);
        if (resId == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setImageResource(resId);
        }
    }

    /**
     * 是否官方应用
     */
    public static boolean isOfficalType(String appType) {
        return "1".equals(appType);
    }

    /**
     * Returns 0 for a null, empty or unknown type.
     */
    private static int getTypeResource(String appType) {
        if (appType == null) {
            return 0;
        }
        switch (appType.trim()) {
            case "1":
                return R.drawable.app_type_official;
            case "2":
                return R.drawable.app_type_single;
            case "3":
                return R.drawable.app_type_online;
            case "4":
                return R.drawable.app_type_theme;
            default:
                return 0;
        }
    }
}
