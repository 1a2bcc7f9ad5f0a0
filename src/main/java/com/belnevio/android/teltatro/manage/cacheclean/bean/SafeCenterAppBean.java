package com.belnevio.android.teltatro.manage.cacheclean.bean;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * 一个有开机自启接收器的应用：图标、名称、包名、自启接收器组件、是否允许自启、
 * 服务器给出的禁用比例，以及用户是否改过自启状态
 */
public class SafeCenterAppBean {
    private Drawable appIcon;
    private String name;
    private String packageName;
    private List<ComponentName> componentNames;
    private boolean bootStart;
    private float disableRatio;
    private boolean changed;

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public List<ComponentName> getComponentNames() {
        return componentNames;
    }

    public void setComponentNames(List<ComponentName> componentNames) {
        this.componentNames = componentNames;
    }

    /** 是否允许开机自启 */
    public boolean isBootStart() {
        return bootStart;
    }

    /** 同{@link #isBootStart()} */
    public boolean getBootStart() {
        return bootStart;
    }

    public void setBootStart(boolean bootStart) {
        this.bootStart = bootStart;
    }

    public float getDisableRatio() {
        return disableRatio;
    }

    public void setDisableRatio(float disableRatio) {
        this.disableRatio = disableRatio;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
