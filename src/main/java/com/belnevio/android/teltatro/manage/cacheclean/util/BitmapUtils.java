package com.belnevio.android.teltatro.manage.cacheclean.util;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.belnevio.android.teltatro.util.ui.BitmapUtil;

/**
 * 图片工具
 */
public class BitmapUtils {

	/**
	 * 系统默认的应用图标。Drawn through its Drawable, since on newer systems the icon may be an
	 * adaptive (XML) icon that BitmapFactory cannot decode.
	 */
	public static Bitmap getDefaultAppIcon(Resources resource) {
		return BitmapUtil.drawableToBitmap(resource.getDrawable(
				android.R.drawable.sym_def_app_icon, null));
	}
}
