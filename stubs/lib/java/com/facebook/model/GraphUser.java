// Stand-in for the Facebook Android SDK 3 type com.facebook.model.GraphUser (the SDK can't be had here).
package com.facebook.model;

/**
 * The user returned by a "me" request. No request succeeds here, so none is ever made.
 */
public interface GraphUser {
}
