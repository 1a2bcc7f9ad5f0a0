package com.belnevio.android.teltatro.manage.cacheclean.bean;

import com.belnevio.android.teltatro.util.data.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一项可清理的垃圾：名称、所含的文件路径、总大小和是否选中
 */
public class CacheBean {
    /**
     * 扫描时量得的每个路径的大小(字节)，以路径为键；清理时直接取用
     */
    public static Map<String, Long> sizeMap = new HashMap<String, Long>();

    private String name;
    private List<String> path = new ArrayList<String>();
    private long size;
    private boolean selected;

    public CacheBean() {
    }

    public CacheBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getPath() {
        return path;
    }

    public void setPath(List<String> path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * 加入一个文件：记下其路径和大小(File.length())，并计入总大小
     */
    public void addFile(File file) {
        String filePath = file.getAbsolutePath();
        long fileSize = file.length();
        path.add(filePath);
        sizeMap.put(filePath, fileSize);
        size += fileSize;
    }

    /**
     * 按剩下的路径重算总大小：扫描时量过的取sizeMap，否则从磁盘读
     * @return 新的总大小
     */
    public long resertSize() {
        size = 0;
        for (String p : path) {
            Long s = sizeMap.get(p);
            size += s != null ? s : FileUtil.getSize(new File(p));
        }
        return size;
    }
}
