/*
 * Static helpers for the download manager, with no state of their own. The init methods read saved
 * task rows from the database helpers, rebuild each row into a task with a size and state, and put
 * it into a map the caller passes in, keyed by the task's key(). Other helpers build app keys,
 * delete a task's files, turn network exceptions into negative error codes and parse Content-Range
 * sizes and URL suffixes. They also follow HTTP redirects by hand with HEAD requests, decrypt
 * DESede strings and set a WAP proxy on an HTTP client.
 */
package com.belnevio.pandaspace.download.mgr;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;

import com.belnevio.android.teltatro.util.code.Base64;
import com.belnevio.android.teltatro.util.content.TelephoneUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.NetTypeUtil;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.bean.AppTaskState;
import com.belnevio.pandaspace.download.bean.CDNInfo;
import com.belnevio.pandaspace.download.bean.DataPackageTaskInfo;
import com.belnevio.pandaspace.download.bean.PicTaskInfo;
import com.belnevio.pandaspace.download.bean.RingTaskInfo;
import com.belnevio.pandaspace.download.bean.TaskInfo;
import com.belnevio.pandaspace.download.bean.TaskState;
import com.belnevio.pandaspace.download.bean.ThemeTaskInfo;
import com.belnevio.pandaspace.download.task.AppTask;
import com.belnevio.pandaspace.download.task.OtherTask;
import com.belnevio.pandaspace.download.task.Task;
import com.belnevio.pandaspace.download.util.DebugConfig;
import com.belnevio.pandaspace.download.util.DebugLog;
import com.nd.secret.util.DESede;
import com.nd.secret.util.Hex;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.ProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

public class TaskUtil {

