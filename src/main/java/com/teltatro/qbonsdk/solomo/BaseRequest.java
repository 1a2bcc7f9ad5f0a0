/*
 * Holds the state that the GET, POST and PUT requests run by ApiConnection share: the target URL,
 * headers, response text, HTTP status code, an exception message and the IBaseRequestCallback.
 * Subclasses build the concrete HttpUriRequest and return it from getRequest. ApiConnection fills
 * in the code, exception and response through setCode, setException and parseData.
 */
package com.teltatro.qbonsdk.solomo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpUriRequest;

public abstract class BaseRequest {
    public interface RequestCallBack {
        public void onConnectSuccess(String result);

        public void onConnectFail(String code, String exception);
    }

    protected String url = "";
    protected ArrayList<NameValuePair> headerValues = new ArrayList<NameValuePair>();
    protected String connectResponse;
    protected HttpUriRequest httpRequest;
    public IBaseRequestCallback requestCallBack;
    protected int code;

    protected String exception;

    /**
     * When the system property is set, a URL that matches the host pattern has that prefix
     * replaced by the property value, with its path and query kept; URLs that don't match pass
     * through unchanged.
     */
    public BaseRequest(String url) {
        // The "teltatro.qbon" setting (a base such as http://127.0.0.1:8766) stands in for both coupon-service hosts.
        this.url = System.getProperty("teltatro.qbon") == null ? url
                : url.replaceFirst("^http://(api|b)\\.coupon-service\\.example", System.getProperty("teltatro.qbon"));

        // A code of 0 and an empty exception mean no response and no error yet.
        this.code = 0;
        this.exception = "";
    }

    public abstract String getParams();

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getException() {
        return exception;
    }

    public void setException(String ex) {
        this.exception = ex;
    }

    public void setRequestCallBack(IBaseRequestCallback callback) {
        this.requestCallBack = callback;
    }


    public IBaseRequestCallback getRequestCallBack() {
        return requestCallBack;
    }

    public abstract HttpUriRequest getRequest() throws Exception;

    public abstract void setRequest();

    /**
     * Formats headers for logging as name=value; pairs, for example two headers give "a=1;b=2;".
     */
    public String getHeader() {
        String headers = "";
        for (NameValuePair rec : headerValues) {
            headers += rec.getName() + "=" + rec.getValue() + ";";
        }
        return headers;
    }

    public String getUrl() {
        return this.url;
    }

    public void setResult(String result) {
        this.connectResponse = result;
    }

    public Object getResult() {
        return this.connectResponse;
    }

    /**
     * 데이터 파싱
     * <p/>
     * 기본 string으로 변환해놓는다.
     *
     * @param outData 응답 data
     */
    public void parseData(ByteArrayOutputStream outData) {
        try {
            // Decodes the whole buffered body as UTF-8; if decoding fails, the previous response
            // value is kept.
            connectResponse = outData.toString(ApiConnection.CHAT_SET_UTF8);
        } catch (Exception e) {
        }
    }
}
