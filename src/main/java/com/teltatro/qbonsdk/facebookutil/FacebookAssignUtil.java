/*
 * Performs Facebook actions (photo upload, like, check-in, feed post, login) through the library's
 * Session API: each public request gives loginToDoThing a callback that, once a session is open
 * with the needed permissions, builds a Graph request and runs it asynchronously via requestFb.
 * requestFb reports onStart and then onFinish(success) to the shared facebookBack listener.
 * saveSession and restoreSession keep and bring back the host app's own active session around the
 * SDK's use. setActivity must be called first, since sessions and permission requests are built
 * from that activity.
 */
package com.teltatro.qbonsdk.facebookutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.teltatro.qbonsdk.data.Const;
import com.teltatro.qbonsdk.debug.Hlog;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAssignUtil extends FacebookBaseUtil {
	/**
	 * The active session captured by saveSession; clearSession leaves it open unless it uses the
	 * SDK's own app id, and restoreSession puts it back.
	 */
	Session originalSession;

	public FacebookAssignUtil() {
	}

	@Override
	public void requestPostPhoto(String AppID, final byte[] byteArray,
			final String message) {
		loginToDoThing(AppID, Arrays.asList(PERMISSION_PUBLISH_STREAM,
				PERMISSION_USER_PHOTOS), new DoThingCallback() {
			@Override
			public void doTheThing(Session currentSession) {
				postPhoto(currentSession, byteArray, message);
			}
		});
	}

	/**
	 * Uploads the image bytes and caption to the user's photos edge.
	 */
	private void postPhoto(Session currentSession, byte[] byteArray,
			String message) {
		Bundle postParams = new Bundle();
		postParams.putString("message", message);
		postParams.putByteArray("picture", byteArray);
		requestFb(currentSession, "me/photos", postParams, HttpMethod.POST);
	}

	@Override
	public void requestLike(String AppID, final String id) {
		loginToDoThing(AppID, Arrays.asList(PERMISSION_PUBLISH_STREAM),
				new DoThingCallback() {
					@Override
					public void doTheThing(Session currentSession) {
						like(currentSession, id);
					}
				});
	}

	private void like(Session currentSession, String id) {
		facebookBack.onStart();
		Bundle postParams = new Bundle();
		// POSTs with an empty body to the object's likes edge.
		requestFb(currentSession, id + "/likes", postParams, HttpMethod.POST);
	}

	@Override
	public void requestCheckin(String AppID, final String id,
			final String message, final Location location) {
		loginToDoThing(AppID, Arrays.asList(PERMISSION_PUBLISH_STREAM),
				new DoThingCallback() {
					@Override
					public void doTheThing(Session currentSession) {
						checkin(currentSession, id, message, location);
					}
				});
	}

	private void checkin(Session currentSession, String id, String message,
			Location location) {
		facebookBack.onStart();
		Bundle postParams = new Bundle();
		postParams.putString("message", message);
		postParams.putString("place", id);
		// The location is sent as a JSON string such as {"latitude":25.03,"longitude":121.56}, so
		// location must not be null.
		JSONObject coordinates = new JSONObject();
		try {
			coordinates.put("latitude", location.getLatitude());
			coordinates.put("longitude", location.getLongitude());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postParams.putString("coordinates", coordinates.toString());
		requestFb(currentSession, "me/feed", postParams, HttpMethod.POST);
	}

	@Override
	public void requestPostToFb(String AppID, final String name, final String message,
			final String description, final String link, final String picUrl) {
		loginToDoThing(AppID, Arrays.asList(PERMISSION_PUBLISH_STREAM),
				new DoThingCallback() {
					@Override
					public void doTheThing(Session currentSession) {
						postToFacebook(currentSession, name, message, description, link, picUrl);
					}
				});
	}
	
	private void postToFacebook(Session currentSession, String name, String message,
			String description, String link, String picUrl) {
		facebookBack.onStart();
		Bundle postParams = new Bundle();
		postParams.putString("name", name);
		postParams.putString("message", message);
		postParams.putString("description", description);
		postParams.putString("link", link);
		postParams.putString("picture", picUrl);
		requestFb(currentSession, "me/feed", postParams, HttpMethod.POST);
	}
	

	/**
	 * Every action ends here: the async task runs the request, and the callback turns any
	 * FacebookRequestError into onFinish(false), logging its message, and otherwise calls
	 * onFinish(true).
	 */
	private void requestFb(Session session, String apiName, Bundle postParams,
			HttpMethod methodType) {
		facebookBack.onStart();
		Request.Callback callback = new Request.Callback() {
			public void onCompleted(Response response) {
				FacebookRequestError error = response.getError();
				if (error != null) {
					Hlog.v(error.getErrorMessage());
					if (facebookBack != null)
						facebookBack.onFinish(false);
				} else {
					if (facebookBack != null)
						facebookBack.onFinish(true);
				}
			}
		};
		Request request = new Request(session, apiName, postParams, methodType,
				callback);
		RequestAsyncTask task = new RequestAsyncTask(request);
		task.execute();
	}

	/**
	 * Forwards the host activity's result to the active session so a login or permission dialog it
	 * started can finish; an active session must exist.
	 */
	public static void FBUtilsOnActivityResult(Activity ac, int requestCode,
			int resultCode, Intent data) {
		Session.getActiveSession().onActivityResult(ac, requestCode,
				resultCode, data);
	}

	@SuppressWarnings("deprecation")
	protected void loginToDoThing(String appID,
			final List<String> permissionList,
			final DoThingCallback doThingCallback) {
		// An existing session is reused only if it is not closed and was built for
		// Const.getFacebookId(); otherwise the old one is cleared and a new session is built for
		// the given appID.
		Session session = Session.getActiveSession();
		if (session != null
				&& session.getApplicationId().equals(Const.getFacebookId())
				&& !session.isClosed()) {
		} else {
			clearSession();
			session = new Session.Builder(activity).setApplicationId(appID)
					.build();
			Session.setActiveSession(session);
		}

		// On OPENED it checks the granted permissions and asks for any missing ones, and the
		// action then runs on OPENED_TOKEN_UPDATED. Each branch that runs the action first removes
		// this callback, so later state changes cannot run it again.
		Session.StatusCallback callback = new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state,
					Exception exception) {
				if (state == SessionState.OPENED) {
					Hlog.v("FB SessionState.OPENED");
					Request.executeMeRequestAsync(session,
							new Request.GraphUserCallback() {
								public void onCompleted(GraphUser user,
										Response response) {
								}
							});
					if (!ListContainsObj(session.getPermissions(),
							permissionList)) {
						Session.OpenRequest openRequest = new Session.OpenRequest(activity);
						openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
						session.requestNewPublishPermissions(new Session.NewPermissionsRequest(
								activity, permissionList));
					} else {
						session.removeCallback(this);
						if (null != doThingCallback) {
							doThingCallback.doTheThing(session);
						}
					}
				} else if (state == SessionState.OPENED_TOKEN_UPDATED) {
					Hlog.v("FB SessionState.OPENED_TOKEN_UPDATED");
					session.removeCallback(this);
					if (null != doThingCallback) {
						doThingCallback.doTheThing(session);
					}
				} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
					Hlog.v("FB SessionState.CLOSED_LOGIN_FAILED");
					clearSession();
				} else if (state == SessionState.CLOSED) {
					Hlog.v("FB SessionState.CLOSED");
					// On close the session stops being the active one, so the next call builds a
					// fresh session.
					clearSession();
					session.close();
				}
			}
		};
		session.addCallback(callback);

		// A session that is not open is opened for publishing with SSO suppressed and the full
		// permission set; an open one runs the action at once, without the permission check made
		// in the OPENED branch.
		if (!session.isOpened()) {
			Session.OpenRequest openRequest = new Session.OpenRequest(activity);
			openRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
			openRequest.setPermissions(Arrays.asList(PERMISSION_EMAIL,PERMISSION_USER_BIRTHDAY,
					PERMISSION_PUBLISH_STREAM, PERMISSION_USER_PHOTOS,PERMISSION_PUBLISH_ACTIONS,PERMISSION_PUBLISH_CHECKINS));
			session.openForPublish(openRequest);
		}else {
			session.removeCallback(callback);
			if (null != doThingCallback) {
				doThingCallback.doTheThing(session);
			}
		}
	}

	@Override
	public String getToken() {
		// Returns an empty string when there is no active session.
		Session session = Session.getActiveSession();
		if(session == null)
			return "";
		else
			return session.getAccessToken();
	}

	@Override
	public void logout(Context c) {
		// clearSession leaves no active session, so the else branch runs: a session for
		// Const.getFacebookId() is built and made active only to clear its cached token.
		clearSession();
		Session session = Session.getActiveSession();
		if (session != null) {
			if (!session.isClosed())
				session.closeAndClearTokenInformation();
		} else {
			session = new Session.Builder(activity).setApplicationId(
					Const.getFacebookId()).build();
			Session.setActiveSession(session);
			session.closeAndClearTokenInformation();
		}
	}

	@Override
	public void clearSession() {
		// Closes and wipes the cached token before unsetting, so the next login starts fresh. The
		// host app's session kept by saveSession is only unset, so restoreSession can put it back.
		if (Session.getActiveSession() != null) {
			// An originalSession that uses the SDK's own app id is closed as well.
			if (Session.getActiveSession() != originalSession
					|| Session.getActiveSession().getApplicationId().equals(Const.getFacebookId()))
				Session.getActiveSession().closeAndClearTokenInformation();
			Session.setActiveSession(null);
		}
	}

	@Override
	public void requestLogin(String appId) {
		// Login only needs email and birthday; without a listener the new session is cleared right
		// away.
		loginToDoThing(appId, Arrays.asList(PERMISSION_EMAIL,PERMISSION_USER_BIRTHDAY),
				new DoThingCallback() {
					@Override
					public void doTheThing(Session currentSession) {
						if (currentSession != null)
							Hlog.v(currentSession.getApplicationId());
						if (facebookBack != null)
							facebookBack.onFinish(true);
						else {
							clearSession();
						}
					}
				});
	}

	@Override
	public void saveSession() {
		originalSession = Session.getActiveSession();
	}

	@Override
	public void restoreSession() {
		// A saved session built for the SDK's own app id is dropped, so only a session the host
		// app made is put back; with none saved, no session is active afterwards.
		clearSession();
		if (originalSession != null
				&& originalSession.getApplicationId().equals(
						Const.getFacebookId()))
			originalSession = null;
		Session.setActiveSession(originalSession);
	}
}
