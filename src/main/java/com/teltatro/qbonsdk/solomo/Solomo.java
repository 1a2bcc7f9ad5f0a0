/*
 * Wraps a coupon-service HTTP API for an Android app. Each public request method fills a TreeMap
 * with its parameters and passes it to setGetParams or setPostParams, which add the shared base
 * parameters and headers; connect then attaches the caller's callback and runs an ApiConnection.
 * The device id, the auth token and the application key are shared state, and every request copies
 * them into its headers or parameters at call time. deviceId stays null until the advertising-id
 * callback started by init sets it, and the AUTHORIZATION header stays null until setToken is
 * called. Completion of init is reported through a Handler, so onInitFinish runs on the thread
 * whose Looper that Handler uses.
 */
package com.teltatro.qbonsdk.solomo;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.teltatro.qbonsdk.data.OfferParams;
import com.teltatro.qbonsdk.debug.Hlog;
import com.teltatro.qbonsdk.solomo.data.Offer;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Solomo {
	
	/**
	 * RECORD_HOST is a non-final static, so code in this package or a subclass can change where
	 * dau sends its count requests; every other endpoint is built on the fixed HOST.
	 */
	protected static String RECORD_HOST = "http://b.coupon-service.example/";
	protected static final String HOST = "http://api.coupon-service.example/";
	protected static final String API_VERSION = "2.0/";
	public static final String API = "api/";
	/**
	 * setBaseParams sends this as request_source, but put drops empty values, so while it holds
	 * its default empty string no request_source parameter goes out.
	 */
	protected String SOLOMO_TYPE = "";
	public static final String SDK_VERSION = "1.1.0";
	protected String applicationKey = "";
	protected String deviceId;
	protected String token;
	protected Context context;
	/**
	 * Only the init callback sets this, and nothing clears it, so once it is true it stays true
	 * for this instance.
	 */
	private boolean isInit = false;
	
	/**
	 * Hlog is initialised here so logging works from construction on; deviceId and token are not
	 * set here, so they stay null until init and setToken run.
	 */
	public Solomo(Context context, boolean enableDebugLog, String applicationKey) {
		Hlog.init(context,enableDebugLog);
        this.context = context;
		this.applicationKey = applicationKey;
	}
	
	/**
	 * Needs only constants, so it can be static; the result is HOST + "api/" + "2.0/" +
	 * "account/webLogin".
	 */
	public static String getLoginUrl(){
		return HOST + API + API_VERSION + "account/webLogin";
	}
	
	public String getRedeemUrl(long accountId,long offerLocationId,long offerTransactionId){
		String url = "";
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(HOST);
			sb.append("webview/");
			sb.append("redeem");

			// Values are joined into the query string as they are, with no URL encoding; a
			// deviceId or token that is not yet set is written as the text "null" by string
			// concatenation.
			url = sb.toString() + "?deviceId=" + deviceId
					+ "&accountId="+ String.valueOf(accountId)
					+ "&offerLocationId="+ String.valueOf(offerLocationId)
					+ "&offerTransactionId="+ String.valueOf(offerTransactionId)
					+ "&authorization=" + token + "&application-key=" + applicationKey;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This is an empty string only if building the URL threw; otherwise it is the full redeem
		// URL.
		return url;
	}
	
	public String getDeviceId(){
		return this.deviceId;
	}
	
	public boolean isInit(){
		return isInit;
	}
	
	/**
	 * SolomoUtil.getAdvertisingId resolves the id asynchronously, so callers must wait for
	 * onInitFinish, or check isInit, before calling methods that send deviceId.
	 */
	public void init(final ISolomoListener listener){
		SolomoUtil.getAdvertisingId(context, new SolomoUtil.IAdvertisingIdCallback() {
			
			@Override
			public void setId(String id) {
				Hlog.e("id::"+id);
				deviceId = id;
				// A null or empty advertising id falls back to SolomoUtil.getUniqueId, so the
				// identifier sent with later requests comes from one of these two sources.
				if(TextUtils.isEmpty(deviceId)){
					deviceId = SolomoUtil.getUniqueId(context);
				}
				// isInit becomes true before the message is handled, so isInit() can return true
				// slightly before the listener's onInitFinish runs.
				isInit = true;
				// The listener travels in msg.obj, so the Handler calls it on its own thread
				// instead of on whatever thread delivered the advertising id.
				Message msg = new Message();
				msg.obj = listener;
				solomoInitHandler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * This field initializer runs during construction and uses the no-argument Handler
	 * constructor, so the Handler binds to the Looper of the thread that constructs this Solomo;
	 * that thread needs a Looper, such as the main thread.
	 */
	private Handler solomoInitHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// init accepts a null listener: initialisation still completes and only the callback
			// is skipped.
			if(msg.obj != null){
				ISolomoListener callback = (ISolomoListener)msg.obj;
				callback.onInitFinish();
			}
		}
	};
	
	public void setToken(String token) {
		this.token = token;
	}

	public static void setDebuggable(Context context ,boolean enableDebugLog) {
		Hlog.init(context,enableDebugLog);
	}
	
	/**
	 * Writes into the caller's map, so the base keys sort in among the request keys of the
	 * TreeMap; a request key with the same name, such as version, is replaced here.
	 */
	private void setBaseParams(Map<String, String> mapParams) {
		put(mapParams, "request_source", SOLOMO_TYPE);
		// After spaces are replaced, the fixed label is sent as "1.4.7_Build_2".
		put(mapParams, "version", "1.4.7 Build 2"
				.replace(" ", "_"));
		put(mapParams, "device_os", "android");
		// Appending "" turns the int API level into a string, so 19 becomes "19".
		put(mapParams, "device_os_version",
				Build.VERSION.SDK_INT + "");
	}
	
	protected void setPostParams(PostRequest request,Map<String, String> mapParams) {
		// The base parameters go in first so that they are included in the pairs built below.
		setBaseParams(mapParams);
		String data = "";
		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
		// Iteration follows the TreeMap's key order, so parameters go out alphabetically; for
		// getOfferDetail without a location and with an empty SOLOMO_TYPE the order is accountId,
		// deviceId, device_os, device_os_version, offerLocationId, version.
		for (Map.Entry<String, String> entry : mapParams.entrySet()) {
			BasicNameValuePair bnvp = new BasicNameValuePair(entry.getKey(),
					entry.getValue());
			parameters.add(bnvp);
			data = data + "&" + bnvp.toString();
		}
		// The header gets whatever token holds at this moment, which is null until setToken is
		// called.
		request.addHeader("AUTHORIZATION", token);
		request.addHeader("APPLICATION-KEY", applicationKey);
		request.addHeader("Content-Type","application/x-www-form-urlencoded");
		request.addHeader("user-agent", "QbonWidget_Source/1.0 CFNetwork/609.1.4 Darwin/13.0.0");
		request.addPostParam(parameters);
	}
	
	/**
	 * Takes the same steps as setPostParams and differs only in handing the pairs to addPutParam.
	 */
	protected void setPutParams(PutRequest request,Map<String, String> mapParams) {
		setBaseParams(mapParams);
		String data = "";
		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : mapParams.entrySet()) {
			BasicNameValuePair bnvp = new BasicNameValuePair(entry.getKey(),
					entry.getValue());
			parameters.add(bnvp);
			data = data + "&" + bnvp.toString();
		}
		request.addHeader("AUTHORIZATION", token);
		request.addHeader("APPLICATION-KEY", applicationKey);
		request.addHeader("Content-Type","application/x-www-form-urlencoded");
		request.addHeader("user-agent", "QbonWidget_Source/1.0 CFNetwork/609.1.4 Darwin/13.0.0");
		request.addPutParam(parameters);
	}
	
	/**
	 * Unlike the POST and PUT variants, this builds a single query string instead of a list of
	 * pairs.
	 */
	protected void setGetParams(GetRequest request,Map<String, String> mapParams) {
		
		setBaseParams(mapParams); 
		String data = "";
		for (Map.Entry<String, String> entry : mapParams.entrySet()) {
			BasicNameValuePair bnvp = new BasicNameValuePair(entry.getKey(),
					entry.getValue());
			// BasicNameValuePair.toString gives "name=value" with no encoding, so callers must
			// encode values that need it, as getSuggestion does for keyword.
			data = data + "&" + bnvp.toString();
		}

		// drop the leading '&'
		if (data.length() > 0) {
			// For example, "&deviceId=abc&device_os=android" becomes
			// "deviceId=abc&device_os=android"; the length check covers the case where no pair was
			// appended.
			data = data.substring(1, data.length());
		}	

		request.addHeader("AUTHORIZATION", token);
		request.addHeader("APPLICATION-KEY", applicationKey);
        request.addHeader("Content-Type","application/x-www-form-urlencoded");
        request.addHeader("user-agent", "QbonWidget_Source/1.0 CFNetwork/609.1.4 Darwin/13.0.0");
        request.addGetParam(data);
	}
	
	// null and empty values are skipped
	protected void put(Map<String, String> mapParams, String key, String value) {
		if (value != null && !value.equals("")) {
			mapParams.put(key, value);
		}
	}
	
	/**
	 * The callback is set on the request before execute, so it is already attached when the
	 * connection runs.
	 */
	protected void connect(BaseRequest request,IBaseRequestCallback callback){
		ApiConnection apiConnect = new ApiConnection(request);
		request.setRequestCallBack(callback);
		apiConnect.execute();
	}
	
	//業務api
	//用戶案例回報
	public void customerServiceCenter(String email,String mobile,String questionType,String content,Location location,IBaseRequestCallback callback){
		// put drops optional fields that are null or empty, and coordinates are added only when a
		// location is given.
		PostRequest request = new PostRequest(HOST + API + API_VERSION + "customerservicecenter");
		Map<String, String> mapParams = new TreeMap<String, String>();
		put(mapParams, "email", email);
		put(mapParams, "mobile", mobile);
		put(mapParams, "questionType", questionType);
		put(mapParams, "content", content);
		if(location != null){
			put(mapParams, "latitude",String.valueOf(location.getLatitude()));
			put(mapParams, "longitude",String.valueOf(location.getLongitude()));
		}		
		setPostParams(request, mapParams);
		connect(request, callback); 
	}
	
	//廣告banner
	public void getBannerList(IBaseRequestCallback callback){
		// Sends only the base parameters that setGetParams adds.
		GetRequest request = new GetRequest(HOST + API + API_VERSION + "banner/lists");
		Map<String, String> mapParams = new TreeMap<String, String>();
		setGetParams(request, mapParams);
		connect(request, callback); 
	}
	
	//取得用戶資訊
	public void getUserProfile(IBaseRequestCallback callback){
		GetRequest request = new GetRequest(HOST + API + API_VERSION + "account/profile/get");
		Map<String, String> mapParams = new TreeMap<String, String>();
		// deviceId is left out while init has not finished, because put drops null.
		put(mapParams, "deviceId", deviceId);
		setGetParams(request, mapParams);
		connect(request, callback); 
	}
	
	//更改密碼
	public void changePassword(String originalPassword,String newPassword,Location location,IBaseRequestCallback callback){
		PostRequest request = new PostRequest(HOST + API + API_VERSION + "account/changePassword");
		Map<String, String> mapParams = new TreeMap<String, String>();
		put(mapParams, "originalPassword", originalPassword);
		put(mapParams, "newPassword", newPassword);
		if(location != null){
			put(mapParams, "latitude",String.valueOf(location.getLatitude()));
			put(mapParams, "longitude",String.valueOf(location.getLongitude()));
		}
		setPostParams(request, mapParams);
		connect(request, callback);
	}
	
	//登入臉書
	public void loginWithFacebook(String fbAccessToken,Location location,IBaseRequestCallback callback){
		// This login is sent as a GET, so fbAccessToken travels in the unencoded query string
		// built by setGetParams.
		GetRequest request = new GetRequest(HOST + API + API_VERSION + "account/fbLogin");
		Map<String, String> mapParams = new TreeMap<String, String>();
		put(mapParams, "fbAccessToken", fbAccessToken);
		put(mapParams, "deviceId", deviceId);
		if(location != null){
			put(mapParams, "latitude",String.valueOf(location.getLatitude()));
			put(mapParams, "longitude",String.valueOf(location.getLongitude()));
		}
		setGetParams(request, mapParams);
		connect(request, callback);
	} 
	
	//商店優惠列表
	public void getOfferList(OfferParams offerParams,IBaseRequestCallback callback){
		GetRequest request = new GetRequest(HOST + API + API_VERSION + "offers");
		Map<String, String> mapParams = new TreeMap<String, String>();
		put(mapParams, "deviceId", deviceId);   
		// If commaSeparateLongs returns null or an empty string, put leaves out the categories
		// key.
		put(mapParams, "categories", SolomoUtil.commaSeparateLongs(offerParams.getCategoryIds()));
		// String.valueOf never yields an empty string, so the numeric fields are always sent; a
		// limit of 0 is sent as "0".
		put(mapParams, "limit", String.valueOf(offerParams.getLimit()));
		put(mapParams, "searchRange", String.valueOf(offerParams.getSearchRange()));
		put(mapParams, "start", String.valueOf(offerParams.getStart()));
		put(mapParams, "sort", offerParams.getSortField());
		Location location = offerParams.getLocation();
		if(location != null){
			put(mapParams, "latitude",String.valueOf(location.getLatitude()));
			put(mapParams, "longitude",String.valueOf(location.getLongitude()));
		}
		setGetParams(request, mapParams);
		connect(request, callback);
	}
	
	//取得使用者優惠詳細資料
	public void getOfferDetail(long accountId, long offerLocationId,Location location,IBaseRequestCallback callback){
		// Posts the ids as form parameters, unlike the brand overload below, which uses GET and
		// puts the ids in the path.
		PostRequest request = new PostRequest(HOST + API + API_VERSION + "offer/details/get");
		Map<String, String> mapParams = new TreeMap<String, String>();
		put(mapParams, "accountId", String.valueOf(accountId));
		put(mapParams, "deviceId", deviceId);   
		put(mapParams, "offerLocationId", String.valueOf(offerLocationId));
		if(location != null){
			put(mapParams, "latitude",String.valueOf(location.getLatitude()));
			put(mapParams, "longitude",String.valueOf(location.getLongitude())); 
		}
		setPostParams(request, mapParams);
		connect(request, callback);
	}
	
	//依等級與使用者IP取得獎勵
	public void getReword(int level,Location location,IBaseRequestCallback callback){
		GetRequest request = new GetRequest(HOST + API + API_VERSION + "reward/get");
		Map<String, String> mapParams = new TreeMap<String, String>();
		put(mapParams, "deviceId", deviceId);
		put(mapParams, "level", String.valueOf(level));
		// If SolomoUtil.getLocalIpv4Address returns null or empty, the request goes out without an
		// ip parameter.
		put(mapParams, "ip", SolomoUtil.getLocalIpv4Address()); 
		if(location != null){
			put(mapParams, "latitude",String.valueOf(location.getLatitude()));
			put(mapParams, "longitude",String.valueOf(location.getLongitude()));
		}
		setGetParams(request, mapParams);
		connect(request, callback);
	}
	
	//搜尋推薦字
	public void getRecommend(Location location,IBaseRequestCallback callback){
		GetRequest request = new GetRequest(HOST + API + API_VERSION + "keywords");
		Map<String, String> mapParams = new TreeMap<String, String>(); 
		if(location != null){
			put(mapParams, "latitude",String.valueOf(location.getLatitude()));
			put(mapParams, "longitude",String.valueOf(location.getLongitude()));
		}
		setGetParams(request, mapParams);
		connect(request, callback);
	}
	
	//搜尋建議字
	public void getSuggestion(String keyword,Location location,IBaseRequestCallback callback){
		GetRequest request = new GetRequest(HOST + API + API_VERSION + "keywords/suggestion");
		Map<String, String> mapParams = new TreeMap<String, String>();
		try {
			// The keyword is encoded here because setGetParams does not encode; a null keyword
			// makes encode throw NullPointerException, which is caught, so the request is sent
			// without keyword.
			put(mapParams, "keyword", URLEncoder.encode(keyword, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}		
		if(location != null){
			put(mapParams, "latitude",String.valueOf(location.getLatitude()));
			put(mapParams, "longitude",String.valueOf(location.getLongitude()));
		}
		setGetParams(request, mapParams);
		connect(request, callback);
	}
	
	//取得我的收藏店家
	public void getFavorites(long accountId,Location location,IBaseRequestCallback callback){
		PostRequest request = new PostRequest(HOST + API + API_VERSION + "consumer/favorites/get");
		Map<String, String> mapParams = new TreeMap<String, String>();
		put(mapParams, "accountId", String.valueOf(accountId));
		put(mapParams, "deviceId", deviceId);  
		if(location != null){
			put(mapParams, "latitude",String.valueOf(location.getLatitude()));
			put(mapParams, "longitude",String.valueOf(location.getLongitude()));
		}
		setPostParams(request, mapParams);
		connect(request, callback);
	}
	
	//加到我的收藏店家
	public void addFavorite(long accountId,long offerLocationId,String type,Location location,IBaseRequestCallback callback){
		PostRequest request = new PostRequest(HOST + API + API_VERSION + "consumer/favorites/add");
		Map<String, String> mapParams = new TreeMap<String, String>();
		put(mapParams, "deviceId", deviceId);
		put(mapParams, "accountId", String.valueOf(accountId));
		// The offer location id is sent under the generic key id, and type tells which kind of id
		// it is.
		put(mapParams, "id", String.valueOf(offerLocationId));
		put(mapParams, "type", type);  
		if(location != null){
			put(mapParams, "latitude",String.valueOf(location.getLatitude()));
			put(mapParams, "longitude",String.valueOf(location.getLongitude()));
		}
		setPostParams(request, mapParams);
		connect(request, callback);
	}
	
	//從我的收藏店家移除
	public void removeFavorite(long accountId,long transactionId,Location location,IBaseRequestCallback callback){
		PostRequest request = new PostRequest(HOST + API + API_VERSION + "consumer/favorites/remove");
		Map<String, String> mapParams = new TreeMap<String, String>();
		put(mapParams, "deviceId", deviceId);
		put(mapParams, "accountId", String.valueOf(accountId));
		put(mapParams, "id", String.valueOf(transactionId)); 
		// The type is fixed to offer here, while addFavorite takes it from the caller.
		put(mapParams, "type", "offer");  
		if(location != null){
			put(mapParams, "latitude",String.valueOf(location.getLatitude()));
			put(mapParams, "longitude",String.valueOf(location.getLongitude()));
		}
		setPostParams(request, mapParams);
		connect(request, callback);
	}
	
	//取得我的優惠卷
	public void getWalletOffers(long accountId,boolean redeemed,Location location,IBaseRequestCallback callback){
		PostRequest request = new PostRequest(HOST + API + API_VERSION + "consumer/wallet/get");
		Map<String, String> mapParams = new TreeMap<String, String>();
		put(mapParams, "accountId", String.valueOf(accountId));
		put(mapParams, "deviceId", deviceId); 
		// The boolean is sent as "1" for true and "0" for false.
		put(mapParams, "redeemed",  redeemed ? "1":"0");
		if(location != null){
			put(mapParams, "latitude",String.valueOf(location.getLatitude()));
			put(mapParams, "longitude",String.valueOf(location.getLongitude()));
		}
		setPostParams(request, mapParams);
		connect(request, callback);
	}
	
	//從我的優惠卷移除
	public void removeWallet(long accountId,long transactionId,Location location,IBaseRequestCallback callback){
		PostRequest request = new PostRequest(HOST + API + API_VERSION + "consumer/wallet/remove");
		Map<String, String> mapParams = new TreeMap<String, String>();
		put(mapParams, "deviceId", deviceId);
		put(mapParams, "accountId", String.valueOf(accountId));
		put(mapParams, "transactionId", String.valueOf(transactionId)); 
		if(location != null){
			put(mapParams, "latitude",String.valueOf(location.getLatitude()));
			put(mapParams, "longitude",String.valueOf(location.getLongitude()));
		}
		setPostParams(request, mapParams);
		connect(request, callback);
	}
	
	//取得所有類別
	public void getCategories(long categoryId,Location location,IBaseRequestCallback callback) {
		PostRequest request = new PostRequest(HOST + API + API_VERSION + "categories");
		Map<String, String> mapParams = new TreeMap<String, String>();
		put(mapParams, "categoryId", String.valueOf(categoryId));
		if(location != null){
			put(mapParams, "latitude",String.valueOf(location.getLatitude()));
			put(mapParams, "longitude",String.valueOf(location.getLongitude()));
		}
		setPostParams(request, mapParams);
		connect(request, callback);
	} 

    public void thirdPartyLogin(HashMap<String, String> infoData ,IBaseRequestCallback callback) {
        PostRequest request = new PostRequest(HOST + API + API_VERSION + "account/fetnetLogin");
        Map<String,String> mapParams = new TreeMap<String, String>();

        // A null infoData sends only the base parameters.
        if(infoData != null) {
            // Each entry is copied through put, so entries with null or empty values are dropped
            // and the remaining keys are re-sorted by the TreeMap.
            Iterator iter = infoData.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                String  val = (String) entry.getValue();
                put(mapParams,key,val);

            }
        }

        setPostParams(request, mapParams);
        connect(request, callback);

    }
    
    
  //取得頂牌商標
    public void getTradeMarkWall(String start,String limit,IBaseRequestCallback callback) {
		GetRequest request = new GetRequest(HOST + API + API_VERSION + "brands");
		Map<String, String> mapParams = new TreeMap<String, String>();
		// start and limit are passed through as given; put leaves either one out if it is null or
		// empty.
		put(mapParams, "start", start);
		put(mapParams, "limit", limit);
		setGetParams(request, mapParams);
		connect(request, callback);
	} 
    
    //取得品牌優惠列表
    public void getTradeMarkOfferList(String brandId,
    String start,
    String limit,IBaseRequestCallback callback) {
		// brandId is placed in the path as given, with no encoding.
		GetRequest request = new GetRequest(HOST + API + API_VERSION + "brand/"+ brandId+"/offers");

		Map<String, String> mapParams = new TreeMap<String, String>();
		put(mapParams, "start", start);		
		put(mapParams, "limit", limit);
		setGetParams(request, mapParams);
		connect(request, callback);
	}
    
    //取得優惠列表
    public void getOfferFliterList(OfferParams offerParams,IBaseRequestCallback callback) {
		GetRequest request = new GetRequest(HOST + API + API_VERSION + "offers/search");
		Map<String, String> mapParams = new TreeMap<String, String>();
		try {
			// Uses the same encode-and-catch pattern as getSuggestion, so a null keyword is left
			// out of the search.
			put(mapParams, "keyword", URLEncoder.encode(offerParams.getKeyword(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		put(mapParams, "searchRange", String.valueOf(offerParams.getSearchRange()));
		put(mapParams, "categories", SolomoUtil.commaSeparateLongs(offerParams.getCategoryIds()));
		put(mapParams, "sort", offerParams.getSortField());
		put(mapParams, "start", String.valueOf(offerParams.getStart()));
		put(mapParams, "limit", String.valueOf(offerParams.getLimit()));
		Location location = offerParams.getLocation();
		if(location != null){
			put(mapParams, "latitude",String.valueOf(location.getLatitude()));
			put(mapParams, "longitude",String.valueOf(location.getLongitude()));
		}
		setGetParams(request, mapParams);
		connect(request, callback);
	}
    
  //新增優惠卷
    public void addWallet(Offer offer,Location location,IBaseRequestCallback callback) {
		PostRequest reauest = new PostRequest(HOST+API+API_VERSION+"wallet/offers");
		Map<String,String> mapParams = new TreeMap<String, String>();
		put(mapParams,"deviceId",deviceId);
		long offerId = offer.getOfferId();
		long offerLocationId = offer.getOfferLocationId();
		String walletSource = offer.getWalletSource();
    	// walletSource is sent only when it is non-empty.
    	if(!TextUtils.isEmpty(walletSource)) {
			put(mapParams, "walletSource", walletSource);
		}
		// Clearing it on the caller's Offer means that a second addWallet call with the same
		// object sends no walletSource unless it is set again.
		offer.setWalletSource("");
		// A zero offerId or offerLocationId is treated as absent and left out.
		if(offerId != 0) put(mapParams, "offerId", String.valueOf(offerId));
		if(offerLocationId != 0) put(mapParams, "offerLocationId", String.valueOf(offerLocationId));
		if(location != null){
			put(mapParams, "latitude",String.valueOf(location.getLatitude()));
			put(mapParams, "longitude",String.valueOf(location.getLongitude()));
		}
		setPostParams(reauest,mapParams);
		connect(reauest,callback);
    }
    
  //取得品牌優惠資訊
    public void getOfferDetail(String brandId, String offerId,Location location,IBaseRequestCallback callback)
    {
		// Both ids go into the path as given, and only the coordinates and base parameters go into
		// the query.
		GetRequest reauest =new GetRequest(HOST+API+API_VERSION+"brand/"+brandId+"/offer/"+offerId);
		Map<String,String> mapParams = new TreeMap<String, String>();
		if(location != null){
			put(mapParams, "latitude",String.valueOf(location.getLatitude()));
			put(mapParams, "longitude",String.valueOf(location.getLongitude()));
		}
		setGetParams(reauest,mapParams);
		connect(reauest,callback);
    }
    

    
	//dau
	public void dau(IBaseRequestCallback callback){
		// Goes to RECORD_HOST with the application key and device id as path segments; the empty
		// map still receives the base parameters from setGetParams.
		GetRequest reauest = new GetRequest(RECORD_HOST+"count/applicationKey/"+applicationKey+"/deviceId/"+deviceId);
		Map<String,String> mapParams = new TreeMap<String, String>();
		setGetParams(reauest, mapParams);
		connect(reauest, callback);
	}


}
