/*
 * Deprecated base that maps an HTTP code to a status and message, then hands the raw body to the
 * subclass parser. build calls setHttpStatus before parser, so a subclass can read the status
 * derived from the code.
 */
package com.teltatro.lib.module.response;

import com.teltatro.lib.module.config.HrHttpStatus;

import org.apache.http.HttpStatus;

@Deprecated
public abstract class AbsResultAdapter<Parser> {
	
	private HrHttpStatus mStatus;	
	private String mMsg;
	
	/**
	 * 200 and 202 give Correct; 408 and 504 give TimeOut and set a message. -1 leaves the status
	 * as it was (Initial from the constructor), and every other code gives Fail.
	 */
	public void setHttpStatus(int httpCode) { 

		switch(httpCode){
			case HttpStatus.SC_OK: case HttpStatus.SC_ACCEPTED:   setStatus(HrHttpStatus.Correct);  break;
			case HttpStatus.SC_REQUEST_TIMEOUT: case HttpStatus.SC_GATEWAY_TIMEOUT:   setStatus(HrHttpStatus.TimeOut);  setMessage("Time Out!");  break;
			case -1:   break;
			default: setStatus(HrHttpStatus.Fail);
		}

	}	
	
	public String getMessage() { return mMsg; }
    public void setMessage(String msg) { mMsg = msg; }    

    public void setStatus (HrHttpStatus enumStatus) { mStatus = enumStatus; }
    public HrHttpStatus getStatus( ){ return mStatus; }
    
    public abstract void parser(String jsonString);
    
	public AbsResultAdapter( ) {
		
		mStatus = HrHttpStatus.Initial;		
		mMsg = "";
		
	}

	/**
	 * parser runs for every code, including -1 and failures.
	 */
	public void build(int httpCode, String jsonString) {
		
		setHttpStatus(httpCode);		
		parser(jsonString);					

	}	
	
}
