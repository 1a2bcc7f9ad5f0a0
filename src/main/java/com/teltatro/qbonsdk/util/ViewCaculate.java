/*
 * Returns both inputs unchanged, except that the float padding is truncated to an int.
 */
package com.teltatro.qbonsdk.util;

public class ViewCaculate{

	/**將padding轉為整數像素值*/
	public static int getPadding(float paddingDp) {

		return (int) paddingDp;
	}

	/**回傳字體大小（目前不做縮放）*/
	public static int getTextSize(int printValue) {

		return (printValue * 1);
	}
}
