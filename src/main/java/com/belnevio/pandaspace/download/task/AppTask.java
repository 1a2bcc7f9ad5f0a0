/*
 * Drives one app download task. run either resolves the real file address first or, once an
 * address is known and the last error needs no re-download, calls start() straight away; an
 * address is resolved through the "act=207" request when the task URL names it, otherwise the URL
 * itself is used. After the transfer, postDone picks a path by file suffix: a plain APK is
 * checked, an XDT patch is merged against the installed app's source APK, and an NPK archive is
 * unpacked so its APK and data files are moved into place. Each of these paths that succeeds ends
 * in postFinalDone, which validates the archive and records completion; failures go through
 * postError with a negative code. Database writes go through an ITaskDatabaseProvider, by default
 * one backed by DataBaseHelper.AppsSqliteHelper.
 */
package com.belnevio.pandaspace.download.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.data.SystemVal;
import com.belnevio.android.teltatro.download.BlackList;
import com.belnevio.android.teltatro.provider.InstalledMd5Provider;
import com.belnevio.android.teltatro.util.business.NpkUtil;
import com.belnevio.android.teltatro.util.code.MD5Util;
import com.belnevio.android.teltatro.util.data.FileUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.belnevio.android.pandaspace.util.jni.BspatchUtil;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.bean.AppTaskState;
import com.belnevio.pandaspace.download.bean.CDNInfo;
import com.belnevio.pandaspace.download.engine.RetryHandler;
import com.belnevio.pandaspace.download.mgr.DataBaseHelper;
import com.belnevio.pandaspace.download.mgr.Enviroment;
import com.belnevio.pandaspace.download.mgr.TaskUtil;
import com.belnevio.pandaspace.download.report.ReportForDownload;
import com.belnevio.pandaspace.download.util.ApplicationUtil;
import com.belnevio.pandaspace.download.util.DebugConfig;
import com.belnevio.pandaspace.download.util.DebugLog;
import com.belnevio.pandaspace.download.util.FileUtils;
import com.belnevio.pandaspace.download.util.MyDefaultHttpClient;
import com.belnevio.pandaspace.download.util.ZipManager;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：下载Apk或Npk或xdt提供服务
 */
public class AppTask extends AbstractTask<AppTaskInfo, AppTaskState> {
    /**
     * Reset at the start of each run; when true, an IOException from the 207 request is swallowed
     * and the JSON step is skipped.
     */
    private boolean requestCancel = false;
    /**
     * Becomes true once the download address is known, so later runs skip resolution unless
     * TaskUtil.needRedownload rejects the last error code.
     */
    private boolean rounted = false;
    private ITaskDatabaseProvider<AppTaskInfo> taskInfoProvider = null;
    /**
     * When true, deleteDataBase and updateDataBase return -2 without touching the provider; create
     * clears it again.
     */
    boolean disableData = false;

    public AppTask(AppTaskInfo info) {
        super(info, new AppTaskState());
    }

    public AppTask(AppTaskInfo info, AppTaskState state) {
        super(info, state);
        mInfo = info;
        mState = state;
    }

    @Override
    public void run() {
        requestCancel = false;

        try {
            // 如果没有预取完成
            if (!rounted || TaskUtil.needRedownload(mState.getErrorCode())) {
                RetryHandler.retry(new RetryHandler.IRetryEvent() {

                    @Override
                    public HttpResponse excute() throws Exception {
                        rountTask();

                        return null;
                    }
                });
            } else {
                start();
            }
        } catch (Exception e) {
            if (DebugConfig.debug_task_error) {
                DebugLog.traceError("AppTask", e);
            }

            // Any exception escaping the retry or start() is turned into an error code by
            // TaskUtil.getErrorCode207, and the method returns before the cancel and finish
            // logging.
            postError(TaskUtil.getErrorCode207(e));
            return;
        } finally {
            // Shuts down whichever HTTP client the last request left in client, on success and on
            // failure alike.
            if (client != null)
                client.getConnectionManager().shutdown();
        }

        if (requestCancel) {
            if (DebugConfig.debug_download) {
                DebugLog.traceDebug("AppTask", "取消任务成功");
            }
            requestCancel = false;
        }

        if (DebugConfig.debug_download) {
            DebugLog.traceDebug("AppTask", "任务结束");
        }
    }

