// Stand-in for the Google Play services class com.google.android.gms.ads.identifier.AdvertisingIdClient (Play services can't be had here).
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

/**
 * Reads the device's advertising id from Play services.
 */
public class AdvertisingIdClient {

    /** Always throws: Play services are not part of this build, so there is no advertising id. */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Google Play services not available");
    }

    /** An advertising id and whether the user asked to limit ad tracking. */
    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
