/*
 * WebView bridge named MyCardBilling. Its SCRIPT passes the page's body HTML to getResult, which
 * parses it with MyCardAdapter and calls onCompleted or onFailed.
 */
package com.teltatro.lib.network.handler;

import android.webkit.JavascriptInterface;

import com.teltatro.lib.api.mart.HrMartBase;
import com.teltatro.lib.module.adapter.MyCardAdapter;

public abstract class MyCardBillingJavaScriptInterface extends BaseJavaScriptInterface{

    public static final String TAG = "MyCardBilling";
    public static final String SCRIPT = BASE_SCRIPT.replace("{TAG}", TAG);

    /**
     * A URL counts as a callback only when it starts with HrMartBase.getHostNameExt(), compared
     * case-sensitively.
     */
    public static final boolean isCallback(String url){
        boolean result = false;
        if (url.startsWith(HrMartBase.getHostNameExt())){
            result = true;
        }
        return result;
    }

    /**
     * SCRIPT reaches this method only if the object is exposed under TAG. Android calls it on a
     * WebView background thread, not the UI thread.
     */
    @JavascriptInterface
    public void getResult(String json){
        MyCardAdapter adapter = new MyCardAdapter();
        adapter.parse(json);
        if (adapter.isSuccess()){
            onCompleted(adapter.getData());
        }
        else{
            onFailed(adapter.getMessage());
        }
    }
}
