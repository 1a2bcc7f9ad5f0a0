/*
 * Abstract base for the Facebook helpers: it holds the permission names, the activity used to
 * build sessions and the listener told when a request starts and finishes, and declares the
 * operations the concrete helpers implement. setActivity and setBack should be called before any
 * request, and ListContainsObj serves the permission checks during login.
 */
package com.teltatro.qbonsdk.facebookutil;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import java.util.List;

public abstract class FacebookBaseUtil {
	//Permission variable
	protected static String PERMISSION_PUBLISH_ACTIONS = "publish_actions";
	protected static String PERMISSION_PUBLISH_STREAM = "publish_stream";
	protected static String PERMISSION_PUBLISH_CHECKINS = "publish_checkins";
	protected static String PERMISSION_USER_BIRTHDAY = "user_birthday";
	protected static String PERMISSION_EMAIL = "email";
	protected static String PERMISSION_USER_PHOTOS = "user_photos";
	
	/**
	 * Needed by every session and permission request the subclasses build.
	 */
	protected Activity activity;
	/**
	 * May be null; subclasses check it before calling onFinish.
	 */
	protected FacebookBack facebookBack;

	public void setActivity(Activity ac) {
		activity = ac;
	}

	public void setBack(FacebookBack callback) {
		facebookBack = callback;
	}

	/** Post a photo */
	public abstract void requestPostPhoto(String AppID, byte[] byteArray, String message);

	/** Like it up~~!! */
	public abstract void requestLike(String AppID, String id);

	/** Leave your check-in on Facebook */
	public abstract void requestCheckin(String AppID, String id, String message,
			Location location);

	/** Post something to Facebook **/
	public abstract void requestPostToFb(String AppID, String name, String message,
			String description, String link, String picUrl);
	
	public abstract String getToken();

	public abstract void logout(Context c);

	/** Clear your FB session and reset */
	public abstract void clearSession();

	/** to login FB */
	public abstract void requestLogin(String AppID);

	/** Save your FB session */
	public abstract void saveSession();

	/** Restore your FB session */
	public abstract void restoreSession();

	@SuppressWarnings("unused")
	public interface FacebookBack {
		public void onStart();

		public void onFinish(boolean success);
	}

	/**
	 * True only if every entry of checkList is in list; a null list on either side also gives
	 * true. For list [email] and checkList [email, user_birthday] the result is false.
	 */
	protected static boolean ListContainsObj(List<String> list,
			List<String> checkList) {
		boolean result = true;
		if (checkList != null && list != null) {
			for (String obj : checkList) {
				if (!list.contains(obj)) {
					result = false;
					break;
				}
			}
		}
		return result;
	}
}
