/*
 * Holds the state shared by the GET, POST and PUT requests: HTTP parameters and a context with a
 * cookie store, both built on first use and reused by every invoke on the same instance, plus the
 * request object and the last status code and body. Subclasses implement invoke and write results
 * through setHttpCode and setHttpResult. Until a response arrives, getHttpCode returns -1 and
 * getHttpResult returns an empty string.
 */
package com.teltatro.lib.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.teltatro.lib.module.request.AbsReqAdapter;

import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.client.CookieStore;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * HTTP Web API 核心基礎類別<br/>
 * 透過泛型方式彈性處理來源和回應的資料<br/>
 * 所有 HTTP API 均無執行緒管理, 必需自己處理多執行緒執行
 */
public abstract class AbsNet<Request> {
    /**
     * isOverRepeateTime allows this many calls before it reports true.
     */
    protected static int MAX_REPEATE = 3;
    protected static String HEADER_ACCEPT = "application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5,application/youtube-client,application/json";

    private HttpParams mHttpParams;
    private HttpContext mHttpContext;
    private Request mRequest;
    private int repeatTime = 0;
    private int mHttpCode = -1;
    private String mHttpResult = "";
    private boolean isHandleRedirect = false;

    protected abstract boolean invoke(String url) throws IOException;

    /**
     * Increments before comparing: with MAX_REPEATE at 3, the first three calls return false and
     * the fourth returns true. repeatTime only ever grows in this class.
     */
    protected boolean isOverRepeateTime(){
        repeatTime++;
        return (repeatTime > MAX_REPEATE);
    }

    /** 是否自動處理 HTTP 轉址 */
    public void switchHandlerRedirect(boolean handler){
        this.isHandleRedirect = handler;
    }

    /** 設定 Request 資料*/
    public void setRequest(Request request){
        mRequest = request;
    }

    /** 取得原始資料*/
    public Request getRequest(){return mRequest;}

    /** 取得固定資料*/
    protected AbsReqAdapter getData(){
        // Returns null for requests that are not AbsReqAdapter. The subclasses' header and body
        // builders call getData without a null check, so their requests must be adapters.
        if (mRequest instanceof AbsReqAdapter){
            return (AbsReqAdapter)mRequest;
        }
        else {
            return null;
        }
    }

    protected void setHttpCode(int code){mHttpCode = code;}

    /** 取得 HTTP 狀態代碼*/
    public int getHttpCode(){return mHttpCode;}

    protected void setHttpResult(String result){mHttpResult = result;}

    /** 取得 HTTP 的回應資料*/
    public String getHttpResult(){return mHttpResult;}

    protected HttpContext getHttpContext(){
        if (mHttpContext == null)
        {
            // Built once per instance. The client reads cookies from "http.cookie-store", so
            // cookies received by one call are sent on later calls through this object.
            mHttpContext = new BasicHttpContext();
            CookieStore	cookieStore	=	new	BasicCookieStore();
            mHttpContext.setAttribute("http.cookie-store", cookieStore);
        }

        return mHttpContext;
    }

    protected HttpParams getHttpParams(){
        if (mHttpParams == null)
        {
            // Timeouts are 10000 ms each: for getting a connection from the manager, for
            // connecting, and for socket reads.
            mHttpParams = new BasicHttpParams();
            mHttpParams.setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.RFC_2109);
            mHttpParams.setParameter(ClientPNames.HANDLE_REDIRECTS, Boolean.valueOf(false));
            ConnManagerParams.setTimeout(mHttpParams, 10000L);
            HttpConnectionParams.setConnectionTimeout(mHttpParams, 10000);
            HttpConnectionParams.setSoTimeout(mHttpParams, 10000);
        }
        // Applies the current switchHandlerRedirect setting on every call, turning redirects on
        // or off.
        mHttpParams.setParameter(ClientPNames.HANDLE_REDIRECTS, Boolean.valueOf(isHandleRedirect));
        return mHttpParams;
    }

    protected String getJsonForGson(Request data){
        // Only fields marked @Expose are written, and nulls are written out explicitly. A new Gson
        // is built on every call.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .enableComplexMapKeySerialization()
                .serializeNulls()
                .setPrettyPrinting()
                .create();
        return gson.toJson(data);
    }

    /* 通用工具 */

    protected static StringEntity getEntity(String data){
        // If the charset is rejected, the stack trace is printed and null is returned, so callers
        // may receive null.
        StringEntity entity = null;
        try{
            entity = new StringEntity(data, "UTF-8");
        }
        catch (UnsupportedCharsetException e){
            e.printStackTrace();
        }
        return entity;
    }
}
