/*
 * Base for deprecated response adapters that turn an HTTP code and a JSON body into a typed result
 * plus an error record. build stores the code, tries to read the body as an HrError, and calls the
 * subclass parse only for 200 or 202; any other code except -1 sets the status to Fail. The
 * constructor calls init, so a new adapter starts with status Initial, code -1 and an empty error
 * record.
 */
package com.teltatro.lib.module.response;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.teltatro.lib.module.config.HrHttpStatus;
import com.teltatro.lib.utils.HrDebug;

import org.apache.http.HttpStatus;

@Deprecated
abstract public class AbsResAdapter<ResData> {

	private HrError mError;
	private HrHttpStatus mStatus;
	private int mHttpCode;	
	
	abstract protected void parse(String res);
	abstract public ResData getData();
	public HrError getError() { return mError; }	
	
	public void build(int httpCode, String response) {

		setHttpCode(httpCode);		
		HrDebug.i(response);
		
		// An empty body with code -1 returns at once, so status and error keep their current
		// values (Initial and the empty record on a fresh adapter).
		if ("".equals(response) && httpCode==-1) return;
		
		try {
            
			// Runs before the code check so the error record reflects the body for every code; a
			// syntax error is swallowed inside parseToError, so parse still runs for 200 or 202.
			parseToError(response);
			
			if (getHttpCode()==HttpStatus.SC_OK || getHttpCode()==HttpStatus.SC_ACCEPTED ) {
				parse(response);
			}			
			else if (getHttpCode()!=-1){
				setStatus(HrHttpStatus.Fail);
			}
		}
		catch(JsonSyntaxException ex) { setMessage("Parser error!");  HrDebug.e(ex); }	
			
	}

	/**
	 * Replaces mError with whatever Gson reads; on invalid JSON it returns false and keeps the
	 * previous record.
	 */
	public boolean parseToError(String jsonString) {
		
        boolean isSuccess = false;
        
        Gson gson;
        gson = new Gson();
        
        try {
        	mError = gson.fromJson(jsonString, HrError.class);
        	isSuccess = true;
        }
        catch(JsonSyntaxException e) { }
        
        return isSuccess;
    }
	
	public HrHttpStatus getStatus() { return mStatus; }	
	public void setStatus (HrHttpStatus enumStatus) { mStatus = enumStatus; }
	public int getHttpCode() { return mHttpCode; }	
	
	protected void setHttpCode(int httpCode) { mHttpCode = httpCode; }
	
	/**
	 * Returns -1 when no record is held; otherwise the body's "code". A body without "code" also
	 * yields -1, because Gson builds HrError through its no-argument constructor.
	 */
	public int getCode() {
		
		int code = -1;
		
		if(mError!=null)
			code = mError.getCode();
		
		return code;
		
	}	
	
	public String getMessage() { return (mError==null)? "" :mError.getMessage();  }
    public void setMessage(String msg) { mError.setMessage(msg); } 
    
    public void init() { 
    	
    	mStatus = HrHttpStatus.Initial;
    	mHttpCode = -1; 
    	mError = new HrError();
    	
    }
	
	public AbsResAdapter() { 
		
		init();
		
	}

}
