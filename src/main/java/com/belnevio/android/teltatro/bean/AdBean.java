/*
 * Holds one ad's description, logo and target links, decoded image, entrance value, and source and
 * media ids, all filled in by callers. equals treats two ads as equal when their target links
 * match and this side already holds an image.
 */
package com.belnevio.android.teltatro.bean;

import android.graphics.Bitmap;

public class AdBean {

    public String desc = null;
    public String logoUrl = null;
    public String targetUrl = null;
    public Bitmap image = null;
    public int entrance = 0;

    public String sourceId = "";
    public String mediaId = "";

    public boolean imageLoaded = false;

    /**
     * 目标地址相同且本对象图片已加载时视为相等
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof AdBean) {
            AdBean other = (AdBean) o;
            // Only this object's image is checked, not the other's, so the result can depend on
            // which side equals is called on; a null targetUrl on the other bean always gives
            // false.
            if (other.targetUrl != null && image != null
                    && other.targetUrl.equals(targetUrl)) {
                result = true;
            }
        }
        return result;
    }
}
