/*
 * Builds a PUT request the same way as the POST variant: the HttpPut is created in the
 * constructor, headers are set on it immediately, and the chosen body entity is attached only in
 * setRequest. The body is a string, a file, raw bytes or form fields, and getParams renders it as
 * text for logging.
 */
package com.teltatro.qbonsdk.solomo;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class PutRequest extends BaseRequest {
    private HttpEntity entity;

    public PutRequest(String url) {
        super(url);
        this.httpRequest = new HttpPut(this.url);
    }

    @Override
    public String getParams() {
        String params = "";
        try {
            // With no entity, or an entity that can't be read, the exception is printed and an
            // empty string is returned.
            params = EntityUtils.toString(this.entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    public void addStringPostParam(String value) {
        try {
            // Replaces any earlier entity; if encoding fails, the previous one is kept.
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
        // Recorded for logging and set on the HttpPut; a repeated name replaces the request header
        // but adds a second log entry.
        this.headerValues.add(new BasicNameValuePair(key, value));
        this.httpRequest.setHeader(key, value);
    }

    public void addPutParam(ArrayList<NameValuePair> postValues) {

        // Form fields apply only when no body has been set yet, so a later call is ignored; an
        // encoding failure leaves the entity unset.
        if (this.entity == null) {
            try {
                this.entity = new UrlEncodedFormEntity(postValues, ApiConnection.CHAT_SET_UTF8);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setRequest() {
        // Without any body setter, the PUT goes out with no entity.
        if (this.entity != null) {
            ((HttpPut) this.httpRequest).setEntity(this.entity);
        }
    }

    @Override
    public HttpUriRequest getRequest() throws Exception {
        return this.httpRequest;
    }

}
