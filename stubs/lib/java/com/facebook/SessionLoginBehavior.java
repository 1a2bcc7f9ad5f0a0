// Stand-in for the Facebook Android SDK 3 class com.facebook.SessionLoginBehavior (the SDK can't be had here).
package com.facebook;

/**
 * How a login asks the user: through the Facebook app first, or only through the web dialog.
 */
public enum SessionLoginBehavior {
    SSO_WITH_FALLBACK,
    SUPPRESS_SSO
}
