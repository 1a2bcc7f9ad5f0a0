/*
 * Static package-info lookup by archive path and flags; it returns null for any input.
 */
package com.belnevio.android.pandaspace.plugin.framework;

import android.content.pm.PackageInfo;

/**
 * 插件PkgInfo
 *
 */
public class PluginPackageManager {
	public static PackageInfo getPackageInfo(String strPkgArchivePath,
			int flags) {
		return null;
	}
}
