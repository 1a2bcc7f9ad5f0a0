/*
 * Base for WebView JavaScript bridges: each subclass puts its own name into BASE_SCRIPT and
 * reports page results through onCompleted or onFailed.
 */
package com.teltatro.lib.network.handler;

import com.teltatro.lib.module.result.TradingResult;

public abstract class BaseJavaScriptInterface {
    static final String BASE_SCRIPT = "javascript:window.{TAG}.getResult(document.body.innerHTML);";
    public static final String BLANK = "about:blank";

    public abstract void onCompleted(TradingResult result);
    public abstract void onFailed(String result);

    /**
     * The check ignores case, so "ABOUT:BLANK" matches; url must not be null.
     */
    public static boolean isAboutBlank(String url){
        return url.toLowerCase().equals(BLANK);
    }
}
