/*
 * Static helpers for the detail screens: one turns an error code into a message and shows it as a
 * toast, and the other draws a five-star rating row.
 */
package com.belnevio.android.teltatro.detail;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnevio.android.teltatro.util.ui.ToastUtil;

/**
 * 详情协助类
 */
public class DetailHelper {
    /**
     * 错误代码显示
     * 
     * @param errorCode
     *            错误代码
     * @param context
     *            Context
     */
    public static String showErrorTip(int errorCode, Context context) {
        String tipContent;
        // Codes -100 and 1001 each have their own message, and every other code gets one shared
        // default; the text is shown and also returned.
        switch (errorCode) {
        case -100:
            tipContent = context.getString(2131297284);
            break;
        case 1001:
            tipContent = context.getString(2131297285);
            break;
        default:
            tipContent = context.getString(2131297107);
            break;
        }
        ToastUtil.showToast(context, tipContent);
        return tipContent;
    }

    /**
     * @param starLinear
     *            容器
     * @param starCount
     *            星级
     * @param context
     *            Context
     */
    public static void composeStarView(LinearLayout starLinear, int starCount,
            Context context) {
        // Old children are removed first, so repeated calls never leave more than five stars.
        starLinear.removeAllViews();
        // Five empty stars are added, then the first starCount are switched to the filled image;
        // for example, 3 gives three filled and two empty, and 0 or less leaves all five empty.
        for (int i = 0; i < 5; i++) {
            ImageView view = new ImageView(context);
            view.setBackgroundResource(2130838364);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            param.gravity = Gravity.LEFT;
            view.setLayoutParams(param);
            starLinear.addView(view);
        }
        for (int i = 0; i < starCount; i++) {
            starLinear.getChildAt(i).setBackgroundResource(
                    2130838365);
        }
    }
}
