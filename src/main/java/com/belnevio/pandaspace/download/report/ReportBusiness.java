/*
 * Holds three Runnable reporters that build requests with UrlParse and send them with JSONUtil, so
 * callers run them off the main thread. ReportAct101 sends a signed count request to the
 * statistics URL, adds per-task counters from ReportProvider, and passes the reply to
 * JinjinResultHandler only for install reports (statType 5). ReportAct11 posts download-failure
 * details to the statistics URL. ReportAct7 posts install-failure details to user.ashx under
 * SystemConst.KEYWORD_URL.
 */
package com.belnevio.pandaspace.download.report;

import android.content.Context;
import android.text.TextUtils;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.business.UrlManager;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.data.SystemVal;
import com.belnevio.android.teltatro.provider.InstalledMd5Provider;
import com.belnevio.android.teltatro.util.content.DateUtil;
import com.belnevio.android.teltatro.util.content.TelephoneUtil;
import com.belnevio.android.teltatro.util.net.JSONUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.bean.CDNInfo;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

public class ReportBusiness {
    
    /**
     * Callers pass statisticsType 4 for a finished download and 5 for a finished install.
     */
    public static final class ReportAct101 implements Runnable{

        private int resId;
        private int resType;
        private int statisticsType;
        private long createTime;
        private String key;
        /**
         * A value of 1 is sent as resource source 2, and any other value as 1.
         */
        private int resourseFrom;
        /**
         * Extra query parameters copied into the request. The field may be null.
         */
        HashMap<String, String> otherParams;
        
        public ReportAct101(int resId, int resType, int statisticsType, long createTime, String key, int resourseFrom
        ,HashMap<String, String> otherParams) {
            this.resId = resId;
            this.resType = resType;
            this.statisticsType = statisticsType;
            this.otherParams = otherParams;
            this.createTime  = createTime;
            this.key = key;
            this.resourseFrom = resourseFrom;
        }

