/*
 * Gathers the constant codes and keys the SDK shares: pay types, request codes, pay result codes
 * and result keys, fragment types, payment method codes, tag keys, capture message codes and a
 * fixed price list. It has no behaviour of its own, and other classes compare against or pass
 * these values, so changing one value changes it everywhere it is used.
 */
package com.teltatro.sdk.module;

public class ConfValue {
	// --------------- SDK methods parameter ---------------
	public static final int PAY_TYPE_PREPAID = 13777004;
	/**
	 * The pay types and the fragment types below share one series, 13777001 to 13777004, and all
	 * four values differ, so a new type needs a value outside that series to stay unique.
	 */
	public static final int PAY_TYPE_BUY = 13777003;
	
	// Request codes
	public static final int REQUEST_OAUTH = 49098;
	/**
	 * Request codes run consecutively from 49098 to 49102, and each must stay distinct so that
	 * results can be told apart.
	 */
	public static final int REQUEST_PAYMENT = 49099;
	public static final int REQUEST_PREPAID = 49100;
	public static final int REQUEST_CAPTURE = 49101;
	public static final int REQUEST_DISCOUNT = 49102;
	

	
	
	// For pay result
	public static final int RES_PAY_SUCCESS = 59001;
	public static final int RES_PAY_FAIL = 59002;
	public static final String RES_CAPTURE = "teltatro_capture";
	public static final String RES_PAYMENT = "teltatro_payment";
	public static final String RES_TOKEN = "teltatro_token";
	
	public static final String PREPAID = "prepaid";
	/**
	 * TranscationOrder.init assigns INIT_STRING to the id, product id and product info of a new
	 * order.
	 */
	public static final String INIT_STRING = "";
	public static final int INIT_VALUE = -1;
	
	public static final int FRAGMENT_TYPE_SELECT = 13777001;
	public static final int FRAGMENT_TYPE_PRICE = 13777002;
	
	
	public static final int TEL_MYCARD_FAR = 39001;
	public static final int TEL_MYCARD_CHT = 39002;
	public static final int TEL_MYCARD_TW = 39003;
	public static final int TEL_HG = 39004;
	public static final int TEL_PHONE_BILL = 39005;
	

	
	
	// For tags
	public static final String TAG_FRAGMENT_TYPE = "frg_type";
	public static final String TAG_SELECTED_TYPE = "selected";
	public static final String TAG_PN = "package_name";
	public static final String TAG_VER = "app_version";
	public static final String TAG_CLIENT_ID = "client_id";
	public static final String TAG_PAY_TYPE = "pay_type";
	public static final String TAG_COMMODITY_ID = "commodity_id";
	public static final String TAG_COMMODITY_NAME = "commodity_name";
	public static final String TAG_PRICE = "price";
	public static final String TAG_COMMODITY_ICON = "commodity_icon";
	public static final String TAG_COMMODITY = "commodity";
	public static final String TAG_COMMODITY_INFO = "commodity_info";
	public static final String TAG_CAPTURE_CODE = "capture_code";
	public static final String TAG_PREPAID_ITEMID = "prepaid_itemid";
	
	// --------------- SDK methods parameter ---------------
	
	
	// --------------- System ---------------
	// [zxing] capture messages
	public static final int CAPTURE_DECODE = 150300;
	public static final int CAPTURE_DECODE_SUCCESSED = 150301;
	public static final int CAPTURE_DECODE_FAILED = 150302;
	public static final int CAPTURE_QUIT = 150303;
	public static final int CAPTURE_AUTO_FOCUS = 150304;
	public static final int CAPTURE_ENCODE_FAILED = 150305;
	public static final int CAPTURE_ENCODE_SUCCEEDED = 150306;
	public static final int CAPTURE_LANUCH_PRODUCT_QUERY = 150307;
	public static final int CAPTURE_RESTART_PREVIEW  = 150308;
	public static final int CAPTURE_SCAN_RESULT = 150309;
	// end of [zxing] message
 
	// --------------- System ---------------
	
	
	public static final int[] PRICES = {30, 50, 100, 200, 500, 1000, 2000};
	
	
	
	
}
