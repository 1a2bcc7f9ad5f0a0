// Stand-in for the Facebook Android SDK 3 class com.facebook.Response (the SDK can't be had here).
package com.facebook;

/**
 * Outcome of a Graph {@link Request}; {@link #getError()} is null on success.
 */
public class Response {
    private final FacebookRequestError error;

    Response(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
