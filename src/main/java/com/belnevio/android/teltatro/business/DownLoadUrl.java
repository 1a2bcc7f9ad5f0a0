/*
 * Asks the softs.ashx endpoint under SystemConst.BASE_URL for download details. getUrlByResourceId
 * makes a blocking act 224 call and returns Result.downloadUrl. getScanDownloadUrl sends a URL
 * through act 230 and reports the Code and a '$'-joined string to a listener.
 */
package com.belnevio.android.teltatro.business;

import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.JSONUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

public class DownLoadUrl {
    private static String tag       = "DownLoadUrl";

    private static int    act_223   = 223;
    private static int    act_224   = 224;
    private static int    act_230   = 230;
    private static String base_url  = SystemConst.BASE_URL + "/softs.ashx?";

    public static interface OnFinishListener {
        void onFinish(int code, String result);
    }

    /**
     * 根据软件id取得下载地址
     * @param resId 资源id
     * @return 下载地址，失败时为 null
     */
    public static String getUrlByResourceId(String resId) {
        String url = null;
        try {
            String _url = base_url + JSONUtil.getCommonUrlParam(act_224);
            JSONObject json = JSONUtil.loadJSON(_url + "&resId=" + resId);
            // Only Code 0 yields a URL. Any other Code, a null response or a parse error returns
            // null.
            if (json != null) {
                int code = json.getInt("Code");
                if (code == 0) {
                    JSONObject result = json.getJSONObject("Result");
                    url = result.getString("downloadUrl");
                }
            }
        } catch (Exception e) {
            LogUtil.w(tag, "json解析失败：" + e.getMessage());
        }
        return url;
    }

    /**
     * 根据链接地址取得下载地址信息
     * @param url 链接地址
     * @param onFinishListener 结果回调
     */
    public static void getScanDownloadUrl(String url, OnFinishListener onFinishListener) {

        String resulStr = "";
        // Code stays -1 and the result string stays empty if the request fails before Code is
        // read.
        int code = -1;
        try {
            String param = "&url=" + URLEncoder.encode(url) + "&iv=" + 2;
            String _url = base_url + JSONUtil.getCommonUrlParam(act_230);
            JSONObject json = JSONUtil.loadJSONOther(_url, param);
            if (json != null) {
                code = json.getInt("Code");
                // Codes 0 and 9 both join downloadUrl, icon, name, star, size and downnum with
                // '$', in that order. If Result lacks a field, the listener gets code 0 with an
                // empty string, because Code was read before the exception.
                if (code == 0 || code == 9) {
                    JSONObject result = json.getJSONObject("Result");
                    resulStr = result.getString("downloadUrl") + "$" + result.getString("icon") + "$"
                            + result.getString("name") + "$" + result.getString("star") + "$"
                            + result.getString("size") + "$" + result.getString("downnum");
                } else {
                    resulStr = json.getString("ErrorDesc");
                }
            }
        } catch (Exception e) {
            LogUtil.w(tag, "json解析失败：" + e.getMessage());
        } finally {
            // The call sits in finally so the listener runs once even after an exception. It runs
            // on the calling thread.
            onFinishListener.onFinish(code, resulStr);
        }
    }
}
