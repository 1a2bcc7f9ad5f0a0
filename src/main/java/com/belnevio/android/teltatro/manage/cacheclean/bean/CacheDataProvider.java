package com.belnevio.android.teltatro.manage.cacheclean.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 垃圾扫描结果，由扫描界面交给清理列表界面：系统垃圾、应用缓存、卸载残留。
 * 各列表不为null
 */
public class CacheDataProvider {

    private static List<CacheBean> listSystem = new ArrayList<CacheBean>();

    private static List<CacheBean> listApp = new ArrayList<CacheBean>();

    private static List<CacheBean> listResidue = new ArrayList<CacheBean>();

    public static List<CacheBean> getListSystem() {
        return listSystem;
    }

    public static void setListSystem(List<CacheBean> list) {
        listSystem = list == null ? new ArrayList<CacheBean>() : list;
    }

    public static List<CacheBean> getListApp() {
        return listApp;
    }

    public static void setListApp(List<CacheBean> list) {
        listApp = list == null ? new ArrayList<CacheBean>() : list;
    }

    public static List<CacheBean> getListResidue() {
        return listResidue;
    }

    public static void setListResidue(List<CacheBean> list) {
        listResidue = list == null ? new ArrayList<CacheBean>() : list;
    }

    /**
     * 释放扫描结果，各列表置为新的空列表
     */
    public static void clear() {
        listSystem = new ArrayList<CacheBean>();
        listApp = new ArrayList<CacheBean>();
        listResidue = new ArrayList<CacheBean>();
    }
}
