/*
 * Shared base for mart JSON replies: it holds the key names that subclasses bind with
 * SerializedName and the three status words, and it judges success from the status the subclass
 * returns.
 */
package com.teltatro.lib.module.response;

abstract public class AbsResMartBase {
	
	protected static final String RES_DATA = "Data";
	protected static final String RES_MSG = "Message";
	protected static final String RES_STATUS = "Status";
	protected static final String RES_BALANCE = "Balance";

	public static final String SUCCESS = "success";
	public static final String FAIL = "fail";
	public static final String PROCESSING = "processing";
    /**
     * Mart Status. If Mart invoke success. Status will be [success |fail |processing]
     * */
    public abstract String getStatus();

    /**
     * Case-insensitive match against "success", so "Success" and "SUCCESS" both count; getStatus
     * must not return null here.
     */
    public boolean isSuccess() {
    	
    	return getStatus().toLowerCase().equalsIgnoreCase(SUCCESS);
    	
    }

}
