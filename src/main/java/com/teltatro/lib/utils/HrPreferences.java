/*
 * Stores login state in one private SharedPreferences file. It holds a session token and an access
 * token (each with its save time from HrTime.getNow), the user id, the account and name masked
 * through HrEncrypt, and a point-read flag. The preferences object is cached statically on first
 * use. Getters return "" or false when a key is missing.
 */
package com.teltatro.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class HrPreferences {
	private static final String PREF_NAME = "HR_USER_PREF";
	private static final String TOKEN = "token";
	private static final String ACCESS_TOKEN = "ast";
	private static final String FLAG = "flag";
	private static final String ACCESS_FLAG = "flag2";
	private static final String USER_ID = "flag3";
	private static final String ACCT = "acct";
	private static final String NAME = "acct2";
	private static final String POINT_READED = "readed";

	private static SharedPreferences mPref = null;

	/**
	 * Synchronized so the null check and the assignment happen as one step. Later calls reuse the
	 * cached object and ignore the Context they pass.
	 */
	private static synchronized SharedPreferences getInstance(Context ctx) {
		if (mPref == null) {
			mPref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		}
		return mPref;
	}

	public static void login(Context ctx, String token) {
		// commit writes synchronously, so the token and its time are stored by the time login
		// returns.
		getInstance(ctx).edit().putString(TOKEN, token)
				.putString(FLAG, HrTime.getNow()).commit();

	}

	public static void setAccessToken(Context ctx, String accessToken,
			String userId) {
		getInstance(ctx).edit().putString(ACCESS_TOKEN, accessToken)
				.putString(ACCESS_FLAG, HrTime.getNow())
				.putString(USER_ID, userId).commit();
	}

	public static void setAcct(Context ctx, String acct) {
		getInstance(ctx).edit().putString(ACCT, HrEncrypt.encryptAcct(acct))
				.commit();
	}

	public static void setName(Context ctx, String name) {
		getInstance(ctx).edit().putString(NAME, HrEncrypt.encryptAcct(name))
				.commit();
	}

	public static String getToken(Context ctx) {
		return getInstance(ctx).getString(TOKEN, "");
	}

	public static String getAccessToken(Context ctx) {
		return getInstance(ctx).getString(ACCESS_TOKEN, "");
	}

	public static String getFlag(Context ctx) {
		return getInstance(ctx).getString(FLAG, "");
	}

	public static String getAccessFlag(Context ctx) {
		return getInstance(ctx).getString(ACCESS_FLAG, "");
	}

	public static String getUser(Context ctx) {
		return getInstance(ctx).getString(USER_ID, "");
	}

	public static String getAcct(Context ctx) {
		// A missing account reads as "", and decryptAcct returns that unchanged as "".
		return HrEncrypt.decryptAcct(getInstance(ctx).getString(ACCT, ""));
	}

	public static String getName(Context ctx) {
		return HrEncrypt.decryptAcct(getInstance(ctx).getString(NAME, ""));
	}

	public static boolean logout(Context ctx) {
		// Clears every session key but keeps the point-read flag, and returns whether commit
		// succeeded.
		return getInstance(ctx).edit().remove(TOKEN).remove(FLAG)
				.remove(ACCESS_FLAG).remove(USER_ID).remove(ACCT)
				.remove(NAME).remove(ACCESS_TOKEN).commit();
	}
	
	public static void setPointRead(Context ctx , boolean checked){
		getInstance(ctx).edit().putBoolean(POINT_READED, checked).commit();
	}
	
	public static boolean isPointReaded(Context ctx){
		return getInstance(ctx).getBoolean(POINT_READED, false);
	}
}
