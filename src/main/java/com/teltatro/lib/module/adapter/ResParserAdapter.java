/*
 * Base for the response parsers. build stores the HTTP code, then either keeps a moved URL as the
 * message or hands the body to the subclass's parse, which decodes it with the Type that getType
 * supplies.
 */
package com.teltatro.lib.module.adapter;

import com.teltatro.lib.api.mart.HrMartBase;
import com.teltatro.lib.module.config.HrHttpStatus;

import java.lang.reflect.Type;

public abstract class ResParserAdapter<Result> extends AbsResBaseAdapter<Result> {
    // an http(s) url outside the mart host counts as a redirect
    public static boolean isRedirect(String location) {
        return location.length() > 0
                && !location.startsWith(HrMartBase.getHostNameExt())
                && location.toLowerCase().startsWith("http");
    }

    protected static final String INIT_ERR = "未知網路錯誤，請至消費儲值中心確認此次交易結果！";
    protected static final String JSON_ERR = "Json Parse Error";
    protected static final String PARSE_ERR = "Parse Error";
    protected static final String UNKONW_ERR = "Parse Unknown Error";

    protected abstract Type getType();

    public abstract void parse(String jsonRes);

    public void build(int httpCode, String jsonRes) {
        setHttpStatus(httpCode);
        if (getStatus().equals(HrHttpStatus.MovedUrl)) {
            //意外轉徨->回報網址
            setMessage(jsonRes);
        } else {
            parse(jsonRes);
        }
    }
}
