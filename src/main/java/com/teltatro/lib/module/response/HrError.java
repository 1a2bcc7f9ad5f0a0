/*
 * Error record filled by Gson from a server body, with status, a numeric code, detail and a
 * message that may arrive under any of three keys. getMessage picks the first non-empty of those
 * keys, and setMessage writes all three so later reads agree. Both constructors go through init,
 * which gives every message field the same text. The string constants at the end are error codes
 * kept as text, separate from the int code field.
 */
package com.teltatro.lib.module.response;

import com.google.gson.annotations.SerializedName;

public class HrError {
    
	public static final String MESSAGE = "message";
	public static final String MESSAGE1 = "Message";
	public static final String MESSAGE2 = "error";
	public static final String CODE = "code";
	public static final String STATUS = "status";
	public static final String DETAIL = "detail";

    @SerializedName(STATUS)	
	private String status;
    	
    public String getStatus() {
    	
		return status;
		
	}
    
    @SerializedName(CODE)
    private int code;
    
    public int getCode() {
    	
		return code;
		
	}	
          
    /**
     * The first choice for getMessage; it starts as "" and is overwritten by init.
     */
    @SerializedName(MESSAGE)
    private String message0 = "";
    
    @SerializedName(MESSAGE1)
    private String message1 = "";
    
    @SerializedName(MESSAGE2)
    private String message2;

    /**
     * Checks "message", then "Message", then "error". For example, {"Message":"x","error":"y"}
     * leaves message0 at "" from init, so the result is "x". If all three are null or empty, the
     * result is "".
     */
    public String getMessage() {
    	
    	String msg = (message0 != null && !message0.equals(""))? message0 :
    	      ((message1 != null && !message1.equals(""))? message1 :
    	      ((message2 != null && !message2.equals(""))? message2 : ""));
    	  
		return msg;
    	
	}
    
    /**
     * Writes all three fields so getMessage returns msg whichever key the body used.
     */
    public void setMessage(String msg) {
    	
    	this.message2 = msg;
    	this.message1 = msg;
    	this.message0 = msg;
    	
    }    

    @SerializedName(DETAIL)
    private String detail;
    
    public String getDetail() {
    	
		return detail;
		
	}
	
	
	/**
	 * Gives code -1 and empty strings. Gson uses this constructor, so any key missing from a body
	 * keeps these values.
	 */
	public HrError( ){
		
		init("", -1, "", "");
		
	}	
	
	public HrError(String status, int code, String message, String detail) {
		
		init(status, code, message, detail);
				
	}
    
    private void init(String status, int code, String message, String detail) {    	
    	
    	this.status = status;
    	this.code = code;
        // message2 is filled as well, so a new record has all three message keys equal.
        this.message0 = message2 = message;
        this.message1 = message;
    	this.detail= detail;
    	
    }
    	
    //手機錯誤.
	public static final String GET_BALANCE = "30101";
	public static final String GET_ORDER_LIST = "30102";
	public static final String GET_PURCHASE_LIST = "30103";
	public static final String GET_AGREEMENT_SIGN = "30104";
	public static final String GET_DYNAMIC_LIST = "30105";
	
	
	public static final String USE_MYCARD = "30001";
	public static final String USE_IPAY = "30002";
	public static final String USE_MYCARD_BILLING = "30003";
	public static final String USE_PHONE_BILL = "30004";
	public static final String USE_HAPPY_GO_BILL = "30005";

	//Facebook login
	public static final String FACEBOOK_LOGIN_BY_TELTATRO_TIMEOUT = "30501";
	public static final String FACEBOOK_LOGIN_BY_TELTATRO_PARSE_ERROR = "30502";
	public static final String FACEBOOK_LOGIN_BY_TELTATRO_IO_ERROR = "30503";
	public static final String FACEBOOK_LOGIN_BY_TELTATRO_PROTOCAL = "30504";
	public static final String FACEBOOK_LOGIN_BY_TELTATRO_EXCEPTION = "30505";

	//Teltatro login
	public static final String TELTATRO_LOGIN_TIMEOUT = "30511";
	public static final String TELTATRO_LOGIN_PARSE_ERROR = "30512";
	public static final String TELTATRO_LOGIN_IO_ERROR = "30513";
	public static final String TELTATRO_LOGIN_PROTOCAL = "30514";
	public static final String TELTATRO_LOGIN_EXCEPTION = "30515";
}
