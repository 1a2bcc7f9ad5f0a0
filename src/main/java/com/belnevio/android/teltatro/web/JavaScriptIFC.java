package com.belnevio.android.teltatro.web;

/**
 * JS接口类
 */

public interface JavaScriptIFC {
	
}
