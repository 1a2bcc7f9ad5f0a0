package com.belnevio.android.teltatro.download;

import android.text.TextUtils;

import com.belnevio.android.teltatro.business.ActAndParamConfigBusiness;
import com.belnevio.android.teltatro.util.log.LogUtil;

/**
 * 下载安装包的黑名单检查。The list is client config parameter 16: package names separated by
 * commas, for example "com.a.b,com.c.d".
 */
public class BlackList {

    /**
     * 下载完成的安装包是否在黑名单中。A listed package is logged with its file path.
     */
    public static boolean checkBlackList(String packageName, String path) {
        String value = ActAndParamConfigBusiness.getParamValue(16, "");
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(packageName)) {
            return false;
        }
        for (String item : value.split(",")) {
            if (packageName.equals(item.trim())) {
                LogUtil.w("BlackList", "black listed package downloaded: " + packageName + " " + path);
                return true;
            }
        }
        return false;
    }
}
