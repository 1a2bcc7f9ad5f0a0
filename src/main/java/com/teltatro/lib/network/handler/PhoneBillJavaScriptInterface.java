/*
 * WebView bridge named PhoneBill. Its SCRIPT sends document.body.innerHTML to getResult, and
 * PhoneBillAdapter decides the result. URL classification is left to PhoneBillAdapter.
 */
package com.teltatro.lib.network.handler;

import android.webkit.JavascriptInterface;

import com.teltatro.lib.module.adapter.PhoneBillAdapter;

public abstract class PhoneBillJavaScriptInterface extends BaseJavaScriptInterface{

    public static final String TAG = "PhoneBill";
    public static final String SCRIPT = BASE_SCRIPT.replace("{TAG}", TAG);

    /**
     * Both URL checks return PhoneBillAdapter's answer unchanged.
     */
    public static final boolean isCallback(String url){
        boolean result = false;
        if (PhoneBillAdapter.isCallback(url)){
            result = true;
        }
        return result;
    }

    public static final boolean isRedirect(String url){
        boolean result = false;
        if (PhoneBillAdapter.isRedirect(url)){
            result = true;
        }
        return result;
    }

    @JavascriptInterface
    public void getResult(String json){
        PhoneBillAdapter adapter = new PhoneBillAdapter();
        adapter.parse(json);
        if (adapter.isSuccess()){
            onCompleted(adapter.getData());
        }
        else{
            onFailed(adapter.getMessage());
        }
    }
}