    /**
     * 获取当前的网络类型
     */
    public static String currentConnetionType(Context context) {
        String mNetWorkType = "";
        try {

            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

            mNetWorkType = mNetworkInfo.getTypeName().toLowerCase();

            if (!mNetWorkType.equals("wifi")) {
                mNetWorkType = mNetworkInfo.getExtraInfo().toLowerCase();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            mNetWorkType = "";
        }

        return mNetWorkType;
    }

    /**
     * Every row returned by the apps table becomes an AppTask, and a later row with the same key
     * replaces an earlier one in the map. The other init methods follow the same steps for their
     * own table and task class, so calling several of them fills one shared map.
     */
    public static void initAppTaskFromDir(Map<String, Task<?, ?>> tasks) {
        ArrayList<AppTaskInfo> appTasks = DataBaseHelper.AppsSqliteHelper.search();

        for (AppTaskInfo ti : appTasks) {
            LogUtil.i("TaskUtil", "retrievalAppTaskFromDir()：：数据库软件名称  = " + ti.getPackageName());
            ti.init();

            // A row saved with down state 0 whose finished file is already on disk is moved to
            // state 15 before done() is asked below.
            if (ti.getDownState() == 0 && ti.existDoneFile()) {
                ti.setDownState(15);
            }
            AppTaskState state = new AppTaskState();
            state.setCurrSize(ti.getCurrSize());
            state.setTotalSize(ti.getSize());

            // The task state is 15 when done() holds and 14 otherwise, and its sizes are copied
            // from the row so progress can be shown before any network work.
            if (ti.done()) {
                state.setState(15);
            } else {
                state.setState(14);
            }

            tasks.put(ti.key(), new AppTask(ti, state));
        }
        // tasks.size() counts the whole map, so when this runs after other init calls the logged
        // number includes their entries too.
        if (DebugConfig.debug_task_mgr) {
            DebugLog.trace("TaskUtil", "已查找到软件个数：" + tasks.size());
        }

    }

    /**
     * Same rebuild as initAppTaskFromDir, but it reads the picture table and wraps each row in an
     * OtherTask.PicTask with a plain TaskState.
     */
    public static void initPicTask(Map<String, Task<?, ?>> tasks) {
        ArrayList<PicTaskInfo> picTasks = DataBaseHelper.PictureSqliteHelper.searchAll();
        for (PicTaskInfo ti : picTasks) {
            ti.init();

            if (ti.getDownState() == 0 && ti.existDoneFile()) {
                ti.setDownState(15);
            }
            TaskState state = new TaskState();
            state.setCurrSize(ti.getCurrSize());
            state.setTotalSize(ti.getSize());

            if (ti.done()) {
                state.setState(15);
            } else {
                state.setState(14);
            }

            tasks.put(ti.key(), new OtherTask.PicTask(ti, state));
        }
        if (DebugConfig.debug_task_mgr) {
            DebugLog.trace("TaskUtil", "已查找到图像个数：" + tasks.size());
        }
    }

    /**
     * Rebuilds ring tasks from the ring table into OtherTask.RingTask entries, following the same
     * steps as the picture loader.
     */
    public static void initRingTaskFromDir(Map<String, Task<?, ?>> tasks) {
        ArrayList<RingTaskInfo> ringTasks = DataBaseHelper.RingSqliteHelper.searchAll();
        for (RingTaskInfo ti : ringTasks) {
            ti.init();

            if (ti.getDownState() == 0 && ti.existDoneFile()) {
                ti.setDownState(15);
            }
            TaskState state = new TaskState();
            state.setCurrSize(ti.getCurrSize());
            state.setTotalSize(ti.getSize());

            if (ti.done()) {
                state.setState(15);
            } else {
                state.setState(14);
            }

            tasks.put(ti.key(), new OtherTask.RingTask(ti, state));
        }
        if (DebugConfig.debug_task_mgr) {
            DebugLog.trace("TaskUtil", "已查找到铃声个数：" + tasks.size());
        }
    }

    /**
     * Rebuilds theme tasks from the theme table into OtherTask.ThemeTask entries, following the
     * same steps as the picture loader.
     */
    public static void initThemeTaskFromDir(Map<String, Task<?, ?>> tasks) {
        ArrayList<ThemeTaskInfo> themeTasks = DataBaseHelper.ThemeSqilteHelper.searchAll();
        for (ThemeTaskInfo ti : themeTasks) {
            ti.init();

            if (ti.getDownState() == 0 && ti.existDoneFile()) {
                ti.setDownState(15);
            }
            TaskState state = new TaskState();
            state.setCurrSize(ti.getCurrSize());
            state.setTotalSize(ti.getSize());

            if (ti.done()) {
                state.setState(15);
            } else {
                state.setState(14);
            }

            tasks.put(ti.key(), new OtherTask.ThemeTask(ti, state));
        }
        if (DebugConfig.debug_task_mgr) {
            DebugLog.trace("TaskUtil", "已查找到主题个数：" + tasks.size());
        }
    }

    /**
     * Rebuilds data package tasks into OtherTask.DataPackageTask entries, following the same steps
     * as the picture loader.
     */
    public static void initDataPackageTaskFromDir(Map<String, Task<?, ?>> tasks) {
        ArrayList<DataPackageTaskInfo> dataPackageTasks = DataBaseHelper.DataPackageSqliteHelper.searchAll();
        for (DataPackageTaskInfo ti : dataPackageTasks) {
            ti.init();

            if (ti.getDownState() == 0 && ti.existDoneFile()) {
                ti.setDownState(15);
            }
            TaskState state = new TaskState();
            state.setCurrSize(ti.getCurrSize());
            state.setTotalSize(ti.getSize());

            if (ti.done()) {
                state.setState(15);
            } else {
                state.setState(14);
            }

            tasks.put(ti.key(), new OtherTask.DataPackageTask(ti, state));
        }
        if (DebugConfig.debug_task_mgr) {
            DebugLog.trace("TaskUtil",
                    "已查找到数据包的个数：" + tasks.size());
        }
    }

    /**
     * 应用软件任务的命名规则：“包名_版本号”
     */
    public static String nameRule(AppTaskInfo appTaskInfo) {
        return nameApkKeyRule(appTaskInfo.getPackageName(), appTaskInfo.getVersionCode());
    }

    public static String nameApkKeyRule(String packageName, int versionCode) {
        // The version code is passed as a String so MessageFormat cannot add digit grouping. For
        // example, package "com.a.b" with version 1234 gives "com.a.b_1234", not "com.a.b_1,234".
        return MessageFormat.format("{0}_{1}", packageName, String.valueOf(versionCode));
    }

    /**
     * Used by tryRequestURByRedirect: check is asked about each redirect target in turn, and
     * onSuccess is called once, with the first target that passes.
     */
    public interface IRedirectURLCallback {
        /**
         * 判断结果是否满足要求
         **/
        boolean check(String url);

        /**
         * 获取满足条件的结果
         **/
        void onSuccess(String url);

    }

    /**
     * The Java system property "teltatro.server.deskey" gives the key of the server the "teltatro.server"
     * setting names.
     */
    public static String decode(String data) {
        // When the property is unset, the literal default string is parsed as the hex key.
        String key = System.getProperty("teltatro.server.deskey", "YOUR_DESEDE_KEY_HEX");
        return TaskUtil.decode(data, key);
    }

    static String decode(String data, String key) {
        // The key is parsed outside the try, so a bad hex key throws to the caller. A bad Base64
        // input or a failed decryption is only printed, and the method then returns null.
        byte[] keyBytes = Hex.hex2byte(key);
        DESede Des = new DESede(keyBytes);
        String decodeUrl = null;
        try {
            decodeUrl = Des.decryptStr(Base64.decode(data));
        } catch (Exception e) {

            e.printStackTrace();
        }
        return decodeUrl;
    }

    /**
     * 手动跟随重定向（最多3次），判断是否得到满足回调条件的地址
     */
    public static boolean tryRequestURByRedirect(String reqUrl, DefaultHttpClient httpClient,
            IRedirectURLCallback callback) throws Exception {
        HttpUriRequest req = null;

        // This handler never asks for a redirect, so the client hands each 3xx response back
        // unchanged and requestMayRedirect can inspect its Location header itself. The handler
        // stays set on the caller's client after this method returns.
        RedirectHandler redirectHandler = new RedirectHandler() {
            @Override
            public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
                return false;
            }

            @Override
            public URI getLocationURI(HttpResponse response, HttpContext context)
                    throws ProtocolException {
                return null;
            }
        };
        httpClient.setRedirectHandler(redirectHandler);
        req = new HttpHead(reqUrl);
        // Starting at 3, the count is decremented before each request and a follow-up happens only
        // while it is still above 0. That makes at most three HEAD requests: 3→2 on the first, 2→1
        // on the second, 1→0 on the third, then no more.
        return requestMayRedirect(3, req, httpClient, callback);
    }

