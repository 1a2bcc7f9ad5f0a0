package com.teltatro.qbonsdk.callback;

/**
 * Sign-in callback the host hands to Model.setLoginCallback; Model only keeps it.
 */
public interface LoginCallback {
}
