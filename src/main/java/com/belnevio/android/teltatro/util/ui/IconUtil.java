/*
 * Loads the launcher icon of an APK file that is not installed. getAppIcon picks a method by API
 * level: below Froyo it asks PackageManager for the icon of the archive info, from Lollipop on it
 * uses getApkIcon, and in between it uses getAppIcon2_2, which opens the APK's resources itself.
 * Exceptions inside getAppIcon are printed and give a null result.
 */
package com.belnevio.android.teltatro.util.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.provider.ArchiveInfoProvider;
import com.belnevio.android.teltatro.util.content.TelephoneUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class IconUtil {

    public static Drawable getAppIcon2_2(Context context, String filePath) {
        // The bundled apk_icon is the fallback returned when parsing fails or the package declares
        // no icon.
        Drawable d = context.getResources().getDrawable(R.drawable.apk_icon);
        try {
            PackageParser pkgParser = new PackageParser();
            File sourceFile = new File(filePath);
            DisplayMetrics metrics = new DisplayMetrics();
            metrics.setToDefaults();
            PackageParser.Package retPackage = pkgParser.parsePackage(sourceFile, 0);
            if (retPackage != null) {
                ApplicationInfo info = retPackage.applicationInfo;
                Resources pRes = context.getResources();
                // The AssetManager is built by reflection because its constructor and addAssetPath
                // are not part of the public SDK; adding filePath makes the APK's own resource
                // table readable.
                Class<?> localClass = Class.forName("android.content.res.AssetManager");
                Constructor<?> localConstructor = localClass.getConstructor();
                Object assmgr = localConstructor.newInstance();
                Class<?>[] paramTypes = new Class[] { String.class };
                Method localMethod = localClass.getDeclaredMethod("addAssetPath", paramTypes);
                localMethod.invoke(assmgr, filePath);
                // Reusing the host's display metrics and configuration makes the icon resolve for
                // the device's density.
                Resources res = new Resources((AssetManager) assmgr, pRes.getDisplayMetrics(), pRes.getConfiguration());
                if (info.icon != 0) {
                    d = res.getDrawable(info.icon);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return d;

    }

    /**
     * 根据时间的安装包获取图片
     * 
     * @param context
     * @param filePath
     * @return
     */
    public static Drawable getAppIcon(Context context, String filePath) {
        Drawable d = null;
        try {

            PackageInfo info = ArchiveInfoProvider.getArchiveInfo(context, filePath);
            // For example, on API 21 or higher the second branch runs, on API 8 to 20 the third,
            // and below 8 the first.
            if (TelephoneUtil.getApiLevel() < Build.VERSION_CODES.FROYO) {
                d = context.getPackageManager().getApplicationIcon(info.applicationInfo);
            } else if (TelephoneUtil.getApiLevel() >= Build.VERSION_CODES.LOLLIPOP) {
                d = getApkIcon(context, filePath);
            } else {
                d = getAppIcon2_2(context, filePath);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * 5.0 以后 用这个。
     * 
     * @param context
     * @param apkPath
     * @return
     */
    public static Drawable getApkIcon(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            // Pointing both source paths at the archive lets loadIcon read the icon from the APK
            // file rather than from an installed location.
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            try {
                return appInfo.loadIcon(pm);
            } catch (OutOfMemoryError e) {
                LogUtil.e("ApkIconLoader", e.toString());
            }
        }
        // Null here means the archive could not be parsed or loading the icon ran out of memory.
        return null;
    }

}