        @Override
        public void run() {
            // Failures are printed and dropped, so the thread that runs this never sees an
            // exception.
            try{
                startReport();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        
        private void startReport(){
            UrlParse urlPas = new UrlParse();
            urlPas.iniUrl(UrlManager.getStatisticsUrl());
            urlPas.putValue("act", "101");
            urlPas.putValue("mt", "4");
            urlPas.putValue("statType", statisticsType);
            urlPas.putValue("resType", resType);
            urlPas.putValue("resId", resId);
            // point is read back from the statistics URL. An empty value or the literal text
            // "null" becomes "", so the signed text ends with a comma, for example
            // "imei,42,1234,".
            String point = urlPas.getValue("point");
            if (TextUtils.isEmpty(point) || "null".equals(point)) {
                point = "";
            }
            String sign = ReportHelper.getSign(String.valueOf(resId), point);
            urlPas.putValue("sign", sign);
            urlPas.putValue("chl", SystemVal.channel);
            // 额外的key-value参数
            if (null != otherParams) {
                Set<String> keys = otherParams.keySet();
                for (String key : keys) {
                    String value = otherParams.get(key);
                    urlPas.putValue(key, value);
                }
            }
            // The counter type is 1 for download reports and 2 otherwise. ReportAct11 uses type 3
            // for failures.
            int type = 0;
            if (statisticsType == 4) {
                type = 1;
            } else {
                type = 2;
            }
            int resSource  = 1;
            if (resourseFrom == 1) {
                resSource = 2;
            }
            // ReportProvider adds the counters for this type, task key and creation time to the
            // URL before it is sent.
            ReportProvider.appendTimes(type, key, createTime, urlPas, resSource);
            final JSONObject json = JSONUtil.loadJSON(urlPas.toString());
            // json may be null if the request failed. postResult then returns without showing
            // anything.
            if (5 == statisticsType) {
                JinjinResultHandler.postResult(json);
            }
        }
    }

    /**
     * Reports a failed download. The task fields go in a form body and act=11 goes in the URL.
     */
    public static final class ReportAct11 implements Runnable {

        private AppTaskInfo info;
        private int errorCode;

        public ReportAct11(AppTaskInfo info, int error) {
            this.info = info;
            errorCode = error;
        }

        @Override
        public void run() {
            Context context = Teltatro.getContext();
            try {
                // With no network, or if the check throws, the report is dropped and never
                // retried.
                if (!TelephoneUtil.isNetworkAvailable(context)) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // CDN data is optional. Without it, fileMd5 and cdnFileUrl are sent as "" and the
            // header block is empty.
            final CDNInfo cdnInfo = info.getCdnInfo();
            UrlParse serverUrlPas = new UrlParse();
            serverUrlPas.putValue("resId", info.getResId());
            serverUrlPas.putValue("indentifier", info.getPackageName());
            serverUrlPas.putValue("versionName", info.getVersionName());
            serverUrlPas.putValue("versionCode", info.getVersionCode());
            serverUrlPas.putValue("fileMd5", cdnInfo != null ? cdnInfo.MD5 : "");
            serverUrlPas.putValue("error", info.getErrorCount());
            serverUrlPas.putValue("size", (int) info.getSize());
            // The URL is encoded because it is sent as a value inside the form body.
            serverUrlPas.putValue("downloadUrl", URLEncoder.encode(info.getUrl()));
            // cdnheader
            StringBuffer headerbuffer = new StringBuffer();
            // The header block is "X-PS-FileMD5:<md5>", then a tab and newline, then cdnHeader. It
            // is built only when cdnHeader is non-empty and is sent encoded.
            if (cdnInfo != null && !TextUtils.isEmpty(cdnInfo.cdnHeader)) {
                headerbuffer.append("X-PS-FileMD5:" + cdnInfo.MD5);
                headerbuffer.append("\t\n");
                headerbuffer.append(cdnInfo.cdnHeader);
            }
            serverUrlPas.putValue("cdnHeader", URLEncoder.encode(headerbuffer.toString()));
            serverUrlPas.putValue("cdnFileUrl", cdnInfo != null ? cdnInfo.cdnFileUrl : "");
            serverUrlPas.putValue("failcode", errorCode);
            serverUrlPas.putValue("downloadTime", DateUtil.getDateFormateString());
            int resSource  = 1;
            if (info.getDownFrom() == 1) {
                resSource = 2;
            }
            // Counter type 3 with the same key, creation time and source mapping as ReportAct101.
            int error = ReportProvider.getTimes(3, info.key(), info.getCreateTime(), resSource);
            serverUrlPas.putValue("error", error);
            
            UrlParse urlPas = new UrlParse();
            urlPas.iniUrl(UrlManager.getStatisticsUrl());
            urlPas.putValue("act", "11");
            urlPas.putValue("error", error);
            // act and error travel in the query string. serverUrlPas supplies only its parameters
            // as the POST body.
            JSONUtil.loadJSONByPost(urlPas.toString(), serverUrlPas.getUrlParam());
        }
    }
    

    /**
     * Reports a failed install to user.ashx, including the installer's error message.
     */
    public static final class ReportAct7 implements Runnable{
        
        private AppTaskInfo info;
        private String errorMsg;

        public ReportAct7(AppTaskInfo appTaskInfo, String errorMsg) {
            this.info = appTaskInfo;
            this.errorMsg = errorMsg;
        }

        @Override
        public void run() {
            Context context = Teltatro.getContext();
            UrlParse urlParse = new UrlParse();
            // The network check comes before the null check, so both cases end silently.
            if (!TelephoneUtil.isNetworkAvailable(context)){
                return;
            }
            if ((info == null)){
                return ;
            }
            urlParse.iniUrl(SystemConst.KEYWORD_URL);
            urlParse.appendRegion("user.ashx");
            urlParse.putValue("act", "7");
            urlParse.putValue("mt", "4");
            urlParse.putValue("osv", SystemVal.firmwareVersion);
            urlParse.putValue("sv", SystemVal.versionName);
            // The query carries the OS and client versions. The task details are built by
            // getErrorMsg and sent as the body.
            JSONUtil.loadJSONByPost(urlParse.toString(), getErrorMsg(context, info));
        }
        
        /**
         * The body uses the task given to the constructor. Inside the body, sv carries the task's
         * version code.
         */
        private String getErrorMsg(Context context, AppTaskInfo taskInfo){
            UrlParse url = new UrlParse();
            url.putValue("resId", info.getResId());
            url.putValue("indentifier", info.getPackageName());
            url.putValue("versionName", info.getVersionName());
            url.putValue("sv", info.getVersionCode());
            url.putValue("size", (int)info.getSize());
            url.putValue("downloadUrl", info.getUrl());
            url.putValue("errorDesc", errorMsg);
            // clientStoreName is the download directory joined to the task key with a slash.
            url.putValue("clientStoreName", info.dir() + "/" + info.key() );
            url.putValue("isIncr", (info.getTaskType() == AppTaskInfo.TaskType.APP_INCREASE)? 1 : 0);
            // fileMd5 is the MD5 that InstalledMd5Provider holds for the package, not the CDN
            // value.
            url.putValue("fileMd5", InstalledMd5Provider.getMd5(context, info.getPackageName()));
            url.putValue("downloadTime", DateUtil.getDateFormateString());
            return url.getUrlParam();
        }
    }
}
