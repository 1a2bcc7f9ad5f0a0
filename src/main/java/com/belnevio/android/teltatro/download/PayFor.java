package com.belnevio.android.teltatro.download;

import android.content.Context;
import android.os.Handler;

import com.belnevio.android.teltatro.bean.NetBean;
import com.belnevio.android.teltatro.bean.OrderBean;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.util.net.JSONUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;

import org.json.JSONObject;

/**
 * 收费应用的下载地址请求与支付
 */
public class PayFor {

    /**
     * 请求收费应用的下载地址。The request runs on the calling thread. Code 3 carries the download
     * address in Result, 4 an order to pay and 2 a failed sign-in check; a failed request gives
     * code -1.
     */
    public NetBean requestDownloadUrl(UrlParse urlParse) {
        NetBean bean = new NetBean();
        JSONObject json = JSONUtil.loadJSON(urlParse.toString());
        if (json != null) {
            bean.setCode(json.optInt("Code", -1));
            bean.setResult(json.optString("Result"));
        }
        return bean;
    }

    /**
     * 支付订单（act=602，参数 orderId，带会话的公共参数）。The request runs on a new thread; the
     * handler then gets message 1 when the server answers Code 0, and 0 otherwise.
     */
    public void payForGoods(Context context, final OrderBean order, final Handler handler) {
        final UrlParse parse = new UrlParse();
        parse.iniUrl(SystemConst.BASE_URL);
        parse.appendRegion("softs.ashx");
        parse.putValue("act", "602");
        parse.putValue("orderId", order.getOrderId());
        new Thread("PayFor") {
            @Override
            public void run() {
                JSONObject json = JSONUtil.loadJSON(parse.toString());
                boolean paid = json != null && json.optInt("Code", -1) == 0;
                handler.sendEmptyMessage(paid ? 1 : 0);
            }
        }.start();
    }
}
