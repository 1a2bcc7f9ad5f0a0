package com.teltatro.lib.module.request;

/**
 * The Interface IAuthRequest.
 */
public interface IAuthRequest {
	
	/**
	 * Check auth data.
	 *
	 * @return true, if successful
	 */
	boolean checkAuthData();

}
