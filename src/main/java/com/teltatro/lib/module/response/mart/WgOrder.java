/*
 * Adapter that reads an order reply into OrderId. parse sets no status, so for 200 or 202 the
 * status keeps its value from before build (Initial on a new adapter).
 */
package com.teltatro.lib.module.response.mart;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.teltatro.lib.module.response.AbsResAdapter;

import java.lang.reflect.Type;

public class WgOrder extends AbsResAdapter<OrderId> { 
	
	private OrderId response;	

	@Override
	protected void parse(String res) {
		
		response = new OrderId();
		
		try {
		
			Gson gson = new Gson();   
        	Type type = new TypeToken<OrderId>(){}.getType();
        	// Replaces the pre-built empty OrderId. An empty body makes it null, while a parse
        	// exception keeps the empty one.
        	response = gson.fromJson(res, type);
	        
        } catch (Exception e) {  }
		
	}

	@Override
	public OrderId getData() {
		
		return response;
		
	}	

}
