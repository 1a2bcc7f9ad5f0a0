/*
 * Maps a numeric resource type code to a display name. Code 1 gives a fixed literal, and codes 2
 * to 5 and 26 are looked up as Android string resources through the given context.
 */
package com.belnevio.android.teltatro.data;

import android.content.Context;

/**
 * 资源类型类
 * 
 */
public class ResourceType {
    /**
     * 根据数字类型获取资源类型
     * 
     * @param resId 资源类型
     * @param context Context
     * @return 资源类型名称
     */
    public static final String getTypeName(final int resId, final Context context) {
        // Codes without a case, such as 0 or 6, fall through to default and return this initial
        // value.
        String resName = "";
        switch (resId) {
        case 1:
            resName = "APP";
            break;
        case 2:
            // The context is only dereferenced for codes 2 to 5 and 26, so code 1 or an unmatched
            // code works even with a null context.
            resName = context.getString(2131297197);
            break;
        case 3:
            resName = context.getString(2131297195);
            break;
        case 4:
            resName = context.getString(2131297194);
            break;
        case 5:
            resName = context.getString(2131297196);
            break;
        case 26:
            resName = context.getString(2131297869);
            break;
        default:
            break;
        }
        return resName;
    }
}
