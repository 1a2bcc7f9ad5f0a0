/*
 * WebView bridge named HappyGo. Its SCRIPT becomes
 * javascript:window.HappyGo.getResult(document.body.innerHTML);, which sends the page HTML to
 * getResult for HappyGoAdapter to parse.
 */
package com.teltatro.lib.network.handler;

import android.webkit.JavascriptInterface;

import com.teltatro.lib.module.adapter.HappyGoAdapter;

public abstract class HappyGoJavascriptInterface extends BaseJavaScriptInterface{

    public static final String TAG = "HappyGo";
    public static final String SCRIPT = BASE_SCRIPT.replace("{TAG}", TAG);

    /**
     * Both checks match the text anywhere in the URL, not only as a path or a prefix.
     */
    public static final boolean isResult(String url){
        return url.contains("ResultHappyGoExchange");
    }

    public static final boolean isCancel(String url){
        return url.contains("AbortHappyGoExchange");
    }

    @JavascriptInterface
    public void getResult(String json){
        HappyGoAdapter adapter = new HappyGoAdapter();
        adapter.parse(json);
        if (adapter.isSuccess()){
            onCompleted(adapter.getData());
        }
        else{
            onFailed(adapter.getMessage());
        }
    }
}
