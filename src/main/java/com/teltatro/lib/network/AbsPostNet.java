/*
 * Sends an HTTP POST and records the body and status code in the AbsNet state. invoke adds fixed
 * Accept and Charset headers, then the adapter's headers, then a body built from the adapter, and
 * sends the request through an SSL or plain client. The last response stays in mHttpResponse, so
 * getRedirectUrl can read its Location header after invoke returns.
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Method POST
 */
public abstract class AbsPostNet<Request, Response> extends AbsNet<Request> {
    protected abstract void setResult();

    /**
     * Replaced on each invoke. It is null until a request has been sent.
     */
    private HttpResponse mHttpResponse;

    /**
     * Redirects are followed only after switchHandlerRedirect(true); with the default false, a 3xx
     * response stays here and its Location can be read. Throws NullPointerException if invoke has
     * not run or the response has no Location header.
     */
    protected String getRedirectUrl(){
        return mHttpResponse.getFirstHeader("Location").getValue();
    }

    @Override
    protected boolean invoke(String url) throws SocketTimeoutException, ClientProtocolException, UnsupportedEncodingException, ParseException, IOException {
        boolean isCompleted = false;
        HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader("Accept", HEADER_ACCEPT);
        httpPost.setHeader("Charset", "UTF-8");
        setHeader(httpPost);
        // setBody runs after setHeader, so its Content-Type replaces any Content-Type taken from
        // the adapter headers.
        setBody(httpPost);

        DefaultHttpClient httpClient = null;
        try {
            if (url.contains("https://")) {
                mHttpResponse = SslFactory.getHttpClient(getHttpParams()).execute(httpPost, getHttpContext());
            }
            else {
                httpClient = new DefaultHttpClient(getHttpParams());
                mHttpResponse = httpClient.execute(httpPost, getHttpContext());
            }
        
            // true for any received response, including 3xx and error codes.
            if (mHttpResponse != null) {
                setHttpResult(EntityUtils.toString(mHttpResponse.getEntity()));
                setHttpCode(mHttpResponse.getStatusLine().getStatusCode());
                isCompleted = true;
            }
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return isCompleted;
    }

    private void setHeader(HttpPost httpPost){
        Map<String, Object> header = getData().getHeader();
        if (header!=null && header.size()>0){
            Iterator<String> iterator = header.keySet().iterator();
            while (iterator.hasNext()){
                String key = iterator.next();
                if (!httpPost.containsHeader(key)){
                    httpPost.addHeader(key, header.get(key).toString());
                }
            }
        }
    }

    private void setBody(HttpPost httpPost) throws UnsupportedEncodingException{
        // When getBodyData is null, the request is sent with neither a body nor a Content-Type.
        if (getData().getBodyData() != null){
            httpPost.setHeader("Content-Type", getData().getContentType().toString());

            StringEntity stringEntity;
            // For Json the body is the Gson form of the whole request object, not of getBodyData.
            // Any other type sends getBodyPair form-encoded in UTF-8.
            if (getData().getContentType().equals(ContentType.Json)){
                stringEntity = new StringEntity(getJsonForGson(getRequest()), "UTF-8");
            }
            else {
                stringEntity = new UrlEncodedFormEntity(getData().getBodyPair(), "UTF-8");
            }
            httpPost.setEntity(stringEntity);
        }
    }
}
