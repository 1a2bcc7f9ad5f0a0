// Stand-in for the Facebook Android SDK 3 class com.facebook.HttpMethod (the SDK can't be had here).
package com.facebook;

/**
 * HTTP method of a Graph {@link Request}; a request without one is a GET.
 */
public enum HttpMethod {
    POST
}
