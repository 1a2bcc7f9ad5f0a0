package com.belnevio.android.pandaspace.plugin.framework;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;
import android.view.ContextThemeWrapper;

import java.lang.reflect.Method;

/**
 * 插件Context：以宿主Activity为base，资源和Assets取自插件Apk，类由插件ClassLoader加载。
 * LayoutInflater服务(ContextThemeWrapper)绑定到本Context，因此插件布局按插件资源和插件类解析。
 */
public class PluginContext extends ContextThemeWrapper {

	private static final String TAG = "PluginContext";

	private final ClassLoader mClassLoader;
	private final int mThemeResId;
	private AssetManager mAssetManager;
	private Resources mResources;
	private Resources.Theme mTheme;

	/**
	 * @param base       宿主Activity
	 * @param themeResId 插件主题，0为系统默认主题
	 * @param apkPath    插件apk的全路径名
	 * @param classLoader 插件ClassLoader
	 */
	public PluginContext(Context base, int themeResId, String apkPath, ClassLoader classLoader) {
		super(base, themeResId);
		mThemeResId = themeResId;
		mClassLoader = classLoader;
		loadResources(base, apkPath);
	}

	/**
	 * Builds an AssetManager over the plugin APK. If the APK cannot be added, the host's
	 * resources are used, so the plugin still runs with host resources.
	 */
	private void loadResources(Context base, String apkPath) {
		try {
			AssetManager assetManager = AssetManager.class.newInstance();
			Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
			Object cookie = addAssetPath.invoke(assetManager, apkPath);
			// addAssetPath returns 0 when the path is not a readable APK.
			if (cookie instanceof Integer && ((Integer) cookie).intValue() != 0) {
				Resources host = base.getResources();
				mAssetManager = assetManager;
				mResources = new Resources(assetManager, host.getDisplayMetrics(), host.getConfiguration());
				return;
			}
			Log.w(TAG, "cannot add asset path " + apkPath);
		} catch (Exception e) {
			Log.w(TAG, "plugin resources not loaded: " + e);
		}
		mAssetManager = base.getAssets();
		mResources = base.getResources();
	}

	@Override
	public Resources getResources() {
		return mResources;
	}

	@Override
	public AssetManager getAssets() {
		return mAssetManager;
	}

	@Override
	public ClassLoader getClassLoader() {
		return mClassLoader != null ? mClassLoader : super.getClassLoader();
	}

	/**
	 * The theme is built on the plugin's resources, not copied from the host's theme, whose
	 * attributes refer to the host's AssetManager.
	 */
	@Override
	public Resources.Theme getTheme() {
		if (mTheme == null) {
			mTheme = mResources.newTheme();
			mTheme.applyStyle(mThemeResId != 0 ? mThemeResId : android.R.style.Theme_DeviceDefault_Light, true);
		}
		return mTheme;
	}
}
