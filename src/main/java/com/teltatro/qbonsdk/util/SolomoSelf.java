/*
 * Builds API calls on top of Solomo. Each request method creates a Get, Post or Put request and
 * collects its parameters in a TreeMap, which passes them in key order. It attaches them with the
 * matching set*Params helper and hands the request and listener to connect. The two impression
 * methods instead share the impression map from the Model singleton. Each one sends a GET with no
 * listener only the first time its key appears, so an impression is sent at most once per key for
 * as long as that map holds it.
 */
package com.teltatro.qbonsdk.util;

import android.content.Context;
import android.location.Location;

import com.teltatro.qbonsdk.data.Model;
import com.teltatro.qbonsdk.solomo.GetRequest;
import com.teltatro.qbonsdk.solomo.IBaseRequestCallback;
import com.teltatro.qbonsdk.solomo.PostRequest;
import com.teltatro.qbonsdk.solomo.PutRequest;
import com.teltatro.qbonsdk.solomo.Solomo;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 處理資訊
 */
public class SolomoSelf extends Solomo {

    public SolomoSelf(Context context, boolean isDebug, String applicationKey) {
        super(context, isDebug, applicationKey);
        // Set after super so that this value replaces any type the parent constructor assigned.
        SOLOMO_TYPE = "offerwall_sdk";
    }

    /**
     * 註冊pns
     *
     * @param deviceToken
     * @param listener
     */
    public void pnsRegister(String deviceToken, IBaseRequestCallback listener) {

        PostRequest postRequest = new PostRequest("http://api.coupon-service.example/api/2.0/account/pnsRegister");

        Map<String, String> params = new TreeMap<String, String>();
        // deviceId is inherited from Solomo.
        put(params, "deviceId", deviceId);
        put(params, "deviceType", "android");
        put(params, "pns", deviceToken);

        setPostParams(postRequest, params);

        connect(postRequest, listener);
    }


    /**
     * 上傳pns曝光
     *
     * @param applicationId applicationId
     * @param brandId       brandId
     */
    public void pnsImpression(String applicationId, String brandId) {

        String url = String.format(RECORD_HOST + "view/qbon/applicationId/%s/pns/brand/%s", applicationId, brandId);

        // The key is built from the last two path segments, so it is "brand" plus brandId (for
        // example, brandId 42 gives "brand42"). Calls with the same brandId but a different
        // applicationId therefore count as already sent.
        String key = splitKey(url);

        HashMap<String, String> mPnsMap = Model.getInstance().getImpressionMap();

        // The URL is recorded before the request is sent, so a later call with the same key is
        // skipped even if this request fails.
        if (!mPnsMap.containsKey(key)) {
            mPnsMap.put(key, url);

            GetRequest getRequest = new GetRequest(url);
            connect(getRequest, null);
        }

    }

    /**
     * 取得點數列表
     */
    public void getPointList(String page, Location location, IBaseRequestCallback listener) {

        GetRequest getRequest = new GetRequest("http://api.coupon-service.example/api/2.0/point/");

        Map<String, String> params = new TreeMap<String, String>();

        put(params, "page", page);

        // Coordinates are sent only when a location is known. Otherwise only page is sent.
        if ((location != null)) {
            put(params, "latitude", String.valueOf(location.getLatitude()));
            put(params, "longitude", String.valueOf(location.getLongitude()));
        }

        setGetParams(getRequest, params);
        connect(getRequest, listener);
    }

    /**
     * 領取優惠券
     *
     * @param accountId  accountId
     * @param offerId    offerId
     * @param location   location
     * @param listener   listener
     */
    public void updateVoucherStatus(long accountId, long transactionId, long offerId, long offerLocatoinId, Location location, IBaseRequestCallback listener) {
        // The offer id goes into the path. The transaction id and the optional coordinates go into
        // the PUT body parameters.
        PutRequest putRequest = new PutRequest("http://api.coupon-service.example/api/2.0/wallet/offer/" + String.valueOf(offerId));

        Map<String, String> params = new TreeMap<String, String>();
        put(params, "deviceId", deviceId);
        put(params, "offerTransactionId", String.valueOf(transactionId));

        if ((location != null)) {
            put(params, "latitude", String.valueOf(location.getLatitude()));
            put(params, "longitude", String.valueOf(location.getLongitude()));
        }

        setPutParams(putRequest, params);

        connect(putRequest, listener);

    }

    /**
     * 確認版本號
     *
     * @param appVersion
     * @param listener
     */
    public void checkVersion(String appVersion, IBaseRequestCallback listener) {

        GetRequest getRequest = new GetRequest("http://api.coupon-service.example/api/2.0/version/app");

        Map<String, String> params = new TreeMap<String, String>();
        put(params, "osName", "Android");
        put(params, "appVersion", appVersion);

        setGetParams(getRequest, params);

        connect(getRequest, listener);
    }

    /**
     * Bonus  曝光
     *
     * @param url
     */
    public void offerImpression(String url) {

        // Any two URLs whose last two segments join into the same string count as one impression.
        String key = splitKey(url);

        HashMap<String, String> impressionMap = Model.getInstance().getImpressionMap();

        if (!impressionMap.containsKey(key)) {
            impressionMap.put(key, url);

            GetRequest getRequest = new GetRequest(url);
            connect(getRequest, null);
        }
    }

    // 以網址最後兩段組成曝光紀錄的key
    private String splitKey(String url) {

        String key = "";

        try {
            // String.split drops trailing empty parts, so "a/b/" gives "ab". A URL with fewer than
            // two segments throws inside the try, and the method returns the empty string.
            String temp[] = url.split("/");
            key = temp[temp.length - 2] + temp[temp.length - 1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    /**
     * 確認sdk版號
     *
     * @param type
     * @param version
     * @param listener
     */
    public void checkSdkVersion(String type, String version, IBaseRequestCallback listener) {
        GetRequest getRequest = new GetRequest("http://api.coupon-service.example/api/2.0/version/sdk");

        Map<String, String> params = new TreeMap<String, String>();
        put(params, "sdkName", type);
        try {
            // The version is URL-encoded before it is added. If encoding throws, sdkVersion is
            // left out and the request still goes out.
            put(params, "sdkVersion", URLEncoder.encode(version, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        setGetParams(getRequest, params);

        connect(getRequest, listener);
    }
}
