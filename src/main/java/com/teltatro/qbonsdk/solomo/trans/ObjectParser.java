/*
 * Base contract for reply parsers: parse fills the parser's state, getParserObject returns the
 * result, and type holds the outcome code.
 */
package com.teltatro.qbonsdk.solomo.trans;

import com.teltatro.qbonsdk.solomo.data.BaseResponse;

public abstract class ObjectParser {
	abstract public void parse(String output);
	abstract public Object getParserObject();
	
	protected int type = -1;
	
	public int getType(){
		return type;
	}
	
	protected void setParseFail(BaseResponse response) {
	}
}
