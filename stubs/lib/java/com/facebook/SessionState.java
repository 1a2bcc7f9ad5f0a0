// Stand-in for the Facebook Android SDK 3 class com.facebook.SessionState (the SDK can't be had here).
package com.facebook;

/**
 * States a {@link Session} reports to its callbacks. A session that was created but not opened
 * yet has no state here.
 */
public enum SessionState {
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED_LOGIN_FAILED,
    CLOSED
}