    /**
     * 请求重定向
     * 
     * @throws Exception
     */
    protected void rountTask() throws Exception {
        // State 103 is reported before any network work so observers see the task leave its
        // previous state.
        mState.updateState(103, this);

        if (DebugConfig.debug_download) {
            DebugLog.traceDebug("AppTask", mInfo.getName() + ":开始收集下载信息...");
        }

        // Spaces are encoded before both the test and the request; only the test copy is
        // lower-cased, so "ACT=207" matches too.
        String url = mInfo.getUrl().replace(" ", "%20");
        // 走207接口的，需请求207接口
        if (url.toLowerCase().contains("act=207")) {
            requestAppInfoBy207(url);
        } else {
            // 其他直接下载的直接跳过
            rounted = true;
            // rounted is set before start(), so if the download later fails, the next run goes
            // straight to start() unless the error code forces re-download.
            start();
        }
    }

    /**
     * 请求207接口获取下载信息
     * 
     * @throws Exception
     * 
     */
    void requestAppInfoBy207(String url) throws Exception {
        if (DebugConfig.debug_download) {
            DebugLog.traceInfo("AppTask", "请求207接口地址：" + mInfo.getUrl());
        }

        // data is null only when a cancel was requested during the request, which is why parsing
        // is guarded by requestCancel.
        String data = doReqeustBy207(init207Url(url));
        JSONObject json = null;

        if (!requestCancel) {
            try {
                json = new JSONObject(data);

            } catch (JSONException e) {
                if (DebugConfig.debug_task_error) {
                    DebugLog.traceError("AppTask", e);
                }

                postError(-204);
                return;
            }

            // A missing "Code" key makes getInt throw JSONException, which propagates to the
            // caller instead of posting -204.
            int code = json.getInt("Code");

            // Only Code 0 counts as success: the result is applied, rounted is set and the
            // download begins; any other code posts -204.
            if (code == 0) {
                parseJsonDataBy207(json);
                rounted = true;
                start();
            } else {
                if (DebugConfig.debug_task_error) {
                    DebugLog.traceError("AppTask", json.toString());
                }

                postError(-204);
            }
        }
    }

