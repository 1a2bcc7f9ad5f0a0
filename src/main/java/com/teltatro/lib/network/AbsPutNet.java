/*
 * Sends an HTTP PUT and records the body and status code in the AbsNet state. Unlike the GET and
 * POST requests, it sets no Accept or Charset header of its own, only the adapter's headers. It
 * then builds the body the same way POST does. A response with no entity records an empty string
 * instead of failing.
 */
package com.teltatro.lib.network;

import com.teltatro.lib.module.options.ContentType;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Method PUT
 */
public abstract class AbsPutNet<Request, Response> extends AbsNet<Request> {
    protected abstract void setResult();

    @Override
    protected boolean invoke(String url) throws SocketTimeoutException, ClientProtocolException, UnsupportedEncodingException, ParseException, IOException {
        boolean isCompleted = false;
        HttpPut httpPut = new HttpPut(url);
        // Adapter headers go on first; setBody then replaces any Content-Type among them with the
        // adapter's content type.
        setHeader(httpPut);
        setBody(httpPut);

        HttpResponse response;
        DefaultHttpClient httpclient = null;
        try {
            // Only the plain client from the else branch is assigned to httpclient and shut down
            // in finally.
            if (url.contains("https://")) {
                response = SslFactory.getHttpClient(getHttpParams()).execute(httpPut, getHttpContext());
            }
            else {
                httpclient = new DefaultHttpClient(getHttpParams());
                response = httpclient.execute(httpPut, getHttpContext());
            }

            if (response != null) {
                // A response without an entity, such as a 204, stores "" rather than passing null
                // to EntityUtils.
                setHttpResult(response.getEntity() != null ? EntityUtils.toString(response.getEntity()) : "");
                setHttpCode(response.getStatusLine().getStatusCode());
                isCompleted = true;
            }
        } finally {
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }

        return isCompleted;
    }

    private void setHeader(HttpPut httpPut){
        Map<String, Object> header = getData().getHeader();
        if (header!=null && header.size()>0){
            Iterator<String> iterator = header.keySet().iterator();
            while (iterator.hasNext()){
                String key = iterator.next();
                if (!httpPut.containsHeader(key)){
                    httpPut.addHeader(key, header.get(key).toString());
                }
            }
        }
    }

    private void setBody(HttpPut httpPut) throws UnsupportedEncodingException{
        // Without body data, the request is sent with no entity and no Content-Type. For Json the
        // whole request object is serialized by Gson; otherwise getBodyPair is form-encoded in
        // UTF-8.
        if (getData().getBodyData() != null){
            httpPut.setHeader("Content-Type", getData().getContentType().toString());

            StringEntity stringEntity;
            if (getData().getContentType().equals(ContentType.Json)){
                stringEntity = new StringEntity(getJsonForGson(getRequest()), "UTF-8");
            }
            else {
                stringEntity = new UrlEncodedFormEntity(getData().getBodyPair(), "UTF-8");
            }
            httpPut.setEntity(stringEntity);
        }
    }
}
