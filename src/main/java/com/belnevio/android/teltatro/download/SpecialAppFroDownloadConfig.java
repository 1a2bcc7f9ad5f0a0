/*
 * Gives fixed IDs to two package names, and otherwise returns the caller's own ID.
 */
package com.belnevio.android.teltatro.download;

import java.util.HashMap;
import java.util.Map;

/**
 * 特殊资源下载配置
 */
public class SpecialAppFroDownloadConfig {

    private static Map<String, Integer> specialMap = new HashMap<String, Integer>();
    
    static {
        specialMap.put("com.teltatro.friday.app.connect", 998);
        specialMap.put("com.belnevio.android.teltatro", 999);
    }

    /**
     * 返回特殊资源ID，未配置时返回传入的默认值
     */
    public static Integer get(String packageName, int appId){
        if(specialMap.containsKey(packageName)) return specialMap.get(packageName);
        // For example, get("other.pkg", 42) returns 42.
        return Integer.valueOf(appId);
    }
}