    /**
     * 解析207返回的Json
     * 
     * @param json
     * @return String apk或npk或xdt的真实下载地址
     * @throws JSONException
     */
    private String parseJsonDataBy207(JSONObject json) throws JSONException {
        JSONObject result = json.getJSONObject("Result");
        // Each optional field falls back to the value mInfo already holds; fileUrl is required and
        // getString throws when it is absent.
        String packageName = result.optString("identifier", mInfo.getPackageName());
        String versionName = result.optString("versionName", mInfo.getVersionName());
        String resName = result.optString("resName", mInfo.getName());
        String icon = result.optString("icon", mInfo.getLogoUrl());
        int resId = result.optInt("resId", mInfo.getResId());
        int versionCode = result.optInt("versionCode", mInfo.getVersionCode());
        // Missing incrSize or size default to 0, and an incrSize of 0 means no incremental
        // download is offered.
        long incr_size = result.optLong("incrSize", 0);
        long size = result.optLong("size", 0);
        String fileUrl = result.getString("fileUrl");

        // 先decode。下面在区分是apk还是npk
        fileUrl = TaskUtil.decode(fileUrl);
        // Stays null unless backUpUrl holds a non-empty fileUrl; an empty string is turned back
        // into null so setBackupDownloadUrl never receives "".
        String backupFileUrl = null;
        
        JSONObject backUpUrlJson = result.optJSONObject("backUpUrl");
        
        if (backUpUrlJson != null){
        	backupFileUrl = backUpUrlJson.optString("fileUrl");
        	
        	if (!TextUtils.isEmpty(backupFileUrl)){
        		backupFileUrl = TaskUtil.decode(backupFileUrl);
        		LogUtil.i("NewIPDownload", "获取到备份下载地址：" + backupFileUrl);
        	}else{
        		backupFileUrl = null;
        	}
        }
        

        // by default.
        mInfo.setTaskType(AppTaskInfo.TaskType.APP_NORMAL);

        // 判断是否增量
        boolean needIncrement = incr_size != 0;
        // Incremental only when incrSize is non-zero and the package is installed: incrSize 1200
        // with the app present gives APP_INCREASE, incrFileUrl and size 1200; with the app absent,
        // leftover task files are cleared and the full size is used.
        if (needIncrement && ApplicationUtil.hasInstalledPackage(Enviroment.context, packageName)) {
            // 这个apk存在，即是增量升级
            mInfo.setTaskType(AppTaskInfo.TaskType.APP_INCREASE);
            // incrFileUrl is required in this branch, and the backup address is replaced by the
            // backup incrFileUrl or set to null.
            fileUrl = result.getString("incrFileUrl");
            fileUrl = TaskUtil.decode(fileUrl);
            
            if (backUpUrlJson != null){
            	backupFileUrl = backUpUrlJson.optString("incrFileUrl");
            	
            	if (!TextUtils.isEmpty(backupFileUrl)){
            		backupFileUrl = TaskUtil.decode(backupFileUrl);
            		LogUtil.i("NewIPDownload", "获取到备份下载地址：" + backupFileUrl);
            	}else{
            		backupFileUrl = null;
            	}
            }

            mInfo.setDownType(1);
            mInfo.setSize(incr_size);
        } else {
            if (needIncrement && !ApplicationUtil.hasInstalledPackage(Enviroment.context, packageName)) {
                // 要增量升级，但是这个apk不存在，清除相关的临时文件，再按正常流程下载
                TaskUtil.clearTaskAllFile(mInfo);
            }
            mInfo.setSize(size);

            // A full download stays APP_NORMAL unless the decoded URL ends in ".npk" in any letter
            // case.
            if (fileUrl.toLowerCase().endsWith(".npk")) {
                mInfo.setTaskType(AppTaskInfo.TaskType.APP_NPK);

            }
        }

        // 更新相关的信息
        AppTaskInfo old = new AppTaskInfo();
        // The old package name, version code and resource id are copied before mInfo is
        // overwritten, because both the provider update and notifyUpdateInfo take this snapshot
        // along with the updated info.
        old.setPackageName(mInfo.getPackageName());
        old.setVersionCode(mInfo.getVersionCode());
        old.setResId(mInfo.getResId());
        mInfo.setPackageName(packageName);
        mInfo.setVersionCode(versionCode);
        mInfo.setVersionName(versionName);
        mInfo.setResId(resId);
        mInfo.setName(resName);
        mInfo.setLogoUrl(icon);
        mInfo.changeReqeustFlag();

        // 更新到数据库
        getTaskInfoProvider().update(old, mInfo);
        // notify the update info
        mInfo.notifyUpdateInfo(old);

        // Hands the primary and backup addresses to the base download and reports state 19; the
        // returned URL is not used by requestAppInfoBy207.
        setDownloadUrl(fileUrl);
        setBackupDownloadUrl(backupFileUrl);
        this.updateState(19);

        if (DebugConfig.debug_download) {
            DebugLog.trace("AppTask", "获取后的下载地址：" + fileUrl);
        }
        return fileUrl;
    }

