/*
 * Adapter that parses a balance body into Surplus. Each parse starts the status at Fail and raises
 * it to Correct only for HTTP 200 with an amount other than -1.
 */
package com.teltatro.lib.module.response.mart;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.teltatro.lib.module.config.HrHttpStatus;
import com.teltatro.lib.module.response.AbsResAdapter;
import com.teltatro.lib.utils.HrDebug;

import java.lang.reflect.Type;

import org.apache.http.HttpStatus;

public class SurplusRes extends AbsResAdapter<Surplus> {
	
	private Surplus response = new Surplus();	

	@Override
	protected void parse(String res) {   
	
		Gson gson;		

		gson = new Gson();
		
		// Set first so any path that does not reach the success check, including a caught
		// exception, ends as Fail.
		setStatus(HrHttpStatus.Fail);
		
		try {
		  
			response = new Surplus();
			Type type =  new TypeToken<Surplus>(){}.getType();
	    	response = gson.fromJson(res, type);
	    	// For example, 200 with Data.Amount 0 gives Correct, while a body without Amount keeps
	    	// -1 and stays Fail, as does 202.
	    	if(getHttpCode()==HttpStatus.SC_OK && getData().getAmount() != -1) setStatus(HrHttpStatus.Correct);    		
	    	
        }
		catch(NullPointerException ex) { setMessage("Null data!");  HrDebug.e(ex); }    
        catch(JsonParseException ex) { setMessage("Paser Error!");  HrDebug.e(ex); }        
		
	}

	@Override
	public Surplus getData() {

		return response;

	}	

}
