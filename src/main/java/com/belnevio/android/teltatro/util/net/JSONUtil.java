/*
 * Sends HTTP requests whose replies are JSON text, and keeps a disk cache of replies keyed by URL
 * that is revalidated with If-Modified-Since. The public get, post and put helpers build an Apache
 * HttpClient request and pass it to request(), which sets timeouts, an optional mobile proxy and
 * gzip acceptance before cacheFilterBusiness executes it. cacheFilterBusiness serves the cached
 * file on a 304 reply when the file parses as JSON and the reply carries Last-Modified. Otherwise
 * it reads the network body and stores it with the server's Last-Modified time as the file's
 * modification time. The loadJSON variants add common URL parameters, parse the reply and return
 * null when a failure happens before parsing.
 */
package com.belnevio.android.teltatro.util.net;

import android.content.Context;
import android.net.Proxy;
import android.text.TextUtils;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.business.UrlManager;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.domain.AddressInfoManager;
import com.belnevio.android.teltatro.util.content.StringUtil;
import com.belnevio.android.teltatro.util.content.TelephoneUtil;
import com.belnevio.android.teltatro.util.data.FileUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

    /**
     * Log tag shared by every log call in this class.
     */
    static String tag = JSONUtil.class.getSimpleName();

     public static String post (String uri, String content) throws ClientProtocolException, IOException, JSONException {

         // HttpPost(String) parses the string with URI.create, which rejects a raw space, so
         // spaces are encoded first; other illegal characters are not handled.
         uri = uri.replaceAll(" ", "%20");
         HttpPost request = new HttpPost(uri);
         // The body is sent exactly as given, so content must already be form-encoded key=value
         // pairs.
         request.setHeader("Content-Type","application/x-www-form-urlencoded");
         StringEntity stringEntity = new StringEntity(content);
         request.setEntity(stringEntity);
         return request(request);
     }

    /**
     * Unlike post and get, spaces are not encoded here, so uri must already be a valid URI; the
     * APP_KEY header is sent on every call.
     */
    public static String pnsPut (String uri , String content) throws ClientProtocolException, IOException, JSONException {
        HttpPut request = new HttpPut(uri);
        request.setHeader("Content-Type","application/x-www-form-urlencoded");
        request.setHeader("APP_KEY", "YOUR_APP_KEY");
        StringEntity stringEntity = new StringEntity(content);
        request.setEntity(stringEntity);
        return request(request);
    }

    public static String get (String uri) throws ClientProtocolException, IOException, JSONException {

        uri = uri.replaceAll(" ", "%20");
        HttpGet request = new HttpGet(uri);
        return request(request);
    }

    /**
     * Returns whatever cacheFilterBusiness returns, which is null when it catches any exception,
     * so callers must expect null rather than an exception.
     */
    private static String request (HttpRequestBase request) throws IOException, ClientProtocolException {
        //请求超时
        int timeoutConnection = 15000;
        //读取超时
        int timeoutSocket = 60000;
        HttpParams params = new BasicHttpParams();
        // A 15 s connect timeout and a 60 s read timeout; these are set on the request itself, so
        // they take precedence over the client defaults used in cacheFilterBusiness.
        HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
        HttpConnectionParams.setSoTimeout(params, timeoutSocket);
        // A proxy is applied only when the Wi-Fi check reports false; Proxy.getDefaultHost gives
        // the system mobile proxy, and a null or empty host means a direct connection.
        if (!TelephoneUtil.isWifiEnable(Teltatro.getContext())) {

            String proxyHost = Proxy.getDefaultHost();
            if (proxyHost != null && !proxyHost.equals("")) {
                HttpHost proxy = new HttpHost(proxyHost, Proxy.getDefaultPort());
                params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }
        }

        // setHostAndHeader may change the request; its result only decides whether the resulting
        // URI is logged.
        boolean ret = AddressInfoManager.getInstance().setHostAndHeader(request);
        if (ret) {
            LogUtil.d(tag, "AddressInfoManager :" + request.getURI().toString());
        }
        // Replaces the request's params with the timeout and proxy settings built above.
        request.setParams(params);
        // The server may answer compressed; getHttpContent undoes gzip when Content-Encoding says
        // so.
        request.addHeader("Accept-Encoding", "gzip");
        String retSrc = cacheFilterBusiness(Teltatro.getContext(), request);
        if (!TextUtils.isEmpty(retSrc)) {
            LogUtil.d(tag, "return size:" + retSrc.length());
        }
        return retSrc;
    }

    /**
     * The gzip branch reads line by line and drops line breaks, and it decodes with the platform
     * default charset. The plain branch keeps the body as is, using EntityUtils' charset rules.
     */
    private static String getHttpContent (HttpResponse httpResponse) throws IllegalStateException, IOException {
        String retSrc = "";
        Header header = httpResponse
                .getFirstHeader("Content-Encoding");
        if (header != null
                && header.getValue().equalsIgnoreCase("gzip")) {// gzip格式
            InputStream in = httpResponse.getEntity().getContent();
            GZIPInputStream gisTream = new GZIPInputStream(in);
            InputStreamReader inputStreamReader = new InputStreamReader(gisTream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuffer buffer = new StringBuffer();
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                buffer.append(line);
            }
            bufferedReader.close();
            inputStreamReader.close();
            gisTream.close();
            in.close();
            retSrc = buffer.toString();
            LogUtil.d(tag, "返回的数据是gzip压缩");
        } else {
            retSrc = EntityUtils.toString(httpResponse.getEntity());
        }
        return retSrc;
    }

    /**
     * Common parameters go into the URL, not the body. Any exception, including an empty or
     * non-JSON reply, is logged and null is returned.
     */
    public static JSONObject loadJSONByPost (String url, String args) {
        UrlParse uri = new UrlParse(url);
        UrlManager.setCommonUrlParam(uri);
        JSONObject jobj = null;
        try {
            String content = JSONUtil.post(uri.toString(), args);
            jobj = new JSONObject(content);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            LogUtil.e(tag, "请求 json 数据异常,url:" + url);
        }

        return jobj;
    }

    public static JSONObject loadJSON (String url) {
        return loadJSON(url, null);
    }

    /**
     * An empty reply returns null. When cachePath is non-null, the raw text is also written there;
     * this copy is separate from the HTTP cache. If "Code" is missing, getInt throws, but jobj is
     * already set, so the parsed object is still returned. The same holds when the file write
     * fails.
     */
    public static JSONObject loadJSON (String uri, String cachePath) {
        JSONObject jobj = null;

        UrlParse url = new UrlParse(uri);
        UrlManager.setCommonUrlParam(url);

        String urlStr = url.toString();

        try {
            String content = JSONUtil.get(urlStr);
            //如果返回为空，直接return
            if (StringUtil.isNullOrEmpty(content))
                return jobj;
            jobj = new JSONObject(content);
            JSONUtil.jsonObjectToFile(content, cachePath, null);
            int resultCode = jobj.getInt("Code");

            if (resultCode != 0)
                LogUtil.e(tag, "result code 不为 0：" + jobj);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            LogUtil.e(tag, "请求 json 数据异常,url:" + urlStr);
        }

        return jobj;
    }

    /**
     * otherParams is appended verbatim after the common parameters with no separator added, so the
     * caller supplies its own. There is no empty-reply check, so an empty reply fails the JSON
     * parse and returns null.
     */
    public static JSONObject loadJSONOther (String uri, String otherParams) {
        UrlParse url = new UrlParse(uri);
        UrlManager.setCommonUrlParam(url);
        uri = url.toString();
        uri = uri + otherParams;
        JSONObject jobj = null;

        try {
            String content = "";
            // CR and LF are stripped because they can come in with otherParams and would break URI
            // parsing.
            uri = uri.replaceAll("\r", "");
            uri = uri.replaceAll("\n","");
            content = JSONUtil.get(uri);
            jobj = new JSONObject(content);
            // A null path makes this a no-op, so nothing is cached here.
            JSONUtil.jsonObjectToFile(content, null, null);
            int resultCode = jobj.getInt("Code");

            if (resultCode != 0){
                LogUtil.e(tag, "result code 不为 0：" + jobj);
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
            LogUtil.e(tag, "请求 json 数据异常,url:" + uri);
        }

        return jobj;
    }

    /**
     * A null localPath does nothing. Otherwise, any existing file is deleted and recreated, then
     * written with FileWriter. A non-null date becomes the file's modification time, which
     * cacheFilterBusiness later sends as If-Modified-Since.
     */
    public static void jsonObjectToFile (String jObjStr, String localPath, Date date) throws IOException {
        if (localPath != null) {
            File localFile = FileUtil.createFile(localPath);
            if (localFile.exists()) {
                localFile.delete();
            }
            localFile.createNewFile();
            Writer writer = new FileWriter(localPath);
            try {
                writer.write(jObjStr.toString());
            }
            finally {
                writer.close();
            }
            if (date != null) {
                localFile.setLastModified(date.getTime());
            }
        }
    }

    /**
     * maxAge is a maximum age in milliseconds. An older file is deleted and null is returned.
     * Lines are concatenated without breaks, and a read error leaves whatever was read so far.
     */
    public static String getContentFromFile (String filepath, long maxAge) {
        String content = null;
        if (filepath != null) {
            File file = new File(filepath);
            if (file.exists()) {
                long modifyTime = file.lastModified();
                // Example: maxAge 3600000 and a file modified two hours ago gives 7200000 >
                // 3600000, so the file is deleted and null is returned. An empty file that is
                // young enough returns "".
                if (System.currentTimeMillis() - modifyTime > maxAge) {
                    file.delete();
                }
                else {
                    content = "";
                    BufferedReader br = null;
                    try {

                        br = new BufferedReader(new FileReader(file));
                        String str;
                        while ((str = br.readLine()) != null) {
                            content += str;
                        }
                    }
                    catch (Exception e) {
                        e.getStackTrace();
                        LogUtil.w(tag, "加载json文件失败" + e.getMessage());
                    }
                    finally {
                        if (br != null) {
                            try {
                                br.close();
                            }
                            catch (IOException e) {
                                LogUtil.w(tag, "加载json文件失败" + e.getMessage());
                            }
                        }
                    }
                }
            }
        }
        return content;
    }

    /**
     * Returns null for a null path or a missing file, and "" for an empty file; there is no age
     * check. After a full read, the modification time is set to ifModDate, so the stamp that
     * cacheFilterBusiness relies on is kept.
     */
    public static String getContentFromFile (String filepath, Date ifModDate) {
        String content = null;
        if (filepath != null) {
            File file = new File(filepath);
            if (file.exists()) {
                content = "";
                BufferedReader br = null;
                try {
                    br = new BufferedReader(new FileReader(file));
                    String str;
                    while ((str = br.readLine()) != null) {
                        content += str;
                    }
                    if (ifModDate != null) {
                        file.setLastModified(ifModDate.getTime());
                    }
                }
                catch (Exception e) {
                    e.getStackTrace();
                    LogUtil.w(tag, "加载json文件失败" + e.getMessage());
                }
                finally {
                    if (br != null) {
                        try {
                            br.close();
                        }
                        catch (IOException e) {
                            LogUtil.w(tag, "加载json文件失败" + e.getMessage());
                        }
                    }
                }
            }
        }
        return content;
    }

    public static String getCommonUrlParam (int act) {
        // Example: act 5 gives "act=5&" followed by the common parameters that UrlManager puts on
        // an empty UrlParse.
        String param = "act=" + act + "&";
        UrlParse fakeUrl = new UrlParse();
        UrlManager.setCommonUrlParam(fakeUrl);
        param += fakeUrl.getUrlParam();
        return param;
    }

    /**
     * The key is "<act>_<hashCode>" when the URL has an act value, else only the hash. Example:
     * act=12 and hashCode -345 give "12_-345". A non-numeric act makes Integer.valueOf throw
     * NumberFormatException.
     */
    public static String getCacheHttpKey (String urlStr) {
        StringBuffer keyBuff = new StringBuffer();
        int urlStrHC = urlStr.hashCode();
        UrlParse url = new UrlParse(urlStr);
        String act = url.getValue("act");
        if (!TextUtils.isEmpty(act)) {
            int actValue = Integer.valueOf(act);
            keyBuff.append(actValue);
            keyBuff.append("_");
        }
        keyBuff.append(urlStrHC);
        return keyBuff.toString();
    }

    public static String getCacheHttpPath (String urlStr) {
        UrlParse urlParse = new UrlParse(urlStr);
        // nt and saveflow are removed from the parsed URL before the cache key is derived from
        // toStringWithoutParam().
        urlParse.removeValue("nt");
        urlParse.removeValue("saveflow");
        return new StringBuilder(SystemConst.CACHE_HTTP_DATA_DIR).append(getCacheHttpKey(urlParse.toStringWithoutParam())).toString();
    }

    /**
     * Returns the reply text, from the cache or the network, or null on any exception. The cache
     * file is named by getCacheHttpPath, and its modification time stores the server's
     * Last-Modified value.
     */
    public static String cacheFilterBusiness (Context context, HttpRequestBase httpget) {
        String retSrc = null;
        String urlstr = null;
        String urlFilePath = null;
        Date lastDate = null;
        boolean fileIsExist = false;
        DefaultHttpClient defaultHttpClient = null;
        try {
            urlstr = httpget.getURI().toString();
            if (TextUtils.isEmpty(urlstr)) {
                return null;
            }
            LogUtil.v(tag, "URL：" + urlstr);
            // 根据地址获取缓存文件的路径
            urlFilePath = getCacheHttpPath(urlstr);
            final File f = new File(urlFilePath);
            // The file's modification time is taken as the date of the cached copy.
            if (f.exists()) {
                fileIsExist = true;
                lastDate = new Date(f.lastModified());
                LogUtil.v(tag, "EXIST PATH：" + urlFilePath);
            }
            // Each call builds its own client on a ThreadSafeClientConnManager, reusing the
            // default client's scheme registry and params; the finally block shuts it down.
            DefaultHttpClient baseHttpClient = new DefaultHttpClient();
            ClientConnectionManager mClientConnectionManager = baseHttpClient.getConnectionManager();
            HttpParams params = baseHttpClient.getParams();
            SchemeRegistry schemeRegistry = mClientConnectionManager.getSchemeRegistry();
            ThreadSafeClientConnManager threadSafeClientConnManager = new ThreadSafeClientConnManager(params, schemeRegistry);
            defaultHttpClient = new DefaultHttpClient(threadSafeClientConnManager, params);
            if (fileIsExist) {
                LogUtil.v(tag, "添加参数If-Modified-Since:" + DateUtils.formatDate(lastDate));
                // Sent only when a cached copy exists, so the server can answer 304 instead of
                // resending the body.
                httpget.addHeader("If-Modified-Since", DateUtils.formatDate(lastDate));
            }
            HttpResponse httpResponse = defaultHttpClient.execute(httpget);
            boolean isDateValidate = false;
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            LogUtil.v(tag, "返回的statusCode:" + statusCode);
            // A 304 is used only when a cached file exists; without one, the response is read from
            // the network below.
            if (fileIsExist && statusCode == HttpStatus.SC_NOT_MODIFIED) {// 服务端数据未修改
                LogUtil.i(tag, "从本地获取数据");
                // 获取本地文件内容
                retSrc = getContentFromFile(urlFilePath, lastDate);
                try {
                    // The cached text must parse as JSON before it is trusted; a corrupt or
                    // partial file fails here.
                    new JSONObject(retSrc);
                    isDateValidate = true;
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    isDateValidate = false;
                }
                if (isDateValidate) {
                    Header lastModifiedDateHeader = httpResponse.getFirstHeader("Last-Modified");
                    if (lastModifiedDateHeader != null) {
                        // A badly formatted date makes parseDate throw; the outer catch then
                        // returns the cached text already in retSrc.
                        Date date = DateUtils.parseDate(lastModifiedDateHeader.getValue());
                        f.setLastModified(date.getTime());
                    }
                    else {
                        LogUtil.e(tag, "服务端数据返回有误，必须附带Last-Modified参数");
                        // 缺少Last-Modified时继续按网络返回处理
                        isDateValidate = false;
                    }
                }
                else {
                    // The conditional header is removed so that the repeated request gets a full
                    // body instead of another 304.
                    httpget.removeHeaders("If-Modified-Since");
                    httpResponse = defaultHttpClient.execute(httpget);
                }
            }
            // Reached on any non-304 reply, on a repeated request, or on a 304 that lacks
            // Last-Modified.
            if (isDateValidate == false) {
                retSrc = getHttpContent(httpResponse);
                Header lastModifiedDateHeader = httpResponse.getFirstHeader("Last-Modified");
                // Without Last-Modified the page is not cacheable, so any old copy is removed.
                if (lastModifiedDateHeader == null) {
                    if (fileIsExist) {
                        f.delete();
                        LogUtil.v(tag, "删除该文件");
                    }
                }
                else {
                    String lastModify = lastModifiedDateHeader.getValue();
                    if (fileIsExist) {
                        LogUtil.v(tag, "更新最新时间：" + lastModify);
                    }
                    else {
                        LogUtil.v(tag, "该页需缓存：" + lastModify);
                    }
                    // The server's date is stored as the modification time. Example: Last-Modified
                    // "Tue, 01 Jan ..." is written to the file, and the next call sends that same
                    // date in If-Modified-Since.
                    jsonObjectToFile(retSrc, urlFilePath, DateUtils.parseDate(lastModify));
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // 必须释放DefaultHttpClient，资源才能归还
            if (defaultHttpClient != null) {
                // Shutting down the per-call connection manager releases its connections; without
                // it, each call would leave one open.
                defaultHttpClient.getConnectionManager().shutdown();
            }
        }
        return retSrc;
    }

}
