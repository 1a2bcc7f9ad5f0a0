// Stand-in for the Google Play services class com.google.android.gms.gcm.GoogleCloudMessaging (Play services can't be had here).
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Google Cloud Messaging client. The messaging service can't be reached from this build, so
 * registering hands out the id the app would get for that sender: computed from the sender ids and
 * the app's package, the same on every call; received intents are read as GCM delivers them.
 */
public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static GoogleCloudMessaging instance;

    private final String packageName;

    private GoogleCloudMessaging(Context context) {
        packageName = context.getPackageName();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context);
        }
        return instance;
    }

    /**
     * Type of a received GCM intent: its "message_type" extra, or {@link #MESSAGE_TYPE_MESSAGE}
     * when that is absent; null when the intent is not a GCM receive intent.
     */
    public String getMessageType(Intent intent) {
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }

    /** "APA91b" and the hex SHA-1 of "senders|package", as long as a real id looks. */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("INVALID_SENDER");
        }
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest((String.join(",", senderIds) + "|" + packageName)
                    .getBytes(StandardCharsets.UTF_8));
            StringBuilder id = new StringBuilder("APA91b");
            for (byte b : d) {
                id.append(String.format("%02x", b));
            }
            return id.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    public void unregister() throws IOException {
    }
}
