/*
 * Lists the non-system apps that receive the boot-completed broadcast, split into allowed and
 * blocked groups, and turns their receivers on or off through a root shell. getBootApps builds one
 * SafeCenterAppBean per package and collects all of that package's boot receivers under it.
 * forbidBootStart turns a component string into "pm disable" or "pm enable" lines and hands them
 * to executeCommandBySu. Before it runs the commands, executeCommandBySu calls writeNDFileIfNeed,
 * which copies the nd.jar asset into the app's files directory when the copy is missing or its
 * size differs, so the CLASSPATH export points at a current copy. getComponentNameStr escapes "$",
 * and quoteShellArg reverses that escaping before quoting.
 */
package com.belnevio.android.teltatro.manage.cacheclean.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;

import com.belnevio.android.teltatro.manage.cacheclean.bean.SafeCenterAppBean;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SafeUtil {
    /**
     * Returns a map with the keys "allow" and "forbid". A package lands in "allow" when its first
     * receiver seen here is not explicitly disabled. Later receivers of the same package are only
     * appended to the bean's component list, because setBootStart is called only when the bean is
     * created.
     */
    public static Map<String, List<SafeCenterAppBean>> getBootApps(Context context) {
        Map<String, List<SafeCenterAppBean>> mapBootStart = new HashMap();
        List<SafeCenterAppBean> listBootStart = new ArrayList();
        List<SafeCenterAppBean> listBootBlock = new ArrayList();
        Map<String, SafeCenterAppBean> beanByPackage = new HashMap();
        Map<String, Boolean> pkgEnableApp = new HashMap();
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent("android.intent.action.BOOT_COMPLETED");
        // GET_DISABLED_COMPONENTS keeps receivers that are already disabled in the results, so
        // blocked apps still appear under "forbid" and can be re-enabled.
        for (ResolveInfo resolveInfo : pm.queryBroadcastReceivers(intent, PackageManager.GET_DISABLED_COMPONENTS)) {
            if ((resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                ComponentName componentName = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                String packageName = resolveInfo.activityInfo.packageName;
                if (!bootAppFilter(context, packageName)) {
                    boolean enableFlag;
                    // Every state other than COMPONENT_ENABLED_STATE_DISABLED, including the
                    // default state, counts as enabled.
                    if (pm.getComponentEnabledSetting(componentName) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                        enableFlag = true;
                    } else {
                        enableFlag = false;
                    }
                    pkgEnableApp.put(packageName, enableFlag);
                    // The bean is removed and then re-added so it sits in exactly one list. Its
                    // flag is unchanged, so it returns to the same list, moved to the end.
                    if (beanByPackage.containsKey(packageName)) {
                        SafeCenterAppBean existingBean = beanByPackage.get(packageName);
                        if (existingBean.isBootStart()) {
                            listBootStart.remove(existingBean);
                        } else {
                            listBootBlock.remove(existingBean);
                        }
                        existingBean.getComponentNames().add(componentName);
                        beanByPackage.put(packageName, existingBean);
                        if (existingBean.isBootStart()) {
                            listBootStart.add(existingBean);
                        } else {
                            listBootBlock.add(existingBean);
                        }
                    } else {
                        SafeCenterAppBean newBean = new SafeCenterAppBean();
                        List<ComponentName> componentNameList = new ArrayList();
                        componentNameList.add(componentName);
                        newBean.setAppIcon(resolveInfo.activityInfo.applicationInfo.loadIcon(pm));
                        newBean.setName(resolveInfo.activityInfo.applicationInfo.loadLabel(pm).toString());
                        newBean.setPackageName(packageName);
                        // The package's boot-start flag comes from this first receiver alone.
                        newBean.setBootStart(pm.getComponentEnabledSetting(componentName) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
                        newBean.setComponentNames(componentNameList);
                        beanByPackage.put(packageName, newBean);
                        if (pm.getComponentEnabledSetting(componentName) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                            listBootStart.add(newBean);
                        } else {
                            listBootBlock.add(newBean);
                        }
                    }
                }
            }
        }
        mapBootStart.put("allow", listBootStart);
        mapBootStart.put("forbid", listBootBlock);
        return mapBootStart;
    }

    // Packages that are never listed as boot-start candidates
    public static boolean bootAppFilter(Context ctx, String packageName) {
        // Excludes the calling app itself plus a fixed set of package names. Returning true keeps
        // the package out of getBootApps.
        if (ctx.getPackageName().equals(packageName) || "com.hiapk.marketpho".equals(packageName) || "com.teltatro.friday.app.connect".equals(packageName) || "com.belnevio.android.teltatro".equals(packageName) || "com.nd.android.smarthome".equals(packageName)) {
            return true;
        }
        return false;
    }

    /**
     * The input holds one flattened component name, or several joined by "#". Example:
     * "{a/.B#a/.C}" with forbid true loses its braces, splits in two and yields "pm disable
     * 'a/.B'" and "pm disable 'a/.C'", followed by one unused slot. Null or empty input returns
     * false without running anything.
     */
    public static boolean forbidBootStart(Context context, boolean forbid, String appNameCompoment) {
        boolean b = false;
        String command;
        if (appNameCompoment == null || "".equals(appNameCompoment)) {
            return false;
        }
        // Braces are removed wherever they occur, not only at the ends of the string.
        appNameCompoment = appNameCompoment.replace("{", "").replace("}", "");
        if (appNameCompoment.indexOf("#") != -1) {
            String[] appNameComponents = appNameCompoment.split("#");
            String[] commands = new String[(appNameComponents.length + 1)];
            for (int i = 0; i < appNameComponents.length; i++) {
                if (!"".equals(commands[i])) {
                    if (forbid) {
                        command = "pm disable " + quoteShellArg(appNameComponents[i]);
                    } else {
                        command = "pm enable " + quoteShellArg(appNameComponents[i]);
                    }
                    commands[i] = command;
                }
            }
            return executeCommandBySu(context, commands);
        }
        String[] commands2 = new String[2];
        if (forbid) {
            command = "pm disable " + quoteShellArg(appNameCompoment);
        } else {
            command = "pm enable " + quoteShellArg(appNameCompoment);
        }
        commands2[0] = command;
        b = executeCommandBySu(context, commands2);
        return b;
    }

    /**
     * Turns each "\$" (the escaping added by getComponentNameStr) back into "$", then wraps the
     * value in single quotes and rewrites each embedded quote as '\''. Examples: "a/.B\$C" becomes
     * 'a/.B$C', and "x'y" becomes 'x'\''y'.
     */
    private static String quoteShellArg(String arg) {
        String value = arg.replace("\\$", "$");
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * Starts the binary named by SystemUtil.superShell() with one fixed argument, writes the
     * exports, each command and "exit", then waits for the shell to end. Returns true unless an
     * exception occurs or a line on standard output contains "fail". Standard error is never read,
     * so it does not affect the result.
     */
    public static boolean executeCommandBySu(Context context, String[] enableCommand) {
        boolean flag = true;
        Process process = null;
        DataOutputStream dos = null;
        try {
            SystemUtil.openSuperShell(context);
            writeNDFileIfNeed(context);
            process = Runtime.getRuntime().exec(new String[]{SystemUtil.superShell(), "com.nd.android.launcher.permission.SUPER_SHELL"});
            dos = new DataOutputStream(process.getOutputStream());
            dos.writeBytes("export LD_LIBRARY_PATH=/vendor/lib:/system/lib \n");
            // The exports apply to every command written after them in this shell session.
            // CLASSPATH points at the copy that writeNDFileIfNeed just checked.
            dos.writeBytes("export CLASSPATH=" + getPackageDataDirectory(context) + "/files/" + "nd.jar" + "\n");
            // Unused array slots are null and are written as "null"
            for (String tmpCmd : enableCommand) {
                dos.writeBytes(tmpCmd + "\n");
            }
            dos.writeBytes("exit\n");
            dos.flush();
            process.waitFor();
            // Output is read only after waitFor returns, that is, after the shell has exited.
            String line = null;
            BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while ((line = output.readLine()) != null) {
                if (line.trim().contains("fail")) {
                    flag = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }
                // If exec threw, process is still null, and the resulting exception is absorbed by
                // the empty catch below.
                process.destroy();
            } catch (Exception e2) {
            }
        }
        return flag;
    }

    /**
     * Returns "" for null. Otherwise returns the flattened "package/class" string with a backslash
     * before each "$"; for example "a/.B$C" becomes "a/.B\$C", the form quoteShellArg later
     * undoes.
     */
    public static String getComponentNameStr(ComponentName name) {
        if (name == null) {
            return "";
        }
        return name.flattenToString().replace("$", "\\$");
    }

    /**
     * Copies the asset when the jar is absent, or when checkFileSize reports a size mismatch.
     * mkdir creates only the last path level, so it relies on the package data directory already
     * existing.
     */
    public static void writeNDFileIfNeed(Context context) {
        File file = new File(getPackageDataDirectory(context) + "/files/" + "nd.jar");
        if (!file.exists()) {
            File rootPath = new File(getPackageDataDirectory(context) + "/files");
            if (!rootPath.exists()) {
                rootPath.mkdir();
            }
            writeToSDCache(context, "nd.jar");
        } else if (!checkFileSize(context, file, "nd.jar")) {
            writeToSDCache(context, "nd.jar");
        }
    }

    /**
     * Copies the named asset in 1024-byte chunks to "<package data dir>/files/<name>", overwriting
     * any existing file. Failures are only printed, and the caller is not told.
     */
    public static void writeToSDCache(Context context, String assetsFileName) {
        InputStream assetInput = null;
        OutputStream fileOutPut = null;
        try {
            assetInput = context.getAssets().open(assetsFileName);
            fileOutPut = new FileOutputStream(new StringBuilder(String.valueOf(getPackageDataDirectory(context))).append("/files/").append(assetsFileName).toString());
            byte[] temp = new byte[1024];
            while (true) {
                int i = assetInput.read(temp);
                if (i > 0) {
                    fileOutPut.write(temp, 0, i);
                } else {
                    // On a normal end the streams are closed here; the closeQuietly calls in
                    // finally then close them a second time, which is harmless.
                    fileOutPut.flush();
                    fileOutPut.close();
                    assetInput.close();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fileOutPut);
            closeQuietly(assetInput);
        }
    }

    /**
     * Ignores null and discards any IOException from close, so the finally blocks can call it for
     * streams that were never opened or were already closed.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Compares the available() counts of the local file and of the asset stream as a size check.
     * Returns true only when both open and the counts match; a missing file or an I/O error yields
     * false, and the caller then rewrites the copy.
     */
    public static boolean checkFileSize(Context context, File file, String assetsFileName) {
        boolean result = false;
        FileInputStream fis = null;
        InputStream assetInput = null;
        try {
            fis = new FileInputStream(file);
            int fileSize = fis.available();
            assetInput = context.getAssets().open(assetsFileName);
            int assetsFileSize = assetInput.available();
            if (fileSize == assetsFileSize) {
                result = true;
            }
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            closeQuietly(fis);
            closeQuietly(assetInput);
        }
        return result;
    }

    /**
     * Builds "<Environment.getDataDirectory()>/data/<package name>". A null context gives "", in
     * which case callers' paths start at "/files/".
     */
    public static String getPackageDataDirectory(Context c) {
        if (c == null) {
            return "";
        }
        return new StringBuilder(String.valueOf(Environment.getDataDirectory())).append("/data/").append(c.getPackageName()).toString();
    }
}
