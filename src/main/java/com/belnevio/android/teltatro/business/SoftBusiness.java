/*
 * Adds software download tasks for a URL through TaskHelper, and reloads a WebView's original page
 * with the common URL parameters added.
 */
package com.belnevio.android.teltatro.business;

import android.content.Context;
import android.webkit.WebView;

import com.belnevio.android.teltatro.bean.ItemType;
import com.belnevio.android.teltatro.business.implement.AbstractDownloadBusiness;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.belnevio.pandaspace.download.flow.TaskHelper;

/**
 * 软件业务实现类，用于实现软件下载
 */
public class SoftBusiness extends AbstractDownloadBusiness {

    private Context mContext;
    
    /**
     * 构造方法
     * 
     * @param context 上下文
     */
    public SoftBusiness(Context context) {
        super(context);
        mContext = context;
    }
    
    /**
     * 下载软件
     * 
     * @param url 网址参数
     */
    public void downloadInfo(UrlParse url)
    {
        // The download is registered as a software item, keyed by the full URL string.
        TaskHelper.addTask(mContext, url.toString(), ItemType.SOFT, true);
    }
    
    /**
     * 重新加载
     * 
     * @param web 需要重新加载的WebView
     */
    public void refleshInfo(WebView web) {
            UrlParse url = new UrlParse();
            // Starts from the page's original URL rather than its current one, then adds the
            // common parameters before reloading.
            url.iniUrl(web.getOriginalUrl());
            UrlManager.setCommonUrlParam(url);
            LogUtil.i("SoftBusiness", url.toString());
            web.loadUrl(url.toString());
    }
}