    /**
     * 从207接口请求
     * @param url 
     * @return 成功则返回Json字符串，取消则返回NULL
     * @throws IOException 网络请求失败
     */
    private String doReqeustBy207(String url) throws IOException {
        String data = null;
        try {
            HttpGet request = new HttpGet(url);
            // Each request gets a new client with 10-second connect and read timeouts and, when
            // TaskUtil allows, a proxy.
            client = new MyDefaultHttpClient();
            HttpParams params = client.getParams();
            HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
            HttpConnectionParams.setSoTimeout(params, 10 * 1000);
            TaskUtil.trySetProxy(client);

            CDNInfo cdn = mInfo.getCdnInfo();
            // Timestamps around execute bracket the request time in the CDN info, which also takes
            // the server IP and response details.
            cdn.beginTime = System.currentTimeMillis();
            HttpResponse resp = client.execute(request);
            cdn.endTime = System.currentTimeMillis();

            cdn.parseInfoFromHttpResponse(client.getIPAddress(), resp);

            data = EntityUtils.toString(resp.getEntity());
        } catch (IOException e) {
            // Rethrown unless a cancel was requested, in which case data stays null and is
            // returned as such.
            if (!requestCancel) {
                throw e;
            }
        } finally {
            // The client is shut down here once the body is read, and run shuts it down again in
            // its own finally.
            if (client != null)
                client.getConnectionManager().shutdown();
        }
        
        return data;
    }

    /**
     * 初始化207的Url
     * 
     * @param url
     * @return
     */
    private String init207Url(String url) {
        UrlParse up = new UrlParse(url);
        // Adds the download source as "auto", and error=1 when the info reports an earlier
        // request.
        up.putValue("auto", mInfo.getDownFrom());
        if (mInfo.isReqeusted()) {
            up.putValue("error", 1);
        }
        
        // With no iv the URL gets iv=4, iv=2 becomes iv=5, and any other value is kept.
        String iv = up.getValue("iv");
        
        // iv缺省为4，为2时改为5
        if (iv == null) 
        	up.putValue("iv", "4");
        else if (iv.equals("2"))
        	up.putValue("iv", "5");

        String icon = up.getValue("icon");
        if (!TextUtils.isEmpty(icon)) {
            try {
                // The icon parameter is URL-decoded into the logo; UTF-8 is supported on every
                // Java platform, so the empty catch is never reached.
                mInfo.setLogoUrl(URLDecoder.decode(icon, "UTF-8"));
            } catch (UnsupportedEncodingException e1) {
            }
        }

        // 附带本地已安装应用的版本信息
        Context context = Enviroment.context;
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = up.getValue("identifer");
            if (packageName == null || packageName.length() == 0) {     // 兼容identifer与identifier两种参数名
                packageName = up.getValue("identifier");
            }

            if (!TextUtils.isEmpty(packageName)) {
                // getPackageInfo throws NameNotFoundException for an app that isn't installed, so
                // none of the local-version parameters are added; for an installed app it adds
                // version name and code, increment=2, nt and the stored MD5.
                PackageInfo appInfo = pm.getPackageInfo(packageName, 0);
                String md5 = InstalledMd5Provider.getMd5(Teltatro.getContext(), packageName);
                up.putValue("localVersionName", appInfo.versionName);
                up.putValue("localVersionCode", Integer.toString(appInfo.versionCode));
                up.putValue("increment", String.valueOf("2"));
                up.putValue("nt", SystemVal.nt);
                up.putValue("md5", md5);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // 未安装则不附带本地信息
        }

        // Spaces in the rebuilt URL are encoded again before it is requested.
        return up.toString().replace(" ", "%20");
    }

    @Override
    public AppTaskInfo getInfo() {
        return mInfo;
    }

    @Override
    public AppTaskState getState() {
        return mState;
    }

    @Override
    public boolean equals(Object o) {
        boolean ret;
        if (o == null) {
            ret = false;
        } else if (!(o instanceof AppTask)) {
            ret = false;
        } else {
            // Two tasks are equal exactly when their infos are equal; state plays no part.
            ret = mInfo.equals(((AppTask) o).getInfo());
        }
        return ret;
    }

    @Override
    public void reset() {
        // Both the task state and the stored down state return to 10, and update() writes them
        // even when disableData is set.
        mState.setState(10);
        mInfo.setDownState(10);
        update();
    }

