package com.teltatro.lib.module.request;

/**
 * The Interface IRequest.
 */
public interface IRequest {
	
	/**
	 * Builds the request.
	 */
	void build();
}
