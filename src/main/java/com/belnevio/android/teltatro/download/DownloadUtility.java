package com.belnevio.android.teltatro.download;

import android.content.Context;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.util.content.StringUtil;
import com.belnevio.pandaspace.download.bean.TaskState;

/**
 * 下载状态与错误码的显示文字
 */
public class DownloadUtility {

    /**
     * 任务状态的提示文字：11等待，12/103连接中，13下载速度，14暂停，15完成，16错误原因。Other states
     * give "".
     */
    public static String getStateInfo(TaskState state) {
        Context ctx = Teltatro.getContext();
        switch (state.value()) {
            case 11:
                return ctx.getString(R.string.downloading_waiting);
            case 12:
            case 103:
                return ctx.getString(R.string.download_connecting);
            case 13:
                return StringUtil.formatFileSize((long) state.getSpeedValue()) + "/s";
            case 14:
                return ctx.getString(R.string.download_paused);
            case 15:
                return ctx.getString(R.string.download_finished);
            case 16:
                return getErrorStr(state.getErrorCode());
            default:
                return "";
        }
    }

    /**
     * 错误码的提示文字。No space (-14) has its own text; every other code is the down_fail text
     * followed by the reason, so the notification can group them by that prefix.
     */
    public static String getErrorStr(int errorCode) {
        Context ctx = Teltatro.getContext();
        if (errorCode == -14) {
            return ctx.getString(R.string.no_space_error_message);
        }
        int reason;
        switch (errorCode) {
            case -12:
            case -401:
            case -402:
            case -403:
            case -404:
            case -405:
            case -406:
            case -407:
            case -408:
                // 网络异常、超时、无法连接或域名解析失败
                reason = R.string.download_error_network;
                break;
            case -10:
            case -15:
            case -409:
                // 下载地址无效或无法取得文件
                reason = R.string.download_url_error;
                break;
            case -201:
                // 下载的安装包无法解析
                reason = R.string.download_error_package;
                break;
            default:
                reason = R.string.download_error_unknown;
                break;
        }
        return ctx.getString(R.string.down_fail) + "(" + ctx.getString(reason) + ")";
    }
}
