/*
 * Reads the "Message" field of a body into an object through a static helper.
 */
package com.teltatro.lib.module.response.mart;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class ServerMessageError {

	private static final String TAG_MSG = "Message";
	@SerializedName(TAG_MSG)
	private String mMsg = "";
	
	/**
	 * The instance built first is replaced by Gson's result, so an empty string returns null and
	 * malformed JSON throws JsonSyntaxException.
	 */
	public static final ServerMessageError parser(String jsonStr) {
		
		ServerMessageError data = new ServerMessageError();
		 
		Type type = new TypeToken<ServerMessageError>(){}.getType();
		Gson gson = new Gson();
		data = (ServerMessageError) gson.fromJson(jsonStr, type);
		
		return data;
		
	}

}
