/*
 * Plain holder for one APK found in the recycle folder: display name, package name, formatted
 * size, icon, APK path and optional odex path, filled by setters and read by the adapter and
 * business code.
 */
package com.belnevio.android.teltatro.manage.preuninstall.recycle;

import android.graphics.drawable.Drawable;

public class PreUninstallRecycleBean {
	/**
	 * 软件名称
	 */
	private String mSoftName;
	/**
	 * 安装包名
	 */
	private String mPackageName;
	/**
	 * 软件大小
	 */
	private String mPackageSize;
	/**
	 * 软件包路径
	 */
	private String mApkPath;
	/**
	 * 软件Odex软件路径
	 */
	private String mOdexPath;
	/**
	 * 软件图标
	 */
	private Drawable mIcon;
	/**
	 * 是否为系统应用
	 */
	private boolean mIsSystem = true;
	
	
	public void setPackageName(String pkgName) {
		mPackageName = pkgName;
	}
	
	public void setPackageSize(String pkgSize) {
		mPackageSize = pkgSize;
	}
	
	public String getPackageSize() {
		return mPackageSize;
	}
	
	public void setSoftName(String softName) {
		mSoftName = softName;
	}
	
	public String getSoftName() {
		return mSoftName;
	}
	
	public void setIcon(Drawable icon) {
		mIcon = icon;
	}
	
	public Drawable getIcon() {
		return mIcon;
	}
	
	public void setApkPath(String apkPath) {
		mApkPath = apkPath;
	}
	
	public String getApkPath() {
		return mApkPath;
	}
	
	/**
	 * Stays null when no odex file sits beside the APK; the delete and install code checks for
	 * null before touching it.
	 */
	public void setOdexPath(String odexPath) {
		mOdexPath = odexPath;
	}
	
	public String getOdexPath() {
		return mOdexPath;
	}
}
