/*
 * Static registry of class loaders keyed by plugin APK path: setInstance replaces any earlier
 * loader for the path, getInstance returns null when none is stored, and isExist reports false for
 * a null or empty path.
 */
package com.belnevio.android.pandaspace.plugin.framework;

import java.util.HashMap;
import java.util.Map;

public class PluginClassloader {
	
	private static Map<String, ClassLoader> classLoaderMap = new HashMap<String, ClassLoader>();
	
	private PluginClassloader(){
		
	}
	
	public static ClassLoader getInstance(String path){
		return classLoaderMap.get(path);
	}
	
	public static void setInstance(ClassLoader classLoader, String ApkFilePath){
		classLoaderMap.put(ApkFilePath, classLoader);
	}
	

	public static boolean isExist(String apkFilePath) {
		if (apkFilePath != null && !"".equals(apkFilePath)) {
			return classLoaderMap.containsKey(apkFilePath);
		}
		return false;
	}

}
