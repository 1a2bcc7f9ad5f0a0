package com.belnevio.android.pandaspace.plugin.framework;

/**
 * TaskActivityStack中的一项：一个插件Activity实例、它的类和所在插件Apk的路径
 */
public class TaskActivity {

	private IPluginActivity mCurrentActivity;
	private Class<?> mCurrentClass;
	private String mPath;

	public IPluginActivity getCurrentActivity() {
		return mCurrentActivity;
	}

	public void setCurrentActivity(IPluginActivity currentActivity) {
		mCurrentActivity = currentActivity;
	}

	public Class<?> getCurrentClass() {
		return mCurrentClass;
	}

	public void setCurrentClass(Class<?> currentClass) {
		mCurrentClass = currentClass;
	}

	public String getPath() {
		return mPath;
	}

	public void setPath(String path) {
		mPath = path;
	}
}
