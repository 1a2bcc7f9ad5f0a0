/*
 * Builds a GET request by appending query parameters to the URL as a string and attaching the
 * collected headers when setRequest runs. Parameters and headers have to be added before
 * setRequest, because the HttpGet is created there from their values at that moment.
 */
package com.teltatro.qbonsdk.solomo;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class GetRequest extends BaseRequest {
    String getParams = "";
    String result = "";

    public GetRequest(String url) {
        super(url);
    }

    /**
     * The first call starts the query with "?" and later calls add "&", so adding a=1 and then b=2
     * gives "?a=1&b=2". Keys and values are appended as given, with no URL encoding.
     */
    public void addGetParam(String key, String value) {
        if (getParams == "") {
            getParams = "?";
        } else {
            getParams += "&";
        }
        getParams += key + "=" + value;
    }

    /**
     * Same as the key/value form, but appends a ready-made fragment such as "x=1".
     */
    public void addGetParam(String value) {
        if (getParams == "")
            getParams = "?";
        else
            getParams += "&";

        getParams += value;
    }

    public void addHeader(String key, String value) {
        if (headerValues == null) {
            headerValues = new ArrayList<NameValuePair>();
        }
        headerValues.add(new BasicNameValuePair(key, value));
    }

    @Override
    public HttpUriRequest getRequest() {
        return this.httpRequest;
    }

    @Override
    public String getParams() {
        // A lone "?" is turned into an empty string, and the field itself is overwritten.
        getParams = getParams.equals("?") ? "" : getParams;
        return getParams;
    }

    @Override
    public void setRequest() {
        try {
            // Any failure building the HttpGet, such as an invalid URI, is rethrown as
            // IllegalArgumentException, which ApiConnection catches as a network error.
            httpRequest = new HttpGet(url + getParams);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException("Invalid request URI: " + url + getParams, e);
        }
        if (headerValues != null) {
            for (NameValuePair h : headerValues) {
                httpRequest.addHeader(h.getName(), h.getValue());
            }
        }
    }

    @Override
    public String getHeader() {
        // The log format differs from the base class: name:value entries, as in "a:1,b:2,".
        String headers = "";
        if (headerValues != null) {
            for (NameValuePair h : headerValues) {
                headers += h.getName() + ":" + h.getValue() + ",";
            }
        }
        return headers;
    }



}