    private static boolean requestMayRedirect(int reqeustTimes,
            HttpUriRequest req, DefaultHttpClient httpClient,
            IRedirectURLCallback callback) throws Exception {
        boolean correctBool = false;
        HttpResponse response;

        reqeustTimes--;
        // Response interceptors are cleared before every hop, including the recursive ones, so
        // each HEAD request runs without them.
        httpClient.clearResponseInterceptors();
        response = httpClient.execute(req);
        int state = response.getStatusLine().getStatusCode();

        boolean redirectBool = isRedirect(state);
        if (redirectBool) {
            String newUri = getRedirectUrl(response);
            // 判断转址URI的内容是否有效
            if (callback.check(newUri)) {
                callback.onSuccess(newUri);
                correctBool = true;
            } else {
                if (TextUtils.isEmpty(newUri)) {
                    correctBool = false;
                } else if (reqeustTimes > 0) {
                    req = new HttpHead(newUri);
                    correctBool = requestMayRedirect(reqeustTimes, req,
                            httpClient, callback);
                }
            }
        } else {
            // A status that is not 301, 302 or 303, such as 200 or 404, ends the chain with false
            // without calling the callback.
            correctBool = false;
        }
        return correctBool;
    }

    private static boolean isRedirect(int code) {
        boolean redirectBool = false;
        switch (code) {
            case 200:
                redirectBool = false;
                break;
            case 301:
            case 302:
            case 303:
                redirectBool = true;
                break;
            default:
                redirectBool = false;
                break;
        }
        return redirectBool;
    }

    private static String getRedirectUrl(HttpResponse response) {
        Header locationHeader = response.getFirstHeader("Location");
        String newUri = locationHeader.getValue();
        // Spaces are encoded because the URL is later passed to new HttpHead(String), which goes
        // through URI.create and rejects raw spaces.
        newUri = newUri.replaceAll(" ", "%20");
        return newUri;
    }

