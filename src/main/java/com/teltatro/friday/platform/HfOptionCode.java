package com.teltatro.friday.platform;

/**
 * 專業版option
 * 
 * 
 */
public class HfOptionCode {

	/**
	 * 呼叫專業版api intent request code
	 */
	public static final int HF_PLATFORM_REQUEST_CODE = 10001;

	/**
	 * 商品名稱
	 */
	public static final String HF_PLATFORM_COMMODITY_NAME = "product_name";

	/**
	 * 商品id code
	 */
	public static final String HF_PLATFORM_COMMODITY_ID = "product_id";

	/**
	 * 商品價格 code
	 */
	public static final String HF_PLATFORM_COMMODITY_PRICE = "product_price";

	/**
	 * 商品說明
	 */
	public static final String HF_PLATFORM_COMMODITY_INFO = "product_info";

	/**
	 * 商品icon圖片
	 */
	public static final String HF_PLATFORM_COMMODITY_ICON = "product_icon";
	
	/**
	 * 儲值執行option code
	 */
	public static final String HF_PLATFORM_PREPAID_ACTION = "action_prepaid";

	/**
	 * 購物狀態成功代碼
	 */
	public static final int HF_PLATFORM_SUCCESS = 0;

	/**
	 * 購物狀態作廢代碼
	 */
	public static final int HF_PLATFORM_PAY_CANCEL = -10002;

	/**
	 * 購物狀態失敗代碼
	 */
	public static final int HF_PLATFORM_PAY_FAILURE = -10001;
	
	/**
	 * 商品購買結果 code
	 */
	public static final String HF_PLATFORM_ORDER_RESULT = "order_result";

}
