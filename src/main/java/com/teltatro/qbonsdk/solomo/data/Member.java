package com.teltatro.qbonsdk.solomo.data;

/**
 * The signed-in member, {"id":123,"token":"..."}. An id of 0 means nobody is signed in; the token
 * goes into the AUTHORIZATION header of later calls.
 */
public class Member {
	private long id = 0L;
	private String token = "";

	public long getId() {
		return id;
	}

	public String getToken() {
		return token;
	}
}
