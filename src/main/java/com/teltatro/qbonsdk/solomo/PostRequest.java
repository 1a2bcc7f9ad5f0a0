/*
 * Builds a POST request whose HttpPost is created in the constructor. Headers are set on it right
 * away, while the body entity is kept aside and attached only in setRequest. The body is one of
 * form fields, a string, a file or raw bytes; getParams renders it as text for logging.
 */
package com.teltatro.qbonsdk.solomo;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class PostRequest extends BaseRequest {


    private HttpEntity entity;

    public PostRequest(String url) {
        super(url);
        this.httpRequest = new HttpPost(this.url);
    }

    /**
     * Form fields are used only when no entity exists yet; a second call, or a call after another
     * body setter, is ignored. An encoding failure leaves the entity unset.
     */
    public void addPostParam(ArrayList<NameValuePair> postValues) {
        if (this.entity == null) {
            try {
                this.entity = new UrlEncodedFormEntity(postValues, ApiConnection.CHAT_SET_UTF8);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces any earlier entity; on an encoding error the old entity stays.
     */
    public void addStringPostParam(String value) {
        try {
            this.entity = new StringEntity(value, ApiConnection.CHAT_SET_UTF8);
        } catch (Exception e) {
        }
    }

    public void addFilePostParam(String path) {
        // Replaces any entity; the file is sent with a form-urlencoded content type.
        this.entity = new FileEntity(new File(path), "application/x-www-form-urlencoded; charset=UTF-8");
    }

    public void addByteArrayPostParam(byte[] data) {
        // Raw bytes are sent as application/octet-stream.
        this.entity = new ByteArrayEntity(data);
        ((AbstractHttpEntity) this.entity).setContentType("application/octet-stream");
    }

    public void addHeader(String key, String value) {
        // Each header goes into headerValues for logging and onto the HttpPost. setHeader replaces
        // a header of the same name on the request, while the log list keeps both.
        headerValues.add(new BasicNameValuePair(key, value));
        this.httpRequest.setHeader(key, value);
    }

    @Override
    public String getParams() {
        String params = "";

        try {
            // Reads the entity content as text; with no entity or an unreadable file, the
            // exception is printed and an empty string is returned.
            params = EntityUtils.toString(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public HttpUriRequest getRequest() {
        return this.httpRequest;
    }

    @Override
    public void setRequest() {
        // With no body setter called, the POST is sent without an entity.
        if (this.entity != null) {
            ((HttpPost) httpRequest).setEntity(this.entity);
        }
    }

}