    @Override
    protected void onParsedSuffix(String suffix) {
        // Maps the suffix found by the download to a task type; ".xdt" means an incremental patch,
        // and any other suffix leaves the type unchanged.
        if (".apk".equals(suffix)) {
            mInfo.setTaskType(AppTaskInfo.TaskType.APP_NORMAL);
        } else if (".npk".equals(suffix)) {
            mInfo.setTaskType(AppTaskInfo.TaskType.APP_NPK);
        } else if (".xdt".equals(suffix)) {
            mInfo.setTaskType(AppTaskInfo.TaskType.APP_INCREASE);
        }
    }

    @Override
    protected void postDone() {
        // A suffix other than these three posts neither completion nor an error.
        String suffix = mInfo.getSuffix();
        if (".apk".equals(suffix)) {
            postApkDone();
        } else if (".npk".equals(suffix)) {
            postNpkDone();
        } else if (".xdt".equals(suffix)) {
            postXDTDone();
        }
    }

    private void postFinalDone(File done) {
        // On success the info gets state 15 and a finish time, is saved, reported and state 15 is
        // posted; on failure the file's MD5 goes into the CDN info, a hashing failure is only
        // printed, and -201 is posted.
        if (checkPackage(done)) {
            mInfo.setDownState(15);
            mInfo.setFinishTime(System.currentTimeMillis());
            // 更新本地的数据库
            updateDataBase();
            ReportForDownload.reportSuccess(mInfo);
            // 当任务变更了要变更状态
            updateState(15);
        } else {
        	try {
				String md5 = MD5Util.getFileMD5(done);
				mInfo.getCdnInfo().MD5 = md5;
			} catch (Exception e) {
				e.printStackTrace();
			}
            postError(-201);
        }
    }

    private void postApkDone() {
        if (DebugConfig.debug_download) {
            DebugLog.traceInfo("AppTask", "处理APK" + mInfo.toString());
        }
        postFinalDone(mInfo.getFileName());
    }

    /**
     * 文件合法的检查
     * 
     * @param file
     * @return true is OK
     */
    protected boolean checkPackage(File file) {
        boolean r = false;
        // A file counts as valid when it exists and the package manager can read archive info from
        // it; valid packages are also passed to BlackList.checkBlackList, whose result is not used
        // here.
        if (FileUtils.exist(file)) { // download file OK
            PackageInfo info = ApplicationUtil.getArchiveInfo(Enviroment.context, file.getAbsolutePath());
            if (info == null) {
                r = false;
            } else {
                r = true;
                BlackList.checkBlackList(info.packageName, file.getAbsolutePath());
            }
        }
        return r;
    }

    private void postXDTDone() {
        if (DebugConfig.debug_download) {
            DebugLog.traceInfo("AppTask", "处理XDT" + mInfo.toString());
        }

        // 更新状态到“正在合并”
        updateState(101);
        Context context = Enviroment.context;

        String old = null;
        try {
            PackageManager pm = context.getPackageManager();
            // The installed app's source APK is the base for the patch; if the package is not
            // installed, -205 is posted and nothing is merged.
            PackageInfo info = pm.getPackageInfo(mInfo.getPackageName(), 0);
            old = info.applicationInfo.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            postError(-205);
            return;
        }

        // create the APK file path
        String path = mInfo.dir() + mInfo.key();
        // Patch and output share one base path: "/d/k" gives "/d/k.xdt" as input and "/d/k.apk" as
        // output.
        String xdtPath = path + ".xdt";
        String apkPath = path + ".apk";
        BspatchUtil.patch(context, old, apkPath, xdtPath);
        File apk = new File(apkPath);
        // The merge is judged only by whether the output APK exists; on success the patch file is
        // deleted and the info points at the merged APK.
        if (!FileUtils.exist(apk)) { // 没有合并出的apk
        	try {
				String md5 = MD5Util.getFileMD5(xdtPath);
				mInfo.getCdnInfo().MD5 = md5;
			} catch (Exception e) {
				e.printStackTrace();
			}
            postError(-202);
        } else {
            new File(xdtPath).delete();
            mInfo.setFileName(apk);
            postFinalDone(apk);
        }
    }

