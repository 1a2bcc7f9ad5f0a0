/*
 * Wraps one private SharedPreferences file named by SP_KEY and defines the key names used with it.
 * Every put writes a single value and commits it synchronously. Every get returns a fixed default
 * (0, "", 0L or false) when the key is missing, so a missing value cannot be told apart from a
 * stored default.
 */
package com.teltatro.qbonsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SpInfo {

	/**
	 * sharePreferen folder scheme name
	 */
	static final String SP_KEY = "qbon_sp_key";

	/**
	 * String: KEY_LAT
	 */
	public static final String KEY_STRING_LAT = "qbon_lat";
	/**
	 * String: KEY_LON
	 */
	public static final String KEY_STRING_LON = "qbon_lon";

	public static final String KEY_MEMBER_DATA = "qbon_member_data";

	/** String: this install's key of the stored member data */
	public static final String KEY_STRING_AES_KEY = "qbon_aes_key";

	/**
	 * Integer:KEY_PUSH_NOTIFICATION
	 */
	public static final String KEY_INTEGER_PUSH_NOTIFICATION = "qbon_push_notification";

	/**
	 * Boolean:KEY_PNS_SHOW
	 */
	public static final String KEY_BOOLEAN_PNS = "qbon_pns_show";

	/**
	 * WalletBage Count( Integer )
	 */
	public static final String KEY_INTEGER_BADGE_WALLET = "qbon_wallet_count";

	public static final String KEY_BOOLEAN_BEENINAPP = "qbon_beeninapp_twice";

	public static final String KEY_STRING_OFFERLIST_TEMP = "qbon_offerlist_temp";

	public static final String KEY_LONG_OFFERLIST_TIME = "qbon_offerlist_time";

	public static final String KEY_LONG_DAU_SEND_TIME = "qbon_dau_last_send";

	/** Save RecordUtil Json */
	public static final String KEY_STRING_DEVICE_RECORD = "qbon_string_device_record";

	private SharedPreferences sp;

	public SpInfo(Context context) {
		sp = context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
	}

	public void putString(String key, String source) {
		// commit writes to disk before returning; its success result is ignored.
		sp.edit().putString(key, source).commit();
	}
	
	public void putInt(String key, int source) {
		sp.edit().putInt(key, source).commit();
	}
	
	public void putBoolean(String key, boolean source) {
		sp.edit().putBoolean(key, source).commit();
	}
	
	public void putLong(String key, long source) {
		sp.edit().putLong(key, source).commit();
	}
	
	
	public int getInt(String key) {
		// A missing key and a stored 0 both return 0.
		return sp.getInt(key, 0);
	}
	
	public String getString(String key) {
		// Never returns null for a missing key; it returns the empty string.
		return sp.getString(key, "");
	}
	
	public long getLong(String key) {
		return sp.getLong(key, 0);
	}
	
	public boolean getBoolean(String key) {
		return sp.getBoolean(key, false);
	}
	
}
