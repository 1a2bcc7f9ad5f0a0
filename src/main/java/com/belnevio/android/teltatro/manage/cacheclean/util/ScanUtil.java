/*
 * Scans external storage and installed packages to fill two lists of cleanable categories,
 * reporting progress to a Handler. loadFile(101) builds five file categories (temp, thumbnails,
 * logs, unparsable APKs, empty) and one app-cache entry. It then fills thumbnails from MediaStore,
 * starts asynchronous cache-size queries through getCacheList, walks each top-level storage entry
 * recursively with scanSystemCacheFile, and finally stores residue results in CacheDataProvider.
 * Handler messages with what 15 carry the scan percentage, and 16 reports the cache-size
 * callbacks. cancel() sets a flag that the walk checks and that sendMessage honours, so no later
 * message is posted.
 */
package com.belnevio.android.teltatro.manage.cacheclean.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.provider.MediaStore;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.manage.cacheclean.bean.CacheBean;
import com.belnevio.android.teltatro.manage.cacheclean.bean.CacheDataProvider;
import com.belnevio.android.teltatro.provider.ResuideDateProvider;
import com.belnevio.android.teltatro.util.content.SoftUtil;
import com.belnevio.android.teltatro.util.content.StorageUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ScanUtil {
    public List<CacheBean> listSystem = new ArrayList();
    public List<CacheBean> listApp = new ArrayList();
    /**
     * Each long[] field here is allocated by init with two zero slots. This class never writes to
     * them.
     */
    public long[] meomrySize;
    public long[] cacheSize;
    public long[] fileSize;
    public long[] bigFileSize;
    public long[] apkSize;
    public long[] sdleftSize;
    public int bootCount = 0;
    public boolean isLoadFromDb;
    private boolean isNeedScanFile = true;
    private boolean isCancel = false;
    private Context context;
    private Handler handler;
    /**
     * Running total of bytes in the top-level entries handed to updateProgressNum, used as the
     * numerator of the progress percentage.
     */
    private long scanSize;
    private Stack<File> stack = new Stack();
    /**
     * Time of the last progress post, used to send at most one progress message per second.
     */
    private long sendTime;
    private PackageManager pm;
    /**
     * Sum of cacheSize from every stats callback. It is guarded by synchronized(this), because the
     * callbacks run off the calling thread.
     */
    private long cacheTotalSize = 0;

    public ScanUtil(Context ctx, Handler handler) {
        this.context = ctx;
        this.handler = handler;
        this.pm = this.context.getPackageManager();
        init();
    }

    public void cancel() {
        this.isCancel = true;
    }

    private void init() {
        this.meomrySize = new long[2];
        this.cacheSize = new long[2];
        this.fileSize = new long[2];
        this.bigFileSize = new long[2];
        this.apkSize = new long[2];
        this.sdleftSize = new long[2];
    }

    /**
     * Only flag 101 with mounted external storage runs a scan. Any other flag, or unmounted
     * storage, just clears the lists and sends 15 with 100. A cancelled scan returns before that
     * final message.
     */
    public void loadFile(int flag) {
        File sdPath = null;
        clearList();
        this.isLoadFromDb = false;
        if (Environment.getExternalStorageState().equals("mounted")) {
            sdPath = Environment.getExternalStorageDirectory();
        }
        if (flag == 101 && sdPath != null) {
            clearList();
            this.listSystem.add(new CacheBean(this.context.getString(R.string.cache_clean_temp_data)));
            this.listSystem.add(new CacheBean(this.context.getString(R.string.cache_clean_thumbnail)));
            this.listSystem.add(new CacheBean(this.context.getString(R.string.cache_clean_log)));
            this.listSystem.add(new CacheBean(this.context.getString(R.string.cache_clean_unload_apk)));
            this.listSystem.add(new CacheBean(this.context.getString(R.string.cache_clean_empty)));
            // Preselected categories are 0 temp, 2 logs, 3 APKs and 4 empty; 1 thumbnails starts
            // unselected. scanSystemCacheFile and loadImgeThumb rely on these index positions.
            this.listSystem.get(0).setSelected(true);
            this.listSystem.get(2).setSelected(true);
            this.listSystem.get(3).setSelected(true);
            this.listSystem.get(4).setSelected(true);
            loadImgeThumb();
            this.listApp.add(new CacheBean(this.context.getString(R.string.c_cache_clean_cache_str)));
            this.listApp.get(0).setSelected(true);
            // Reset under the same lock the stats callbacks use, since callbacks started by an
            // earlier call may still be adding.
            synchronized (this) {
                this.cacheTotalSize = 0;
            }
            // Cache paths come back at once; sizes arrive later from getCacheList's background
            // thread. listApp must already hold its first entry when this is called.
            this.listApp.get(0).setPath(getCacheList(this.context));
            File[] rootFiles = sdPath.listFiles();
            // A null listFiles result is treated as an empty directory.
            for (File rootFile : rootFiles != null ? rootFiles : new File[0]) {
                if (this.isCancel) {
                    return;
                }
                updateProgressNum(rootFile);
                scanSystemCacheFile(rootFile);
            }
            List<PackageInfo> tmpList = SoftUtil.getInfoFormDevice(this.pm);
            // Names and labels of non-system packages are kept in parallel lists, matched by
            // index.
            List<String> pkgNames = new ArrayList();
            List<String> appNames = new ArrayList();
            for (PackageInfo packageInfo : tmpList) {
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    pkgNames.add(packageInfo.packageName);
                    appNames.add(packageInfo.applicationInfo.loadLabel(this.pm).toString());
                }
            }
            CacheDataProvider.setListResidue(new ResuideDateProvider(this.context).queryRemainFile(pkgNames, appNames));
        }
        sendMessage(15, 100);
    }

    /**
     * Sorts files in this order: a zero-length file goes to empty (4); .tmp, .temp or a parent
     * named temp or tmp goes to temp (0); .log or a parent named log goes to logs (2); an .apk the
     * package manager cannot parse goes to 3; other files are ignored. Example: a 10-byte
     * "/sdcard/tmp/a.log" lands in temp, because that test comes first. Directories matched by
     * is91LoadFile are skipped with their contents.
     */
    private void scanSystemCacheFile(File fileNode) {
        if (this.isCancel) {
            return;
        }
        if (!fileNode.isDirectory() || !is91LoadFile(fileNode)) {
            try {
                if (fileNode.isFile()) {
                    if (fileNode.length() == 0) {
                        this.listSystem.get(4).addFile(fileNode);
                        return;
                    }
                    File parentFile = fileNode.getParentFile();
                    String fileLowName = fileNode.getName().toLowerCase();
                    if (fileLowName.endsWith(".tmp") || fileLowName.endsWith(".temp") || (parentFile != null && (parentFile.getName().equalsIgnoreCase("temp") || parentFile.getName().equalsIgnoreCase("tmp")))) {
                        this.listSystem.get(0).addFile(fileNode);
                        return;
                    } else if (fileLowName.endsWith(".log") || (parentFile != null && parentFile.getName().equalsIgnoreCase("log"))) {
                        this.listSystem.get(2).addFile(fileNode);
                        return;
                    } else if (fileLowName.endsWith(".apk") && this.context.getPackageManager().getPackageArchiveInfo(fileNode.getAbsolutePath(), PackageManager.GET_ACTIVITIES) == null) {
                        this.listSystem.get(3).addFile(fileNode);
                        return;
                    } else {
                        return;
                    }
                }
                // A directory with no children is recorded as empty. One where listFiles returns
                // null is neither recorded nor descended into.
                File[] files = fileNode.listFiles();
                if (files != null && files.length == 0) {
                    this.listSystem.get(4).addFile(fileNode);
                }
                if (files != null) {
                    for (File file : files) {
                        scanSystemCacheFile(file);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the _data path of each external thumbnail row and adds each path that still exists as
     * a regular file to category 1. A null cursor or a missing column ends in the catch, leaving
     * the category as filled so far.
     */
    private void loadImgeThumb() {
        try {
            Cursor cur = this.context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, null, null, null, null);
            for (int j = 0; j < cur.getCount(); j++) {
                cur.moveToPosition(j);
                File file = new File(cur.getString(cur.getColumnIndex("_data")));
                if (file.exists() && file.isFile()) {
                    this.listSystem.get(1).addFile(file);
                }
            }
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearList() {
        this.listSystem.clear();
        this.listApp.clear();
    }

    private void sendMessage(int type, int size) {
        Message msg = new Message();
        msg.what = type;
        msg.arg1 = size;
        sendMessage(msg);
    }

    /**
     * Once cancel() has run, messages are dropped instead of posted.
     */
    private void sendMessage(Message msg) {
        if (!this.isCancel) {
            this.handler.sendMessage(msg);
        }
    }

    /**
     * The entry's size is added before the entry is scanned. Example: 2 GB counted out of 8 GB
     * used on external storage gives 25. Values of 95 or more are never posted, so only loadFile's
     * final 100 signals completion.
     */
    private void updateProgressNum(File file) {
        this.scanSize += FileUtil.getFileAllSize(file.getAbsolutePath());
        long cTime = System.currentTimeMillis();
        if (this.isNeedScanFile && this.handler != null && !this.isCancel && cTime - this.sendTime > 1000) {
            this.sendTime = cTime;
            int i = (int) ((((double) this.scanSize) / ((double) (StorageUtil.getTotalExternalMemorySize() - StorageUtil.getAvailableExternalMemorySize()))) * 100.0d);
            if (i < 95) {
                sendMessage(15, i);
            }
        }
    }

    /**
     * Returns the total bytes of the data filesystem, block count times block size, or 0 on
     * failure. The count is widened to long first so the product cannot overflow int.
     */
    private static long getEnvironmentSize() {
        long size = 0;
        try {
            File dataDir = Environment.getDataDirectory();
            String dataPath = dataDir.getPath();
            StatFs stat = new StatFs(dataPath);
            long blockSize = (long) stat.getBlockSize();
            size = ((long) stat.getBlockCount()) * blockSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Calls freeStorageAndNotify through reflection, requesting free space equal to the data
     * partition's total size minus one byte. The observer only logs success. A missing method or a
     * denied call is printed and ignored.
     */
    public static void delCacheData(Context ctx) {
        try {
            Method freeStorageMethod = ctx.getPackageManager().getClass().getMethod("freeStorageAndNotify", new Class[]{Long.TYPE, IPackageDataObserver.class});
            Long requestedSize = Long.valueOf(-1 + getEnvironmentSize());
            freeStorageMethod.invoke(ctx.getPackageManager(), new Object[]{requestedSize, new IPackageDataObserver.Stub() {
                @Override
                public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {
                    if (succeeded) {
                        LogUtil.i("ScanUtil", "delete cache success");
                    }
                }
            }});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "<dataDir>/cache" for every package from SoftUtil.getInfoFormDevice, without
     * filtering out system apps. A background thread meanwhile calls getPackageSizeInfo for each
     * package. Each callback adds to cacheTotalSize, updates listApp's first entry and sends 16
     * with the package count, so the receiver can count callbacks up to that number. An empty
     * package list or a reflection failure sends 16 with 0.
     */
    public List<String> getCacheList(Context ctx) {
        final List<String> list = new ArrayList();
        try {
            final PackageManager pm = ctx.getPackageManager();
            final List<PackageInfo> tmpList = SoftUtil.getInfoFormDevice(pm);
            Method sizeInfoMethod = ctx.getPackageManager().getClass().getMethod("getPackageSizeInfo", new Class[]{String.class, IPackageStatsObserver.class});
            for (PackageInfo packageInfo : tmpList) {
                list.add(packageInfo.applicationInfo.dataDir + "/cache");
            }
            final Method method = sizeInfoMethod;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (PackageInfo packageInfo : tmpList) {
                        try {
                            method.invoke(pm, new Object[]{packageInfo.packageName, new IPackageStatsObserver.Stub() {
                                @Override
                                public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                                    synchronized (ScanUtil.this) {
                                        ScanUtil.this.cacheTotalSize = ScanUtil.this.cacheTotalSize + pStats.cacheSize;
                                        ScanUtil.this.listApp.get(0).setSize(ScanUtil.this.cacheTotalSize);
                                    }
                                    ScanUtil.this.sendMessage(16, tmpList.size());
                                }
                            }});
                        } catch (Exception e) {
                            e.printStackTrace();
                            // One failed invoke stops the queries for all remaining packages.
                            ScanUtil.this.sendMessage(16, 0);
                            return;
                        }
                    }
                }
            }).start();
            if (tmpList.isEmpty()) {
                sendMessage(16, 0);
            }
        } catch (Exception e2) {
            sendMessage(16, 0);
            e2.printStackTrace();
        }
        return list;
    }

    /**
     * Matches the four fixed subdirectories of SystemConst.BASE_DIR (apps, rings, pictures,
     * themes) by absolute path, ignoring case.
     */
    private boolean is91LoadFile(File file) {
        String path = file.getAbsolutePath();
        if (path.equalsIgnoreCase(SystemConst.BASE_DIR + "/apps") || path.equalsIgnoreCase(SystemConst.BASE_DIR + "/rings") || path.equalsIgnoreCase(SystemConst.BASE_DIR + "/pictures") || path.equalsIgnoreCase(SystemConst.BASE_DIR + "/themes")) {
            return true;
        }
        return false;
    }
}