    private void postNpkDone() {
        if (DebugConfig.debug_download) {
            DebugLog.traceInfo("AppTask", "处理NPK" + mInfo.toString());
        }

        try {
            String path = mInfo.dir() + mInfo.key();
            String npkFileName = path + ".npk";
            // Each resource gets its own extraction folder under the temporary storage directory,
            // named by its resource id.
            String tmpDirPath = Enviroment.tempStroageDir + mInfo.getResId() + "/";

            // 创建下载的临时文件夹
            File tmpDir = new File(tmpDirPath);
            if (!tmpDir.exists()) {
                tmpDir.mkdirs();
            }

            // 临时将下载的npk命名为.tmp避免解压过程自动删除
            String npkTmpName = npkFileName + ".tmp";
            File toRenameNpk = new File(npkFileName);
            toRenameNpk.renameTo(new File(npkTmpName));
            // The info points at the .tmp name until the archive is renamed back near the end; if
            // a later step fails, it stays under that name.
            mInfo.setFileName(new File(npkTmpName));

            // 解压npk文件
            ZipManager.ectract(npkTmpName, tmpDirPath, false, false);
            // 解释出的xml文件
            String xmlFileName = tmpDirPath + "npk.xml";

            // npk.xml must sit at the root of the extraction folder; a null or empty item list
            // throws and ends in -3.
            List<NpkUtil.NpkItem> items = NpkUtil.parseXml(xmlFileName);

            if (items == null || items.size() == 0) {
                throw new IOException("Parse NPK Config File Error");
            }
            // 只处理第一个item
            NpkUtil.NpkItem item = items.get(0);
            File oldApkFile = new File(tmpDirPath + item.itemName + "/" + item.apkFileName);
            // isWithin keeps the APK path from the config inside the extraction folder, so a name
            // containing ".." cannot reach outside it.
            if (oldApkFile.exists() && isWithin(tmpDir, oldApkFile)) {
                // The APK path is the archive path with its extension swapped: "/d/k.npk" becomes
                // "/d/k.apk".
                String apkFileFullPath = npkFileName.substring(0, npkFileName.lastIndexOf(".")) + ".apk";
                File apkFile = new File(apkFileFullPath);

                // 先更改apk文件名
                oldApkFile.renameTo(apkFile);

                Set<String> keys = item.map.keySet();
                File sdcardDir = Environment.getExternalStorageDirectory();
                for (String key : keys) {
                    String value = item.map.get(key);

                    // 处理/sdcard不规范的路径
                    if (!TextUtils.isEmpty(value) && value.startsWith("/sdcard")) {
                        // A target such as "/sdcard/Android/obb" is rebased onto the real external
                        // storage root followed by "/Android/obb".
                        value = value.replaceFirst("/sdcard", Environment.getExternalStorageDirectory().toString());
                    }

                    File srcData = new File(tmpDirPath + item.itemName + "/" + key);
                    File dir = new File(value);

                    // Entries whose source leaves the extraction folder or whose target leaves
                    // external storage are skipped; a failure inside cutFile throws and fails the
                    // whole NPK with -3.
                    if (!isWithin(tmpDir, srcData) || !isWithin(sdcardDir, dir)) {
                        continue;
                    }

                    // 尝试把文件移到sd卡指定目录
                    cutFile(srcData, dir);
                }

                // 删除临时解压目录
                FileUtils.deleteDirectory(tmpDirPath);

                // 更改临时npk文件名
                new File(npkTmpName).renameTo(new File(npkFileName));

                // The unpacked APK becomes the task file and goes through the same validation as a
                // plain APK download.
                mInfo.setFileName(new File(apkFileFullPath));
                postFinalDone(mInfo.getFileName());
            } else {
                throw new IOException("APK File not exist");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure here posts -3, and the extraction folder and .tmp name are left as
            // they were when the failure happened.
            postError(-3);
        }

    }

    /**
     * 判断文件是否位于指定目录之内
     */
    private static boolean isWithin(File base, File file) throws IOException {
        // Canonical paths resolve ".." and symbolic links; adding the separator keeps base "/t/12"
        // from matching "/t/123/x" while "/t/12/x" matches.
        String basePath = base.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return path.equals(basePath) || path.startsWith(prefix);
    }

    /**
     * 转移文件
     * 
     * @param srcFile
     * @param desFile
     * @throws IOException
     */
    private static void cutFile(File srcFile, File desFile) throws IOException {
        try {
            // A directory source gets its target created first; when the rename fails, a
            // directory's children are moved one by one through recursion and a plain file falls
            // back to FileUtil.moveFile.
            if (srcFile.exists() && srcFile.isDirectory() && !desFile.exists()) {
                desFile.mkdirs();
            }
            if (srcFile.exists()) {
                boolean succ = srcFile.renameTo(desFile);
                if (!succ) {
                    File[] files = srcFile.listFiles();
                    if (files != null) {
                        for (int k = 0; k < files.length; k++) {
                            File file = files[k];
                            File desFileNew = new File(desFile.getPath() + "/" + file.getName());
                            cutFile(file, desFileNew);
                        }
                    } else if (srcFile.isFile() && !FileUtil.moveFile(srcFile.getPath(), desFile.getPath())) {
                        // 普通文件改名失败（跨分区或目标目录不存在）时复制过去再删除原文件；仍失败则报错，不丢数据
                        throw new IOException();
                    }
                }
            }
        } catch (Exception e) {
        	// Any failure, including one from a recursive call, is rethrown as a new IOException
        	// without the original cause.
        	throw new IOException("剪切文件失败了");
        }
    }

    //////////////////////////////////////////// database interface
    @Override
    public int create() {
        disableData = false;
        // Returns 0 when the insert reports at least one row, -2 otherwise, and lets later updates
        // and deletes through again.
        return getTaskInfoProvider().insert(mInfo) > 0 ? 0 : -2;
    }

    @Override
    protected int deleteDataBase() {
        // Delete succeeds only when exactly one row changed, while updateDataBase below accepts
        // any positive count.
        return !disableData && getTaskInfoProvider().delete(mInfo) == 1 ? 0 : -2;
    }

    @Override
    protected int updateDataBase() {
        return !disableData && getTaskInfoProvider().update(mInfo, mInfo) > 0 ? 0 : -2;
    }

    @Override
    public int update() {
        // Writes straight through DataBaseHelper rather than the provider, ignores disableData and
        // always returns 0.
        DataBaseHelper.AppsSqliteHelper.update(mInfo, mInfo);
        return 0;
    }

    /**
     * Default provider that forwards each call to DataBaseHelper.AppsSqliteHelper and returns its
     * row count unchanged.
     */
    private class SoftTaskProvider implements ITaskDatabaseProvider<AppTaskInfo> {

        @Override
        public int insert(AppTaskInfo info) {
            return DataBaseHelper.AppsSqliteHelper.insert(info);
        }

        @Override
        public int update(AppTaskInfo oldInfo, AppTaskInfo info) {
            return DataBaseHelper.AppsSqliteHelper.update(oldInfo, info);
        }

        @Override
        public int delete(AppTaskInfo info) {
            return DataBaseHelper.AppsSqliteHelper.delete(info);
        }
    }

    /**
     * A provider set here replaces the default for insert, update and delete calls made after it.
     */
    public void setTaskInfoProvider(ITaskDatabaseProvider<AppTaskInfo> provider) {
        taskInfoProvider = provider;
    }

    private ITaskDatabaseProvider<AppTaskInfo> getTaskInfoProvider() {
        // With no provider set, a new SoftTaskProvider is made on each call; it has no fields, so
        // every instance behaves the same.
        return taskInfoProvider == null ? new SoftTaskProvider() : taskInfoProvider;
    }
}
