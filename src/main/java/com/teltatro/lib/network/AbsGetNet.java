/*
 * Runs an HTTP GET for a URL and stores the response body and status code in the shared AbsNet
 * state. invoke builds the request with fixed Accept and Charset headers, adds the adapter's
 * headers, picks a client by URL scheme and reads the entity as a string. Subclasses implement
 * execute to return their typed Response and setResult to turn the stored text into it.
 */
package com.teltatro.lib.network;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Method GET
 */
public abstract class AbsGetNet<RawData, Response> extends AbsNet<RawData> {
    protected abstract void setResult();

    public abstract Response execute(String url);

    @Override
    protected boolean invoke(String url) throws SocketTimeoutException, ClientProtocolException, ParseException, IOException {
        boolean isCompleted = false;
        HttpGet httpGet = new HttpGet(url);
        httpGet.setHeader("Accept", HEADER_ACCEPT);
        httpGet.setHeader("Charset", "UTF-8");
        setHeader(httpGet);

        HttpResponse response;
        DefaultHttpClient httpclient = null;
        try {
            if (url.contains("https://")) {
                response = SslFactory.getHttpClient(getHttpParams()).execute(httpGet, getHttpContext());
            } else {
                httpclient = new DefaultHttpClient(getHttpParams());
                response = httpclient.execute(httpGet, getHttpContext());
            }
            if (response != null) {
                setHttpResult(EntityUtils.toString(response.getEntity()));
                setHttpCode(response.getStatusLine().getStatusCode());
                // isCompleted is true whenever a response arrived, whatever its status code, so
                // callers must check getHttpCode for errors.
                isCompleted = true;
            }
        } finally {
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
        return isCompleted;
    }

    private void setHeader(HttpGet httpGet){
        Map<String, Object> header = getData().getHeader();
        if (header!=null && header.size()>0){

            Iterator<String> iterator = header.keySet().iterator();
            while (iterator.hasNext()){
                String key = iterator.next();
                // Headers already present, such as Accept and Charset, win over adapter entries
                // with the same name. Each value is sent as its toString, so a null value throws
                // here.
                if (!httpGet.containsHeader(key)){
                    httpGet.addHeader(key, header.get(key).toString());
                }
            }
        }
    }

}
