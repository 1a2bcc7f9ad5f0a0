/*
 * Variant of FacebookAssignUtil that uses the library's default session for the app: it creates
 * one from the activity if none is active and opens it with openActiveSession, without comparing
 * app ids. Logout only closes the active session, and saveSession and restoreSession do nothing,
 * so no host session is kept.
 */
package com.teltatro.qbonsdk.facebookutil;

import android.content.Context;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.teltatro.qbonsdk.debug.Hlog;

import java.util.List;

public class FacebookUtil extends FacebookAssignUtil {
	public FacebookUtil() {
		super();
	}

	@SuppressWarnings("deprecation")
	@Override
	/**
	 * Currently only support DoThing, add more if you want..
	 * */
	protected void loginToDoThing(String appID,
			final List<String> permissionList,
			final DoThingCallback doThingCallback) {
		Session session = Session.getActiveSession();
		if (session == null) {
			// Built from the activity alone, so the library takes the app id from the app's own
			// configuration.
			session = new Session(activity);
			Session.setActiveSession(session);
		}
		
		Session.StatusCallback callback = new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state,
					Exception exception) {
				// Unlike FacebookAssignUtil, the OPENED branch runs the action without removing
				// this callback.
				if (state == SessionState.OPENED) {
					Hlog.v("FB SessionState.OPENED");
					Request.executeMeRequestAsync(session,
							new Request.GraphUserCallback() {
								public void onCompleted(final GraphUser user,
										final Response response) {
								}
							});
					if (!ListContainsObj(session.getPermissions(),
							permissionList)) {
						Session.OpenRequest openRequest = new Session.OpenRequest(activity);
						openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
						session.requestNewPublishPermissions(new Session.NewPermissionsRequest(
								activity, permissionList));
					} else if (null != doThingCallback) {
						doThingCallback.doTheThing(session);
					}
				} else if (state == SessionState.OPENED_TOKEN_UPDATED) {
					Hlog.v("FB SessionState.OPENED_TOKEN_UPDATED");
					session.removeCallback(this);
					if (null != doThingCallback) {
						doThingCallback.doTheThing(session);
					}
				} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
					Hlog.v("FB SessionState.CLOSED_LOGIN_FAILED");
					Hlog.v(exception.getMessage());
					Hlog.v("" + session.getApplicationId());
					clearSession();
				} else if (state == SessionState.CLOSED) {
					Hlog.v("FB SessionState.CLOSED");
					clearSession();
					session.close();
				}
			}
		};

		// The status callback is passed when opening; an already open session runs the action
		// at once when it has the permissions, else asks for them first.
		if (!session.isOpened()) {
			// Passing true lets the library show its login UI; the callback then receives OPENED.
			Session.openActiveSession(activity, true, callback);
		} else if (!ListContainsObj(session.getPermissions(), permissionList)) {
			// The callback is attached only here, so the action runs when OPENED_TOKEN_UPDATED
			// arrives after the permissions are granted.
			session.addCallback(callback);
			session.requestNewPublishPermissions(new Session.NewPermissionsRequest(
					activity, permissionList));
		} else if (null != doThingCallback) {
			doThingCallback.doTheThing(session);
		}
	}

	@Override
	public void logout(Context c) {
		// Because originalSession is never saved here, clearSession closes, clears and unsets any
		// active session, so the check below finds none.
		clearSession();
		Session session = Session.getActiveSession();
		if (session != null && !session.isClosed()) {
			session.closeAndClearTokenInformation();
		}
	}

	@Override
	public void saveSession() {
	}

	@Override
	public void restoreSession() {
	}

}