    /**
     * The instanceof tests run in order and the first match wins. ConnectException is a
     * SocketException, so it gets -404, and only other SocketExceptions reach -12. Any exception
     * that matches no test gives -3.
     */
    public static int getErrorCode(Exception e) {
        int error = -3;

        if (e instanceof SocketTimeoutException) {
            error = -403;
        } else if (e instanceof ConnectTimeoutException) {
            error = -402;
        } else if (e instanceof NoHttpResponseException) {
            error = -401;
        } else if (e instanceof ConnectException) {
            error = -404;
        } else if (e instanceof HttpHostConnectException) {
            error = -405;
        } else if (e instanceof UnknownHostException) {
            error = -407;
        } else if (e instanceof UnknownServiceException) {
            error = -406;
        } else if (e instanceof SocketException) {
            error = -12;
        }

        return error;
    }

    /**
     * 异常与错误码的对应关系，与 getErrorCode 的区别在于未知主机时返回 -408
     */
    public static int getErrorCode207(Exception e) {
        int error = -3;

        if (e instanceof SocketTimeoutException) {
            error = -403;
        } else if (e instanceof ConnectTimeoutException) {
            error = -402;
        } else if (e instanceof NoHttpResponseException) {
            error = -401;
        } else if (e instanceof ConnectException) {
            error = -404;
        } else if (e instanceof HttpHostConnectException) {
            error = -405;
        } else if (e instanceof UnknownHostException) {
            error = -408;
        } else if (e instanceof UnknownServiceException) {
            error = -406;
        } else if (e instanceof SocketException) {
            error = -12;
        }

        return error;
    }

    /**
     * The temp flag removes "<key>.tmp", "<key><suffix>.md.cfg" and "<key><suffix>.md". The done
     * flag removes "<key>.img" for theme tasks and "<key>" plus each entry of getSuffixArray().
     * Files that are missing are skipped, and the results of delete() are ignored.
     */
    public static void clearTaskAllFile(TaskInfo taskInfo, boolean deleteDoneFile, boolean deleteTempFile) {
        if (deleteTempFile) {
            File temp = new File(taskInfo.dir(), taskInfo.key() + ".tmp");
            if (temp.exists()) {
                temp.delete();
            }
            temp = new File(taskInfo.dir(), taskInfo.key() + taskInfo.getSuffix() + ".md.cfg");
            if (temp.exists()) {
                temp.delete();
            }

            temp = new File(taskInfo.dir(), taskInfo.key() + taskInfo.getSuffix() + ".md");
            if (temp.exists()) {
                temp.delete();
            }
        }

        if (deleteDoneFile) {
            if (taskInfo instanceof ThemeTaskInfo) {
                File temp = new File(taskInfo.dir(), taskInfo.key() + ".img");
                if (temp.exists()) {
                    temp.delete();
                }
            }

            ArrayList<String> arrays = taskInfo.getSuffixArray();
            for (String suffix : arrays) {
                File temp = new File(taskInfo.dir(), taskInfo.key() + suffix);
                if (temp.exists()) {
                    temp.delete();
                }
            }
        }
    }

    public static void clearTaskAllFile(TaskInfo taskInfo) {
        clearTaskAllFile(taskInfo, true, true);
    }

    /**
     * 获取断点续传的httpresponse文件的大小，无Content-Range头时返回-1
     */
    public static long getRangeContentSize(HttpResponse response) {
        long size = -1;
        Header[] headers = response.getHeaders("Content-Range");

        // Takes the total after the last slash. For example, "bytes 200-999/1000" gives 1000. A
        // total that is not a number, such as "*", makes parseLong throw NumberFormatException.
        if (headers.length > 0) {
            String v = headers[0].getValue();
            int bp = v.lastIndexOf('/');
            String ns = v.substring(bp + 1);
            size = Long.parseLong(ns.trim());
        }

        return size;
    }

    /**
     * 数据拷贝
     * 
     * @param original
     *            被拷贝的数组
     * @param newLenght
     *            要拷贝的新长度
     */
    public static byte[] copyOf(byte[] original, int newLenght) {
        // A longer new length pads with zero bytes and a shorter one truncates: copying {1,2,3} to
        // length 5 gives {1,2,3,0,0}. A negative length throws NegativeArraySizeException.
        byte[] result = new byte[newLenght];
        System.arraycopy(original, 0, result, 0, Math.min(original.length, newLenght));

        return result;
    }

