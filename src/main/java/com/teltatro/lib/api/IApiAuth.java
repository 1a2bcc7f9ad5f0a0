/*
 * Declares a single switch that turns on Facebook login.
 */
package com.teltatro.lib.api;

public interface IApiAuth {
	void enableFacebookLogin();
}
