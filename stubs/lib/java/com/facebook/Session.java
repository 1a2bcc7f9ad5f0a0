// Stand-in for the Facebook Android SDK 3 class com.facebook.Session (the SDK can't be had here).
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A Facebook login session. Facebook login can't be reached from this build: a session never
 * opens, so it has no access token and no permissions, and every open attempt ends in
 * {@link SessionState#CLOSED_LOGIN_FAILED}. State changes reach the callbacks at once, on the
 * calling thread.
 */
public class Session {
    private static Session activeSession;

    private final String applicationId;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    /** null while the session is created but not opened yet. */
    private SessionState state;

    /**
     * Takes the app id from the manifest meta-data "com.facebook.sdk.ApplicationId"; "" when the
     * manifest gives none.
     */
    public Session(Context context) {
        this(metadataApplicationId(context));
    }

    private Session(String applicationId) {
        this.applicationId = applicationId;
    }

    private static String metadataApplicationId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            String id = info.metaData == null ? null
                    : info.metaData.getString("com.facebook.sdk.ApplicationId");
            return id == null ? "" : id;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Null until one is set, either with {@link #setActiveSession} or by {@link #openActiveSession}. */
    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * Makes a new active session and tries to log it in. No token is ever cached here, so without
     * login UI nothing is opened and null is returned.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI,
            StatusCallback callback) {
        if (!allowLoginUI) {
            return null;
        }
        Session session = new Session(activity);
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setCallback(callback));
        return session;
    }

    public void openForRead(OpenRequest openRequest) {
        open(openRequest);
    }

    public void openForPublish(OpenRequest openRequest) {
        open(openRequest);
    }

    private void open(OpenRequest openRequest) {
        if (openRequest.callback != null) {
            addCallback(openRequest.callback);
        }
        setState(SessionState.CLOSED_LOGIN_FAILED,
                new Exception("Facebook login is not available in this build"));
    }

    /** The session never opens, so no permissions can be added; nothing changes. */
    public void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
    }

    /** No login activity is ever started here, so there is no result to take. */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode,
            Intent data) {
        return false;
    }

    public void addCallback(StatusCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED_LOGIN_FAILED || state == SessionState.CLOSED;
    }

    /** Closes a session that is not closed yet; a closed one stays as it is. */
    public void close() {
        if (!isClosed()) {
            setState(SessionState.CLOSED, null);
        }
    }

    /** Same as {@link #close()}: no token is ever stored, so there is none to clear. */
    public void closeAndClearTokenInformation() {
        close();
    }

    /** Null: the session never opens, so it never gets a token. */
    public String getAccessToken() {
        return null;
    }

    public String getApplicationId() {
        return applicationId;
    }

    /** Empty: the session never opens, so nothing is granted. */
    public List<String> getPermissions() {
        return Collections.<String>emptyList();
    }

    private void setState(SessionState newState, Exception exception) {
        state = newState;
        // A copy: a callback may add callbacks or change the active session while this runs.
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            callback.call(this, newState, exception);
        }
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    /** Builds a session for a given app id. */
    public static final class Builder {
        private String applicationId;

        public Builder(Context context) {
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Session build() {
            return new Session(applicationId);
        }
    }

    /** What to ask for when a session is opened. */
    public static final class OpenRequest {
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        /** Not kept: no login is ever shown, so nothing is asked for. */
        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        /** Not kept: no login is ever shown here. */
        public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
            return this;
        }
    }

    /** Extra permissions asked of an open session. */
    public static final class NewPermissionsRequest {
        public NewPermissionsRequest(Activity activity, List<String> permissions) {
        }
    }
}
