/*
 * Picks one server IP per domain for outgoing HTTP requests. It fetches candidate IPs, times each
 * against its verify URL, and keeps the IP the domain resolves to unless another is more than 100
 * ms faster. requestSyncAddressInfo downloads the list at most every three days and hands it to
 * checkDomain, which probes on a background thread, stores all entries and records network type,
 * SSID and check time. setData reloads stored entries through readData and re-probes when the
 * network changed or a day passed. setHostAndHeader then rewrites request URLs to the chosen IP
 * after a one-time background verification.
 */
package com.belnevio.android.teltatro.domain;

import android.content.Context;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.business.ActAndParamConfigBusiness;
import com.belnevio.android.teltatro.business.UrlManager;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.provider.DomainProvider;
import com.belnevio.android.teltatro.util.content.TelephoneUtil;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.JSONUtil;

import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddressInfoManager {
    private static String TAG = AddressInfoManager.class.getSimpleName();

    /**
     * Tolerance in milliseconds: the resolved (default) IP is kept as long as it is at most this
     * much slower than the fastest candidate.
     */
    private static int ENABLE_INTERVAL = 100;
    
    private static AddressInfoManager mAddressInfoManager = null;

    /**
     * Domain to all candidate entries; replaced as a whole by requestSyncAddressInfo or readData,
     * and iterated by checkDomain on a worker thread.
     */
    private Map<String, List<AddressInfo>> mAddressInfoMap = new HashMap<String, List<AddressInfo>>();

    /**
     * Domain to the single chosen entry; synchronized because checkDomain's thread writes it while
     * setHostAndHeader reads it on request threads.
     */
    private Map<String, AddressInfo> mReplaceAddressInfo = Collections.synchronizedMap(new HashMap<String, AddressInfo>());

    /**
     * Cached result of isEnable: 0 undecided, 1 enabled, 2 disabled; setEnable puts it back to 0
     * so the next check re-evaluates.
     */
    private static int mEnable = 0;
    
    private static boolean mClientEnable = true;

    /**
     * Set when checkDomain picks a non-default IP; the next successful rewrite reports one
     * analytics event and clears it.
     */
    private boolean mReportEnable = false;

    private AddressInfoManager() {

    }

    /**
     * The client switch, server parameter and WAP test are evaluated only while mEnable is 0;
     * afterwards the cached answer is returned until setEnable resets it, so a later switch to or
     * from WAP does not change the result.
     */
    private static boolean isEnable(Context context) {
        boolean rtnValue = false;
        switch (mEnable) {
        case 0:
            // 客户端开启 && 服务端开启 && 非wap网络
            boolean server_enable = "1".equals(ActAndParamConfigBusiness.getParamValue(15, "0"));
            boolean isWap = TelephoneUtil.isWap(context);

            if (mClientEnable && server_enable && !isWap) {
                mEnable = 1;
                rtnValue = true;
            } else {
                mEnable = 2;
                rtnValue = false;
            }
            break;
        case 1:
            rtnValue = true;
            break;
        case 2:
            rtnValue = false;
            break;
        default:
            rtnValue = false;
        }
        return rtnValue;
    }

    public static AddressInfoManager getInstance() {
        if (mAddressInfoManager == null) {
            mAddressInfoManager = new AddressInfoManager();
        }
        return mAddressInfoManager;
    }

    /**
     * 开启或者禁止域名劫持优化功能
     * 
     * @param enable
     */
    public static void setEnable(boolean enable) {
        mClientEnable = enable;
        mEnable = 0;
        if (mClientEnable) {
            LogUtil.i(TAG, "客户端启用域名劫持优化功能");
        } else {
            LogUtil.i(TAG, "客户端禁止域名劫持优化功能");
        }
    }

    /**
     * 请求域名和IP对应的信息
     */
    public void requestSyncAddressInfo(Context context) {
        boolean enable = isEnable(context);
        if (enable) {
            long before_time = PreferenceUtil.getLong(context,
                    "KEY_DOMAIN_REQUEST", 0L);
            long current_time = System.currentTimeMillis();
            // 每3天请求一次
            if (current_time - before_time >= 3L * SystemConst.DAY) {
                LogUtil.i(TAG, "发起请求，距上次请求域名IP对应信息超过3天");
                // Parsed into a fresh map so that a bad response, a nonzero Code or any exception
                // returns early and leaves mAddressInfoMap and the stored timestamp unchanged.
                Map<String, List<AddressInfo>> addressInfoMap = new HashMap<String, List<AddressInfo>>();
    
                try {
                    String url = UrlManager.getDomainUrl();
    
                    JSONObject json = JSONUtil.loadJSON(url);
                    if (json == null) {
                        return;
                    }
                    int mErrorCode = json.getInt("Code");
                    if (mErrorCode != 0) {
                        return;
                    }
                    // 域名数组
                    JSONArray array = json.getJSONArray("Result");
                    if (array == null) {
                        return;
                    } else {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
    
                            // getString and getJSONArray throw on a missing key, which lands in
                            // the catch below and drops the whole response.
                            String domain = obj.getString("domain");
                            String url_verify = obj.getString("url");
    
                            // 域名数组中每个域名对应的IP数组
                            List<AddressInfo> addressInfoList = new ArrayList<AddressInfo>();
    
                            JSONArray arrayIps = obj.getJSONArray("ips");
    
                            for (int j = 0; j < arrayIps.length(); j++) {
                                String ip = arrayIps.getString(j);
                                AddressInfo addressInfo = new AddressInfo(domain, ip, url_verify);
    
                                LogUtil.i(TAG, "请求域名的对应IP，域名:" + domain + " ip:" + ip + " 验证地址:" + url_verify);
    
                                addressInfoList.add(addressInfo);
                            }
    
                            // A domain listed twice in Result keeps only its last IP list.
                            addressInfoMap.put(domain, addressInfoList);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
    
                // The timestamp is written only after a complete parse, so a failed request is
                // retried on the next call instead of waiting three days.
                PreferenceUtil.putLong(context, "KEY_DOMAIN_REQUEST", System.currentTimeMillis());
                mAddressInfoMap = addressInfoMap;
                checkDomain(context);
            } else {
                LogUtil.i(TAG, "不发起请求，距上次请求域名IP对应信息未超过3天");
            }
        }
    }
    
    
    /**
     * Each call starts its own thread; it reads whatever map mAddressInfoMap holds when the thread
     * runs, so the caller must assign the map first.
     */
    public void checkDomain(final Context context) {
        
        new Thread(new Runnable() {
            @Override
            public void run() {
                // key：域名，value：对应IP数据的集合,包括当前服务器IP
                Set<Entry<String, List<AddressInfo>>> entrySet = mAddressInfoMap.entrySet();
                Iterator<Entry<String, List<AddressInfo>>> iterator = entrySet.iterator();
    
                while (iterator.hasNext()) {
                    Entry<String, List<AddressInfo>> next = iterator.next();
    
                    String domain = next.getKey();
                    List<AddressInfo> list = next.getValue();
                    if (!list.isEmpty()) {
                        // DNS resolution of the domain gives the default IP; on failure getIp
                        // returns an empty string, so no candidate is marked default.
                        String domain_url = getUrlFromDomain(domain);
                        String domain_ip = getIp(domain_url);
    
                        AddressInfo domainInfo = null;
                        Iterator<AddressInfo> innerIterator = list.iterator();
                        while (innerIterator.hasNext()) {
                            AddressInfo data = innerIterator.next();
                            // Passing domain_ip lets getTime probe the default IP through the
                            // plain verify URL, while other IPs are probed by rewriting the URL
                            // with a Host header.
                            int time = getTime(data, domain_ip);
                            data.setTime(time);
                            if (data.getIp().equals(domain_ip)) {
                                data.setDefault(true);
                                domainInfo = data;
                            } else {
                                data.setDefault(false);
                            }
    
                            LogUtil.i(TAG, "检测对应IP访问速度，域名:" + domain + " ip:" + data.getIp()
                                    + " 速度:" + time + (data.isDefault() ? " 这是默认服务器IP" : ""));
                        }
                        // After sorting, index 0 is the fastest; failed probes at
                        // Integer.MAX_VALUE sort to the end.
                        Collections.sort(list);
    
                        AddressInfo addressInfo = list.get(0);
                        // Example: default 250 ms, fastest 180 ms, difference 70 is within 100, so
                        // the default is kept. Default 300 ms against 180 ms gives 120, so the
                        // fastest wins and an event is reported. With no default found, the
                        // fastest is always chosen.
                        if (domainInfo != null
                                && (domainInfo.getTime() - addressInfo.getTime()) <= ENABLE_INTERVAL) {
                            addressInfo = domainInfo;
                            LogUtil.i(TAG, "选取域名为默认的:" + domain + " ip:" + addressInfo.getIp() + " 速度:"
                                    + addressInfo.getTime());
                        } else {
                            mReportEnable = true;
                            NdWrapAnalytics.onEvent(Teltatro.getContext(), 183013);
    
                            LogUtil.i(TAG, "选取域名为非默认:" + domain + " ip:" + addressInfo.getIp() + " 速度:"
                                    + addressInfo.getTime());
                        }
    
                        // Overwrites any earlier choice for the domain, which setHostAndHeader
                        // picks up on its next lookup.
                        mReplaceAddressInfo.put(domain, addressInfo);
                        // 写入数据
                        List<AddressInfo> dataList = convertMapToList(mAddressInfoMap);
                        DomainProvider.writeDomain(context, dataList);
    
                        String ssid = "";
                        boolean current_is_wifi = false;
                        int network_state = TelephoneUtil.getNetworkState(context);
                        // A network state of 0 is treated as Wi-Fi; on other networks the saved
                        // SSID is left as it was, and setData ignores it because the Wi-Fi flag is
                        // false.
                        if (network_state == 0) {
                            current_is_wifi = true;
                            ssid = TelephoneUtil.getWifiSSID(context);
                            PreferenceUtil.putString(context, "KEY_DOMAIN_SSID", ssid);
                        }
                        PreferenceUtil.putBoolean(context, "KEY_DOMAIN_IS_WIFI",
                                current_is_wifi);
                        PreferenceUtil.putLong(context, "KEY_DOMAIN_VERIFY",
                                System.currentTimeMillis());
                    }
                }
            }
        }).start();
    }
    
    // 实现设置请求的请求头host、原url；更新里面的url
    public boolean setHostAndHeader(HttpRequestBase request) {
        boolean enable = isEnable(Teltatro.mCtx);
        if (!enable) {
            return false;
        }
        try {
            URI uri = request.getURI();
            String host = uri.getHost();
            final AddressInfo info = mReplaceAddressInfo.get(host);
            // Skipped when there is no choice for the host, when the choice is the default IP, or
            // when its time is 10 seconds or more, which also covers failed probes.
            if (info == null || info.isDefault() || info.getTime() >= 10L * SystemConst.SECOND) {
                if (info != null) {
                    if (info.isDefault()) {
                        LogUtil.i(TAG, "[###]执行替换：无需替换 domain:" + info.getDomain() + " ip:" + info.getIp()
                                + " 默认服务器IP");
                    } else {
                        LogUtil.i(TAG, "[###]执行替换：无需替换 domain:" + info.getDomain() + " ip:" + info.getIp()
                                + " 非默认服务器IP，最快IP大于10秒");
                    }
                }
                return false;
            }
            // Verification states: 0 starts a background probe and lets this request go to the
            // domain, 1 waits, 2 rewrites, 3 never rewrites. A status-0 entry is probed at most
            // once, because the thread sets it to 1 first.
            switch (info.getVerifyStatus()) {
            case 0:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.i(TAG, "[@@@]执行替换前验证,域名:" + info.getDomain() + ",IP:" + info.getIp());
                        info.setVerifyStatus(1);
                        // A null domain_ip makes getTime always probe through the IP with a Host
                        // header, the same way the request will be sent.
                        int time = getTime(info, null);
                        if (time != Integer.MAX_VALUE) {
                            info.setTime(time);
                            info.setVerifyStatus(2);
                            LogUtil.i(TAG, "[@@@]执行替换前验证成功,域名:" + info.getDomain() + ",IP:"
                                    + info.getIp());
                        } else {
                            info.setVerifyStatus(3);
                            LogUtil.i(TAG, "[@@@]执行替换前验证失败,域名:" + info.getDomain() + ",IP:"
                                    + info.getIp());
                        }
                    }
                }).start();
                return false;
            case 1:
                return false;
            case 2:
                request.setHeader("Host", info.getDomain());
                // Reads the header back and rewrites the URL only if the Host value actually
                // stuck.
                String head_host = request.getFirstHeader("Host").getValue();
                if (head_host != null && head_host.equals(info.getDomain())) {
                    String previousUrl = uri.toString();
                    String newFinalUrl = previousUrl.replace(host, info.getIp());
                    request.setURI(new URI(newFinalUrl));
                    // Set again after setURI so the server still sees the domain name as Host.
                    request.setHeader("Host", info.getDomain());
                    if (mReportEnable) {
                        mReportEnable = false;
                        NdWrapAnalytics.onEvent(Teltatro.getContext(), 183014);
                    }
                    LogUtil.i(TAG, "[@@@]执行替换： 替换成功，原url:" + uri);
                    LogUtil.i(TAG, "[@@@]执行替换： 替换成功，替换后url:" + newFinalUrl);
                    return true;
                } else {
                    LogUtil.i(TAG, "[!!!]执行替换： 替换失败，原url:" + uri);
                    LogUtil.i(TAG, "[!!!]执行替换： 替换失败，要设置的host:" + info.getDomain()
                            + " 失败后取出的host:" + head_host);
                }
                return false;
            case 3:
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * 读取已保存的数据，网络状态或ssid变化、或超过1天时重新检测
     * 
     * @param context
     */
    public void setData(Context context) {
        // Meant for startup: restores choices from storage and re-probes only when needed; nothing
        // happens when storage yields no usable choice.
        boolean enable = isEnable(context);
        if (!enable) {
            LogUtil.i(TAG, "禁用域名劫持优化功能");
            return;
        }
        boolean result = readData(context);
        if (result) {
            String ssid = "";
            boolean current_is_wifi = false;
            boolean before_is_wifi = PreferenceUtil.getBoolean(context,
                    "KEY_DOMAIN_IS_WIFI", false);
            String before_ssid = PreferenceUtil.getString(context, "KEY_DOMAIN_SSID",
                    "");
            long before_time = PreferenceUtil.getLong(context, "KEY_DOMAIN_VERIFY", 0L);
            int network_state = TelephoneUtil.getNetworkState(context);
            if (network_state == 0) {
                current_is_wifi = true;
                ssid = TelephoneUtil.getWifiSSID(context);
            }
            long current_time = System.currentTimeMillis();
            // Re-probing is skipped only when the Wi-Fi flag is unchanged, the SSID matches if on
            // Wi-Fi, and the last check is at most one day old. For example, Wi-Fi before and
            // after with SSID changing from A to B triggers checkDomain.
            if (before_is_wifi == current_is_wifi
                    && (!before_is_wifi || (!current_is_wifi || before_ssid.equals(ssid)))
                    && (current_time - before_time <= SystemConst.DAY)) {
                LogUtil.i(TAG, "不满足重新检测IP访问时长，不发起请求");
                return;
            }
            LogUtil.i(TAG, "重新检测IP访问时长，触发条件：前后网络状态发生变化、或者wifi的ssid发生变化、或者距离上次的检测时间大于1天");
            checkDomain(context);
        }
    }
    
    
    /**
     * Rebuilds the candidate map from storage and refills choices with the same 100 ms rule as
     * checkDomain, using stored times. mReplaceAddressInfo is not cleared first, so choices for
     * domains absent from storage remain. Returns whether any choice exists.
     */
    private boolean readData(Context context) {
        List<AddressInfo> dataList = DomainProvider.readDomain(context);
        for (AddressInfo info : dataList) {
            LogUtil.i(TAG, "数据库读取，域名:" + info.getDomain() + " ip:" + info.getIp() + " 速度:"
                    + info.getTime() + (info.isDefault() ? " 这是默认服务器IP" : ""));
        }
        
        mAddressInfoMap = convertListToMap(dataList);

        Set<Entry<String, List<AddressInfo>>> entrySet = mAddressInfoMap.entrySet();

        for (Entry<String, List<AddressInfo>> entry : entrySet) {
            String domain = entry.getKey();
            List<AddressInfo> list = entry.getValue();

            if (!list.isEmpty()) {
                Collections.sort(list);
                AddressInfo domainInfo = null;
                // If several stored entries are marked default, the last one in sorted order is
                // used.
                for (AddressInfo info : list) {
                    if (info.isDefault()) {
                        domainInfo = info;
                    }
                }

                AddressInfo addressInfo = list.get(0);
                if (domainInfo != null) {
                    if (domainInfo.getTime() - addressInfo.getTime() <= ENABLE_INTERVAL) {
                        addressInfo = domainInfo;
                    }
                }

                mReplaceAddressInfo.put(domain, addressInfo);
            }
        }

        return !mReplaceAddressInfo.isEmpty();

    }
    
    /**
     * Groups entries by domain, keeping their stored order within each list.
     */
    private Map<String, List<AddressInfo>> convertListToMap(List<AddressInfo> dataList) {
        Map<String, List<AddressInfo>> addressInfoMap = new HashMap<String, List<AddressInfo>>();
        
        for (AddressInfo info : dataList) {
            String domain = info.getDomain();
            List<AddressInfo> innerList = null;
            if (addressInfoMap.containsKey(domain)) {
                innerList= addressInfoMap.get(domain);
            } else {
                innerList= new ArrayList<AddressInfo>();
                addressInfoMap.put(domain, innerList);
            }
            innerList.add(info);
        }
        return addressInfoMap;
    }
    
    /**
     * Flattens all lists; domain order follows HashMap iteration, not any sort.
     */
    private List<AddressInfo> convertMapToList(Map<String, List<AddressInfo>> addressInfoMap) {
        List<AddressInfo> dataList = new ArrayList<AddressInfo>();
        
        Set<Entry<String, List<AddressInfo>>> entrySet = addressInfoMap.entrySet();
        Iterator<Entry<String, List<AddressInfo>>> iterator = entrySet.iterator();

        while (iterator.hasNext()) {
            Entry<String, List<AddressInfo>> next = iterator.next();
            List<AddressInfo> list = next.getValue();
            if (!list.isEmpty()) {
                for (AddressInfo data : list) {
                    dataList.add(data);
                }
            }
        }
        return dataList;
    }
    
    /**
     * 为域名补全http://前缀
     * 
     * @param domain
     * @return
     */
    private String getUrlFromDomain(String domain) {
        if (domain != null && !domain.contains("http://")) {
            domain = "http://" + domain;
        }
        return domain;
    }

    /**
     * 获取URL中主机解析出的IP
     * 
     * @param url
     * @return
     */
    private String getIp(String url) {
        URI uri = URI.create(url);
        
        String ip = "";

        try {
            // An unresolvable host leaves ip as an empty string rather than throwing.
            ip = InetAddress.getByName(uri.getHost()).getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return ip;
    }
    
    /**
     * 获取验证域名的耗时毫秒值
     * @param data
     * @param domain_ip
     * @return
     */
    private int getTime(AddressInfo data, String domain_ip) {
        // Integer.MAX_VALUE signals failure; a time is recorded only for HTTP 200 with a JSON Code
        // of 0. The measured span includes reading and parsing the body.
        int time = Integer.MAX_VALUE;
        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {
            
            String originUrl = data.getVerifyUrl();
            String newFinalUrl = originUrl;
            String newIp = data.getIp();
            String newDomain = data.getDomain();
            
            HttpGet request = new HttpGet();
            // The default IP, or a null IP, uses the verify URL as given; any other IP replaces
            // the domain text in the URL and sends the domain as Host.
            if (newIp != null && !newIp.equals(domain_ip)) {
                // 指定host
                newFinalUrl = newFinalUrl.replace(newDomain, newIp);

                request.setHeader("Host", newDomain);
            }
            request.setURI(new URI(newFinalUrl));

            long startTime = System.currentTimeMillis();

            HttpResponse httpResponse = httpclient.execute(request);

            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (HttpStatus.SC_OK == statusCode) {
                String json = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                JSONObject objJson = new JSONObject(json);
                int code = objJson.getInt("Code");
                if (code == 0) {
                    long endTime = System.currentTimeMillis();
                    time = (int) (endTime - startTime);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each probe uses its own client, so connections are released here whether the probe
            // succeeded or threw.
            httpclient.getConnectionManager().shutdown();
        }
        
        return time;
    }

}
