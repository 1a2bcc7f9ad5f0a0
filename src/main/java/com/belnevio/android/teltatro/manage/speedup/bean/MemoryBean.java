/*
 * Plain mutable holder for a running app: its size, class and package names, icon, importance and
 * label.
 */
package com.belnevio.android.teltatro.manage.speedup.bean;

import android.graphics.drawable.Drawable;

// 正在运行bean
public class MemoryBean {

    public long size;
    
    public String className;
    
    public String pkgName;
    
    public Drawable icon;
    
    public int importance;
    
    public String label; // 程序名称
}
