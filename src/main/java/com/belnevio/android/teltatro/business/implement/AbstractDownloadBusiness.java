/*
 * Resolves a download that may need a login and a payment first. payDownload makes sure there is a
 * session, logging in first and refreshing the web page if needed, then calls
 * getRequestDownloadUrl. That method asks PayFor for a response and branches on its code. Code 3
 * carries a download URL directly. Code 4 carries an order that is paid through PayFor, after
 * which a signed download URL is built from the order. Both paths end in the subclass's
 * downloadInfo, while refleshInfo lets the subclass redraw the page.
 */
package com.belnevio.android.teltatro.business.implement;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.belnevio.android.teltatro.bean.NetBean;
import com.belnevio.android.teltatro.bean.OrderBean;
import com.belnevio.android.teltatro.business.UrlManager;
import com.belnevio.android.teltatro.data.SystemVal;
import com.belnevio.android.teltatro.download.PayFor;
import com.belnevio.android.teltatro.sessionmanage.SessionBusiness;
import com.belnevio.android.teltatro.util.code.WebEncryptUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.belnevio.android.teltatro.util.ui.ToastUtil;

import org.json.JSONObject;

public abstract class AbstractDownloadBusiness {
    /**
     * Used for the error toasts and passed to PayFor when paying.
     */
    private Context mContext;

    public AbstractDownloadBusiness(Context context) {
        super();
        mContext = context;
    }

    public void download(UrlParse urlParse) {
        downloadInfo(urlParse);
    }

    public void payDownload(final UrlParse parse, final WebView web) {
        if (!isLogin(parse)) {
            // Only the success callback is handled. If login does not succeed, nothing further
            // happens on this path.
            SessionBusiness.getInstance().login(new SessionBusiness.AbsOnLoginListener() {
                @Override
                public void OnLoginSuccess() {
                    // 此处再次登陆成功
                    // 刷新界面的数据
                    reflesh(web);
                    // The page is refreshed first, and then the download request goes out.
                    getRequestDownloadUrl(parse);
                }
            });
        } else {
            getRequestDownloadUrl(parse);
        }
    }

    public void reflesh(WebView web) {
        // A null WebView is skipped, so callers without a page can pass null.
        if (null != web) {
            refleshInfo(web);
        }
    }

    private boolean isLogin(UrlParse parse) {
        // Depends only on the session state; the parse argument is not consulted.
        return SessionBusiness.getInstance().isLogined();
    }

    /**
     * 根据不同的返回码，进行不同的业务逻辑处理。
     * 
     * @param urlParse
     */
    public void getRequestDownloadUrl(UrlParse urlParse) {
        PayFor pay = new PayFor();
        NetBean bean = pay.requestDownloadUrl(urlParse);
        switch (bean.getCode()) {
        case 3:
            // Code 3: the result JSON carries a downloadUrl, which gets the common parameters
            // added.
            UrlParse downloadParse = praseDownloadUrl(bean);
            if (null != downloadParse) {
                download(downloadParse);
            } else {
                // The same toast resource is shown on every failure branch except code 2.
                ToastUtil.showToast(mContext, 2131297165);
            }
            break;
        case 4:
            // Code 4: the result carries an order and a post-payment download URL, and payment
            // runs before any download.
            OrderBean orderBean = praseResultPaySuccess(bean);
            if (null != orderBean) {
                doPay(pay, orderBean);
            } else {
                ToastUtil.showToast(mContext, 2131297165);
            }
            break;
        case 2:
            // Code 2 is only logged and the user sees no toast.
            LogUtil.e(AbstractDownloadBusiness.class.getSimpleName(), "流程异常，验证登陆失败。");
            break;
        default:
            LogUtil.e(AbstractDownloadBusiness.class.getSimpleName(),
                    "can not get download url");
            ToastUtil.showToast(mContext, 2131297165);
            break;
        }
    }

    private void doPay(PayFor pay, final OrderBean pbean) {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread.
        pay.payForGoods(mContext, pbean, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                // Only what == 1 continues to the download. Every other result from the payment is
                // ignored.
                case 1:

                    String tag = "AbstractDownloadBusiness";
                    LogUtil.d(tag, "str=.................");
                    // 在此处实现获取下载地址。
                    String str = pbean.getDownloadUrl();
                    LogUtil.d(tag, "str=" + str);
                    UrlParse payForRequest = new UrlParse();
                    payForRequest.iniUrl(str);

                    String imsi = SystemVal.imsi;
                    String imei = SystemVal.imei;
                    // The resource id comes from the query string of the order's post-payment URL.
                    String resId = payForRequest.getValue("resId");
                    String orderId = pbean.getOrderId();

                    StringBuilder sb = new StringBuilder();
                    // The signing input is orderId, resId, IMEI and IMSI concatenated without
                    // separators. For example, "9", "7", "A" and "B" give "97AB", and a null value
                    // appears as "null".
                    String fr = new StringBuilder(String.valueOf(orderId)).append(resId).append(imei).append(imsi).toString();
                    // encrypt's return value becomes ts, and the text it leaves in sb becomes
                    // sign.
                    payForRequest.putValue("ts", String.valueOf(WebEncryptUtil.encrypt(fr, sb)));
                    payForRequest.putValue("sign", sb.toString());
                    // The common parameters are added after ts and sign.
                    UrlManager.setCommonUrlParam(payForRequest);

                    download(payForRequest);
                    break;
                default:
                    break;
                }
            }
        });
    }

    /**
     * 解析orderjson 获取与order相关的数据
     * 
     * @param bean
     * @return
     */
    private OrderBean praseResultPaySuccess(NetBean bean) {
        OrderBean orderBean = new OrderBean();
        try {
            JSONObject jo = new JSONObject(bean.getResult());
            orderBean.iniOrderBeanFromJSON(jo.getJSONObject("order"));
            // The quantity is always set to "1".
            orderBean.setNumbers(1 + "");
            orderBean.setDownloadUrl(jo.getString("downloadUrlForSnsPaySuccess"));
        } catch (Exception e) {
            e.printStackTrace();
            // Any missing key or bad JSON gives null, which the caller turns into the error toast.
            orderBean = null;
        }
        return orderBean;
    }

    /**
     * 解析下载地址
     * 
     * @param bean
     * @return
     */
    private UrlParse praseDownloadUrl(NetBean bean) {
        UrlParse urlParse = new UrlParse();
        try {
            JSONObject jo = new JSONObject(bean.getResult());
            String downloadUrl = jo.getString("downloadUrl");

            urlParse.iniUrl(downloadUrl);
            // 设置通用参数
            UrlManager.setCommonUrlParam(urlParse);
        } catch (Exception e) {
            e.printStackTrace();
            // A missing downloadUrl or bad JSON gives null and leads to the error toast.
            urlParse = null;
        }
        return urlParse;
    }

    /**
     * Receives the final download URL from both the direct path and the paid path.
     */
    public abstract void downloadInfo(UrlParse parse);

    protected abstract void refleshInfo(WebView web);
}
