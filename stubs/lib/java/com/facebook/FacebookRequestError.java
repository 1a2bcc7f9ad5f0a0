// Stand-in for the Facebook Android SDK 3 class com.facebook.FacebookRequestError (the SDK can't be had here).
package com.facebook;

/**
 * Why a Graph {@link Request} failed.
 */
public class FacebookRequestError {
    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
