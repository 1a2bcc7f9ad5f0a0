/*
 * Manages this device's push registration token and keeps it in private shared preferences.
 * register first checks that Google Play services is usable. It then obtains a token on a
 * background AsyncTask, stores the token with a fresh random UUID, and reports it to the caller's
 * callback on the main thread. The static gcm field is a lazily created client shared by
 * registration and unregister. Small helpers read, clear or store the token, the UUID, and a
 * back-off value kept in a separate preference file.
 */
package com.teltatro.qbonsdk.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.UUID;

public class GCMRegistration {
    /**
     * Created on first use and shared by registerInBackground and unregister.
     */
    protected static GoogleCloudMessaging gcm;

    private static final String TAG = "GCMRegistration";
    private static final String QBON_C2DM_PREFERENCE = "qbon_c2dm_preference";
    private static final String QBON_REGISTER_ID = "qbon_register_id";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public static void register(final Context context, final String senderId,
                                final GCMRegisteredCallback callback) {
        // The application context is passed on so the background task does not hold the caller's
        // context. When Play services is unavailable, the callback, if any, gets
        // onGCMDeviceTokenEmpty and no registration is attempted.
        if (checkPlayServices(context)) {
            registerInBackground(context.getApplicationContext(), senderId, callback);
        } else if (callback != null) {
            callback.onGCMDeviceTokenEmpty();
        }
    }

    public static void unregister(Context context) {
        // An IOException from the unregister call is ignored, and nothing is done when Play
        // services is unavailable; the stored token is not cleared here.
        try {

            if (checkPlayServices(context)) {
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(context);
                }
                gcm.unregister();
            }
        } catch (IOException e) {
        }
    }

    static void setRegistraionID(Context context, String registrationId) {
        // Each stored token gets a new random UUID, so getUUID returns a different value after
        // every successful registration.
        final SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(QBON_C2DM_PREFERENCE,
                        Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(QBON_REGISTER_ID, registrationId);
        editor.putString("UUID", String.valueOf(UUID.randomUUID()));
        editor.commit();
    }

    public static String getRegistrationID(Context context) {
        final SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(QBON_C2DM_PREFERENCE,
                        Context.MODE_PRIVATE);
        // Returns an empty string when no token has been stored, and also after
        // clearRegistrationId.
        return prefs.getString(QBON_REGISTER_ID, "");
    }

    public static String getUUID(Context context) {
        final SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(QBON_C2DM_PREFERENCE,
                        Context.MODE_PRIVATE);
        return prefs.getString("UUID", "");
    }

    static void clearRegistrationId(Context context) {
        final SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(QBON_C2DM_PREFERENCE,
                        Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        // Blanks the token instead of removing the key; the stored UUID is left unchanged.
        editor.putString(QBON_REGISTER_ID, "");
        editor.commit();
    }

    static long getBackoff(Context context) {
        // Kept in the gcm_preference file, apart from the token; 30000 is returned until
        // setBackoff stores a value.
        final SharedPreferences prefs = context.getSharedPreferences(
                "gcm_preference", Context.MODE_PRIVATE);
        return prefs.getLong("back_off", 30000);
    }

    static void setBackoff(Context context, long backoff) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "gcm_preference", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("back_off", backoff);
        editor.commit();
    }

    public static boolean checkPlayServices(Context context) {
        // Returns true only for ConnectionResult.SUCCESS; every other status counts as
        // unavailable.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID in the application's shared preferences.
     */

    private static void registerInBackground(final Context context, final String senderId,
                                             final GCMRegisteredCallback callback) {
        // doInBackground runs the blocking register call off the main thread and returns the
        // token, which stays empty when registration throws; the token is saved only on success.
        // onPostExecute runs on the main thread and passes that token to onGCMRegistered even when
        // it is empty, so callers must check for an empty string. The status messages sent through
        // publishProgress go nowhere, because onProgressUpdate is empty.
        new AsyncTask<Void, String, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                String token = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    token = gcm.register(senderId);
                    msg = "Device registered, registration ID=" + token;
                    publishProgress(new String[]{msg});
                    setRegistraionID(context, token);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                    publishProgress(new String[]{msg});
                }
                return token;
            }

            @Override
            protected void onProgressUpdate(String... msg) {
            }

            @Override
            protected void onPostExecute(String deviceToken) {
                if (callback != null) {
                    callback.onGCMRegistered(deviceToken);
                }
            }
        }.execute(null, null, null);
    }

    /**
     * onGCMRegistered receives the token, which is empty if registration failed;
     * onGCMDeviceTokenEmpty is called only when Play services is unavailable.
     */
    public interface GCMRegisteredCallback {
        void onGCMRegistered(String deviceToken);

        void onGCMDeviceTokenEmpty();
    }

}
