/*
 * Adapter for a server-time reply. parse reads the body as a JSON string and, on HTTP 200, records
 * the offset from the server clock and converts the time before getData returns it. Any exception
 * leaves the data null.
 */
package com.teltatro.lib.module.response.mart;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.teltatro.lib.module.config.HrHttpStatus;
import com.teltatro.lib.module.response.AbsResAdapter;
import com.teltatro.lib.utils.HrTime;

import java.lang.reflect.Type;

import org.apache.http.HttpStatus;

public class MartTimeRes extends AbsResAdapter<String> { 
	
	private String response;	

	@Override
	protected void parse(String res) {

		Gson gson;
        
        try {              
        	
        	gson = new Gson();
        	Type type = new TypeToken<String>(){}.getType();
        	response = gson.fromJson(res, type);
        	
        	// build reaches parse only for 200 or 202, so this else path applies to 202.
        	if ( getHttpCode()==HttpStatus.SC_OK ) {		 
        		
        		setStatus(HrHttpStatus.Correct);
                // The offset is computed from the raw server text before response is replaced by
                // the converted value.
                HrTime.caculateServerTimeShift(response);
                response = HrTime.convertServerTimeToMinUtc(response);

        	} else
        		setStatus(HrHttpStatus.Fail);
        	
        } catch (Exception e) { response = null; }		
		
	}

	@Override
	public String getData() {
		
		return response;
		
	}	

}
