/*
 * Hosts activities loaded from a plugin APK inside one real Android activity. launchPlugin starts
 * this proxy with the APK path and class name as extras, and the first onResume defers work to
 * mHandler. loadPluginActivity builds or reuses a class loader for the path, instantiates the
 * plugin class and drives its create, start and resume calls. Plugin instances live on the static
 * TaskActivityStack, whose top entry receives the proxy's lifecycle callbacks by reflection.
 * Starting a flagged intent pushes another plugin inside this same proxy, and finish pops back to
 * the plugin below.
 */
package com.belnevio.android.pandaspace.plugin.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.Toast;

import com.belnevio.android.teltatro.bean.PlugBean;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.plugin.append.PluginProvider;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PluginProxyActivity extends Activity {

    //动态加载器
    static DexClassLoader mDexClassLoader = null;
    /**
     * Set to true when a plugin is launched or a proxy is created; cleared in onDestroy and when
     * finish closes the last plugin.
     */
    public static boolean isInPlugin = false;
    //启动页通过Class加载器加载
    private Class<?> mClass = null;
    /**
     * Current foreground plugin, which receives key events and activity results; it is reassigned
     * by toLaunchPlugin and finish.
     */
    private IPluginActivity mIPluginActivity = null;

    private String mPluginApkPath = null;
    private String mToBeLaunchActivityName = null;

    private Toast mToast = null;
    private Handler mHandler = new PluginParseHandler(this);
    /**
     * True only until the first onResume, which posts the deferred message instead of forwarding
     * onResume.
     */
    private boolean needLoadPluginApk = true;

    /**
     * 启动插件
     * @param currentActivity
     * @param pluginApkPath 插件apk的全路径名, 例如: "mnt/sdcard/xxxx/xxx.apk"
     * @param toBeLaunchActivityName 被启动插件的Activity的类名, 例如: "com.android.FirstActivity"
     * @param data 要传递给插件的数据
     * @param forResult 标示是否需要处理返回数据
     */
    public static void launchPlugin(Context currentActivity, String pluginApkPath,
                                    String toBeLaunchActivityName, Intent data, boolean forResult, int requestCode) {

        // Extras from data are merged after the two plugin extras, so a data key named
        // pluginLocation or launchActivity would override them.
        Intent intent = new Intent(currentActivity, PluginProxyActivity.class);
        intent.putExtra("pluginLocation", pluginApkPath);
        intent.putExtra("launchActivity", toBeLaunchActivityName);
        if (data != null) {
            intent.putExtras(data);
        }
        isInPlugin = true;
        // With forResult, currentActivity must really be an Activity, or the cast throws.
        if (forResult) {

            ((Activity) currentActivity).startActivityForResult(intent, requestCode);
        } else {
            currentActivity.startActivity(intent);
        }
    }

    /**
     * 核心加载Activity方法
     * @return 是否加载成功
     */
    public boolean loadPluginActivity() {
        boolean startSuccess = false;
        try {
            //加载插件
            ClassLoader loader = null;
            // Class loaders are cached per APK path, so a repeat load of the same plugin neither
            // extracts native libraries again nor creates a new DexClassLoader.
            if (PluginClassloader.isExist(mPluginApkPath)) {
                loader = PluginClassloader.getInstance(mPluginApkPath);
            } else {
                initNativeLirary(mPluginApkPath);
                // The host's class loader is the parent, so classes the host already has, such as
                // IPluginActivity, resolve to the host's copies and the cast below matches.
                loader = mDexClassLoader = new DexClassLoader(mPluginApkPath, SystemConst.PLUGIN_FILE_TEMP_DEX,
                                            SystemConst.PLUGIN_FILE_TEMP_LIB, super.getClassLoader());
                PluginClassloader.setInstance(loader, mPluginApkPath);
            }

            PackageInfo pkgInfo = getPackageManager().getPackageArchiveInfo(mPluginApkPath,
                                  PackageManager.GET_ACTIVITIES);
            // With no class name given, the first activity declared in the APK manifest is used;
            // an APK that declares none yields false.
            if (mToBeLaunchActivityName == null || mToBeLaunchActivityName.length() == 0) {
                if (pkgInfo.activities != null && pkgInfo.activities.length != 0) {
                    //没有指定要加载的插件类,默认加载第一个插件类
                    mToBeLaunchActivityName = pkgInfo.activities[0].name;
                } else {
                    return false;
                }
            }

            // 加载插件中需要启动的插件类, 并实例化
            mClass = loader.loadClass(mToBeLaunchActivityName);
            // The plugin class needs a public no-argument constructor and must implement
            // IPluginActivity; otherwise the exception is caught and false is returned.
            mIPluginActivity = (IPluginActivity) mClass.newInstance();
            mIPluginActivity.iInit(mPluginApkPath, this, loader, pkgInfo);

            //把插件Activity放入栈中
            TaskActivity currentTaskActivity = new TaskActivity();
            currentTaskActivity.setCurrentActivity(mIPluginActivity);
            currentTaskActivity.setCurrentClass(mClass);
            currentTaskActivity.setPath(mPluginApkPath);
            // Each fresh load replaces the shared stack with a new empty one, so this plugin
            // becomes its only entry and entries from an earlier session are dropped.
            TaskActivityStack.setInstance();
            TaskActivityStack.getInstance().push(currentTaskActivity);

            // The plugin sees the proxy's own launch intent, including the merged extras; passing
            // null to iOnCreat means no saved state is restored.
            mIPluginActivity.iSetIntent(this.getIntent());
            mIPluginActivity.iOnCreat(null);
            mIPluginActivity.iOnstart();
            mIPluginActivity.iOnResume();

            startSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return startSuccess;
    }

    protected void showToast(CharSequence message) {
        // One Toast is reused, and each call updates its text and shows it again.
        if (mToast == null) {
            mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        }
        mToast.setText(message);
        mToast.show();
    }

    /**
     * 找到传入的插件路径,把生命周期控制权转移给插件
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            Intent intent = getIntent();
            // Uses the loader from the latest fresh load so plugin-defined Parcelable or
            // Serializable extras can be unmarshalled; on the very first launch it is still null.
            if (mDexClassLoader != null) {
                intent.setExtrasClassLoader(mDexClassLoader);
            }
            mPluginApkPath = intent.getStringExtra("pluginLocation");
            mToBeLaunchActivityName = intent.getStringExtra("launchActivity");
            PluginProxyActivity.isInPlugin = true;
            // A missing path or a deleted file is reported with the plugId and plugVersion extras
            // (version -1 when absent) and the proxy closes; finish() goes through the override
            // below, which consults the shared stack.
            if (mPluginApkPath == null || mPluginApkPath.length() == 0
                    || (!new File(mPluginApkPath).exists())) {
                PlugBean bean = new PlugBean();
                bean.identifier = getIntent().getStringExtra("plugId");
                bean.versionCode = getIntent().getIntExtra("plugVersion", -1);
                PluginProvider.handlePluginError(this, bean);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Only the top plugin gets onDestroy; entries below it get none, and the stack is not
        // cleared here.
        if (TaskActivityStack.getInstance() != null && !TaskActivityStack.getInstance().empty()) {
            invokeMethodNoPara("onDestroy");
        }
        isInPlugin = false;
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rst = false;
        // The plugin gets the key first; the framework default runs only when the plugin returns
        // false.
        if (mIPluginActivity != null) {
            rst = mIPluginActivity.iOnKeyDown(keyCode, event);
        }
        if (!rst) {
            rst = super.onKeyDown(keyCode, event);
        }
        return rst;
    }

    @Override
    protected void onPause() {
        // Lifecycle calls reach the top stack entry before the proxy's own super call; a plugin
        // class that does not declare the method is skipped silently.
        if (TaskActivityStack.getInstance() != null && !TaskActivityStack.getInstance().empty()) {
            invokeMethodNoPara("onPause");
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        if (TaskActivityStack.getInstance() != null && !TaskActivityStack.getInstance().empty()) {
            invokeMethodNoPara("onRestart");
        }
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // The plugin is not loaded yet on the first resume, so work is handed to mHandler as
        // message 0 after 10 ms; later resumes forward onResume to the top plugin.
        if (needLoadPluginApk) {
            needLoadPluginApk = false;
            mHandler.sendEmptyMessageDelayed(0, 10);
        } else if (mIPluginActivity != null && !TaskActivityStack.getInstance().empty()) {
            invokeMethodNoPara("onResume");
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        if (TaskActivityStack.getInstance() != null && !TaskActivityStack.getInstance().empty()) {
            invokeMethodNoPara("onStop");
        }
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to whichever plugin mIPluginActivity holds at that moment.
        if (mIPluginActivity != null) {
            mIPluginActivity.iOnActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items and does not consult the plugin.
        return true;
    }

    /**
     * 打开插件Activity
     */
    @Override
    public void startActivity(Intent intent) {
        // Every start from this proxy goes through startPluginProxyActivity, which chooses between
        // an in-proxy plugin and a normal activity.
        startPluginProxyActivity(intent, false, 0);
    }

    /**
     * 打开插件Activity 并获得返回值
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        startPluginProxyActivity(intent, true, requestCode);
    }

    /**
     * 是否需要打开为插件,如果是要打开为插件需进行处理
     */
    private void startPluginProxyActivity(Intent intent, boolean forResult, int requestCode) {
        try {
            // Plugin starts carry IsPluginActivity with the APK in path; both are reset before the
            // intent is handed to the plugin, so if the plugin passes the same intent on, it is
            // started as an ordinary activity.
            boolean isPluginActivity = intent.getBooleanExtra("IsPluginActivity", false);
            if (isPluginActivity) {
                intent.putExtra("IsPluginActivity", false);
                String path = intent.getStringExtra("path");
                intent.putExtra("path", "");

                // The target class comes from the intent's component; an intent without one throws
                // here, and after the trace is printed nothing is started.
                String className = intent.getComponent().getClassName();
                if (className != null && className.length() > 0) {
                    toLaunchPlugin(this, path, className, intent, forResult, requestCode);
                }
            } else if (forResult) {
                super.startActivityForResult(intent, requestCode);
            } else {
                super.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动插件
     * @param context
     * @param pluginApkPath 插件apk的全路径名, 例如: "mnt/sdcard/xxxx/xxx.apk" 
     * @param toBeLaunchActivityName 被启动插件的Activity的类名, 例如: "com.android.FirstActivity"
     * @param data 要传递给插件的数据
     */
    public void toLaunchPlugin(Context context, String pluginApkPath, String toBeLaunchActivityName,
                               Intent data, boolean forResult, int requestCode) {
        try {
            // Unlike loadPluginActivity, this neither extracts native libraries nor creates a
            // DexClassLoader itself.
            ClassLoader loader = PluginClassloader.getInstance(pluginApkPath);
            Class<?> clz = loader.loadClass(toBeLaunchActivityName);
            Constructor<?> localConstructor = clz.getConstructor(new Class[]{});
            Object instance = localConstructor.newInstance(new Object[]{});

            // The class must extend PluginActivity, not only implement IPluginActivity, or the
            // cast throws and nothing is launched.
            PluginActivity pluginActivity = (PluginActivity) instance;
            pluginActivity.iInit(pluginApkPath, this, loader, getPackageManager()
                                 .getPackageArchiveInfo(pluginApkPath, PackageManager.GET_ACTIVITIES));
            pluginActivity.iSetIntent(data);
            pluginActivity.iOnCreat(null);
            pluginActivity.iOnstart();
            pluginActivity.iOnResume();
            // The entry is pushed only after its create, start and resume calls, so during them
            // the stack top is still the calling plugin; the stack must already exist.
            TaskActivity currentTaskActivity = new TaskActivity();
            currentTaskActivity.setCurrentActivity(pluginActivity);
            currentTaskActivity.setCurrentClass(clz);
            currentTaskActivity.setPath(pluginApkPath);
            TaskActivityStack.getInstance().push(currentTaskActivity);
            // From here on, key events and activity results go to the new plugin.
            mIPluginActivity = (IPluginActivity) instance;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // A top plugin that declares onBackPressed handles Back itself; if it lacks one or the
            // call throws, result 1 makes the proxy run the default Back handling.
            if (!TaskActivityStack.getInstance().empty()) {
                if (invokeMethodNoPara("onBackPressed") == 1) {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }

        } catch (Exception e) {
            // A missing stack throws above, and super.finish() then closes the proxy directly,
            // bypassing the stack handling in finish().
            super.finish();
        }

    }
    @Override
    public boolean isFinishing() {
        return super.isFinishing();
    }

    @Override
    public void finish() {
        //如果栈为空,直接执行finish()
        if (TaskActivityStack.getInstance() == null || TaskActivityStack.getInstance().empty()) {
            super.finish();
            isInPlugin = false;
        } else {
            //如果不为空看看对应activiy栈中是否还有activity
            TaskActivityStack.getInstance().pop();
            //如果为空再执行finish()
            //否则重新初始化栈顶的插件Activity
            if (TaskActivityStack.getInstance().empty()) {
                super.finish();
                isInPlugin = false;
            } else {
                try {
                    TaskActivity currentTaskActivity = TaskActivityStack
                                                       .getInstance().peek();
                    // The plugin below is not resumed from its stored instance. A new instance of
                    // its class replaces it and runs create, start and resume again with the
                    // proxy's launch intent, so state in the old instance is lost.
                    Class<?> clz = currentTaskActivity.getCurrentClass();
                    Constructor<?> localConstructor = clz
                                                      .getConstructor(new Class[]{});
                    Object instance = localConstructor.newInstance(new Object[]{});
                    mIPluginActivity = (IPluginActivity) instance;
                    currentTaskActivity.setCurrentActivity(mIPluginActivity);
                    mIPluginActivity.iInit(currentTaskActivity.getPath(), this, PluginClassloader.getInstance(currentTaskActivity
                                                   .getPath()), getPackageManager()
                                           .getPackageArchiveInfo(currentTaskActivity.getPath(), PackageManager.GET_ACTIVITIES));
                    mIPluginActivity.iSetIntent(this.getIntent());
                    mIPluginActivity.iOnCreat(null);
                    mIPluginActivity.iOnstart();
                    mIPluginActivity.iOnResume();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * 调用栈顶插件Activity的无参方法
     * @param method 方法名
     * @return 成功返回0, 失败返回1
     */
    private int invokeMethodNoPara(final String method) {
        // getDeclaredMethod sees only methods declared by the plugin class itself, not inherited
        // ones, so a class that does not override, e.g., onPause yields 1. An exception thrown
        // inside the method also yields 1.
        int rsp = 0;
        try {
            TaskActivity currentTaskActivity = TaskActivityStack.getInstance().peek();
            Class<?> clazz = currentTaskActivity.getCurrentClass();
            // The cast requires the plugin instance to be an Activity; otherwise it throws and 1
            // is returned.
            Activity currentActivcity = (Activity) currentTaskActivity.getCurrentActivity();
            Method mth = clazz.getDeclaredMethod(method);
            // Needed to call protected lifecycle methods such as onPause.
            mth.setAccessible(true);
            mth.invoke(currentActivcity);
        } catch (Exception e) {
            rsp = 1;
        }
        return rsp;
    }

    private static boolean isInsideFolder(File folder, File file) throws java.io.IOException {
        // Canonical paths resolve '..' segments and symbolic links; the added separator stops a
        // sibling such as /tmp/plug2/x from matching the folder /tmp/plug.
        String folderPath = folder.getCanonicalPath();
        if (!folderPath.endsWith(File.separator)) {
            folderPath += File.separator;
        }
        return file.getCanonicalPath().startsWith(folderPath);
    }

    /**
     * Runs before the DexClassLoader is created; any exception aborts the extraction and makes
     * loadPluginActivity return false.
     */
    private void initNativeLirary(String apkName) throws Exception {
        //解压到制定文件夹
        final ZipFile mZipFile = new ZipFile(apkName);
        try {
        Enumeration<ZipEntry> entryEnumeration = (Enumeration<ZipEntry>) mZipFile.entries();
        ZipEntry entry = null;
        while (entryEnumeration.hasMoreElements()) {
            entry = entryEnumeration.nextElement();
            boolean isDir = entry.isDirectory();
            // Every non-directory entry whose name ends in so is written to PLUGIN_FILE_TEMP with
            // the entry's path inside the APK appended, e.g. lib/armeabi/libfoo.so.
            if (!isDir && entry.getName().endsWith("so")) {
                InputStream in = null;
                OutputStream out = null;
                FileInputStream inStream = null;
                try {
                    File temp = new File(SystemConst.PLUGIN_FILE_TEMP + entry.getName());
                    // Entries whose resolved target lies outside PLUGIN_FILE_TEMP are skipped and
                    // not written.
                    if (!isInsideFolder(new File(SystemConst.PLUGIN_FILE_TEMP), temp)) {
                        continue;
                    }
                    in = mZipFile.getInputStream(entry);
                    if (temp.exists()) {
                        inStream = new FileInputStream(temp);
                        //已解压且大小一致则跳过
                        if (entry.getSize() == inStream.available()) {
                            continue;
                        }
                    } else {
                        File tempParent = temp.getParentFile();
                        if (!tempParent.exists()) {
                            tempParent.mkdirs();
                        }
                    }
                    out = new FileOutputStream(temp);
                    // The file is copied in chunks of up to 1 MiB until read returns -1.
                    byte[] buffer = new byte[1024 * 1024];
                    int count = in.read(buffer);
                    while (count != -1) {
                        out.write(buffer, 0, count);
                        count = in.read(buffer);
                    }
                } finally {
                    // Closed in finally so that skipped or failed entries release their streams
                    // too.
                    if (inStream != null) {
                        inStream.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                }
            }
        }
        } finally {
            mZipFile.close();
        }
    }
}
