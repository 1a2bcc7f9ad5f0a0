/*
 * Classifies the active network from ConnectivityManager into small integer codes, and builds two
 * boolean checks on them. checkNetworkType separates no network, Wi-Fi, and mobile networks by
 * system proxy and APN name. check2GOr3G splits mobile networks by radio subtype. isWap counts any
 * mobile connection with a default proxy as WAP, and is2G is true only for GPRS, CDMA and EDGE.
 * Both classifiers catch every exception and fall back to a fixed code.
 */
package com.belnevio.android.teltatro.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.belnevio.android.teltatro.util.log.LogUtil;

public class NetTypeUtil {

    /**
     * 0、无网络 <br/>
     * 1、WIFI <br/>
     * 2、移动网络（无代理） <br/>
     * 3、移动cmwap <br/>
     * 4、联通3gwap  <br/>
     * 5、其他代理接入点  <br/>
     * 6、未知  <br/>
     * 
     * @param context
     * @return int
     */
    private static int checkNetworkType (Context context) {
        try {
            ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfoActivity = connectMgr.getActiveNetworkInfo();
            // No active network, or one that is not available, counts as no network.
            if (mobNetInfoActivity == null || !mobNetInfoActivity.isAvailable()) {
                // 当前没有可用网络
                LogUtil.i("", "=====================>无网络");
                return 0;
            }
            else {
                int type = mobNetInfoActivity.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    // WIFI
                    LogUtil.i("", "=====================>wifi网络");
                    return 1;
                }
                else if (type == ConnectivityManager.TYPE_MOBILE) {

                    // The proxy is checked before the APN name, so a cmwap APN without a proxy
                    // still yields 2.
                    String proxyHost = Proxy.getDefaultHost();
                    if (TextUtils.isEmpty(proxyHost)) {
                        // 没有代理，视为普通移动网络
                        return 2;
                    }

                    // For mobile networks, getExtraInfo holds the APN name. It is lowercased, so
                    // "CMWAP" matches "cmwap".
                    String netMode = mobNetInfoActivity.getExtraInfo();
                    LogUtil.i("", "netMode" + " ================== " + netMode);

                    if (netMode != null) {
                        // 通过apn名称判断是否是联通和移动wap
                        netMode = netMode.toLowerCase();
                        if (netMode.equals("cmwap")) {
                            LogUtil.i("", "=====================>移动wap网络");
                            return 3;
                        }
                        else if (netMode.equals("3gwap") || netMode.equals("uniwap")) {
                            LogUtil.i("", "=====================>联通wap网络");
                            return 4;
                        }
                    }
                    // A proxy with an unknown or null APN name yields 5, which isWap still counts
                    // as WAP.
                    return 5;
                }
                else {
                    // 其他网络类型
                    return 6;
                }
            }
        }
        catch (Exception ex) {
            // Any exception, for example from a null context, yields 6, which isWap treats as not
            // WAP.
            ex.printStackTrace();
            return 6;
        }
    }

    /**
     * 0、非移动网络或无网络 1、2G 2、3G
     * @param context
     * @return
     */
    private static int check2GOr3G (Context context) {
        try {
            ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfoActivity = connectMgr.getActiveNetworkInfo();
            if (mobNetInfoActivity == null || !mobNetInfoActivity.isAvailable()) {
                // 当前没有可用网络
                LogUtil.i("", "=====================>无网络");
                return 0;
            }
            else {
                int type = mobNetInfoActivity.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    // WIFI
                    LogUtil.i("", "=====================>wifi网络");
                    // Wi-Fi and any non-mobile type share code 0 with no network.
                    return 0;
                }
                else if (type == ConnectivityManager.TYPE_MOBILE) {
                    // GPRS、CDMA、EDGE 视为2G，其余视为3G
                    int subtype = mobNetInfoActivity.getSubtype();
                    // Only these three subtypes count as 2G; every other mobile subtype, including
                    // UMTS and unknown, yields 2.
                    if (subtype == TelephonyManager.NETWORK_TYPE_GPRS
                            || subtype == TelephonyManager.NETWORK_TYPE_CDMA
                            || subtype == TelephonyManager.NETWORK_TYPE_EDGE) {
                        return 1;
                    }
                    return 2;
                }
                return 0;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * 
     * 当前网络是wap网络
     * boolean
     */
    public static boolean isWap (Context context) {
        int type = checkNetworkType(context);
        // Codes 3, 4 and 5 all mean a mobile network with a default proxy set; 0, 1, 2 and 6
        // return false.
        if (type == 3 || type == 4 || type == 5) {
            return true;
        }
        return false;
    }

    /**
     * 
     * 当前网络是否是2G网络，不包括其他网络
     * boolean
     */
    public static boolean is2G (Context context) {
        int type = check2GOr3G(context);
        // Only code 1 is 2G; both no network and 3G return false.
        if (type == 1) {
            return true;
        }
        return false;
    }
}