    /**
     * 根据url解析后缀名
     */
    public static String parseSuffix(String data) {
        String suffix = "";

        int index = data.indexOf("?");
        if (index == -1) {
            index = data.lastIndexOf(".");
            if (index == -1) {
                suffix = "";
            } else {
                suffix = data.substring(index);
            }
        } else {
            String tempData = data.substring(0, index);
            int temp = tempData.lastIndexOf(".");
            if (temp != -1 && temp < index) {
                suffix = tempData.substring(temp, index);
            } else {
                suffix = "";
            }
        }

        return suffix;
    }

    /**
     * Copies the given timing and size values into a new CDNInfo and stamps endTime with the
     * current time. The response is parsed only when it is non-null, after the plain fields have
     * been set.
     */
    public static CDNInfo createCDN(String url, String hostIP, int failcode,
            long bTime, long responseTime, long sourceBytes, double speed,
            HttpResponse resp) {
        HttpResponse response = resp;
        String requestUrl = url;
        CDNInfo ci = new CDNInfo();
        ci.cdnFileUrl = requestUrl;
        ci.failcode = failcode;
        ci.beginTime = bTime;
        ci.responseTime = responseTime;
        ci.endTime = System.currentTimeMillis();
        ci.speed = speed;
        ci.finalUrl = url;
        ci.sourceBytes = sourceBytes;
        ci.hostIP = hostIP;

        if (response != null) {
            ci.parseInfoFromHttpResponse(hostIP, response);
        }

        return ci;
    }

    public static void trySetProxy(AbstractHttpClient httpClient) {
        // Reads the shared context from Enviroment.context, which must already be set before this
        // runs.
        Context context = Enviroment.context;

        if (DebugConfig.debug_download) {
            DebugLog.trace("TaskUtil", "当前网络类型："
                    + TaskUtil.currentConnetionType(context));
        }

        // The proxy is set only when Wi-Fi is off, the network is WAP and the system default proxy
        // host is non-empty. In every other case the client keeps its existing parameters.
        if (!TelephoneUtil.isWifiEnable(context)) {
            if (NetTypeUtil.isWap(context)) {

                String host = Proxy.getDefaultHost();
                int port = Proxy.getDefaultPort();

                if (!TextUtils.isEmpty(host)) {

                    if (DebugConfig.debug_download) {
                        DebugLog.trace("TaskUtil", "代理为：" + host + "," + port);
                    }

                    HttpHost conHost = new HttpHost(host, port);
                    // "http.route.default-proxy" is the Apache HttpClient parameter for the
                    // default proxy, so every request from this client goes through host:port.
                    httpClient.getParams().setParameter("http.route.default-proxy", conHost);
                }
            }
        }
    }

    /**
     * Returns true only for -201, -202 and -205. Every other code, including the network codes
     * from getErrorCode, gives false.
     */
    public static boolean needRedownload(int errorCode) {
        boolean result = false;
        switch (errorCode) {
            case -201:
                result = true;
                break;
            case -202:
                result = true;
                break;
            case -205:
                result = true;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * 计算是否有足够的空间完成下载和移动
     * 
     * @param size
     * @param currSize
     * @param leftSpace
     * @return 如果返回值为true，则代表空间足够
     */
    public static boolean checkAvailableSpace(long size, long currSize, long leftSpace) {
        boolean result = true;
        long difference = size - currSize;
        // 50 MiB is 52,428,800 bytes, which still fits in an int before it is widened to long.
        long maxValue = 50 * 1024 * 1024;
        // Above 50 MiB, the free space must exceed the remaining bytes plus 50 MiB. For example,
        // size 100 MiB with 30 MiB done needs more than 120 MiB. Otherwise it must exceed twice
        // the remaining bytes. For example, size 10 MiB with 4 MiB done needs more than 12 MiB.
        // Both comparisons are strict, so equal space returns false.
        if (size > maxValue) {
            result = leftSpace > difference + maxValue;
        } else {
            result = leftSpace > 2 * difference;
        }
        return result;
    }

}
