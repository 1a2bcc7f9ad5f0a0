/*
 * Runs one HTTP request described by a BaseRequest on a background thread and delivers the result
 * on the UI thread. doInBackground asks the request to build itself with setRequest, then executes
 * it with a client whose connect and read timeouts are both 60 seconds. It stores the status code
 * on the request, buffers the whole body and hands it to parseData. onPostExecute then passes
 * getResult to onConnectSuccess or calls onConnectFail.
 */
package com.teltatro.qbonsdk.solomo;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.teltatro.qbonsdk.debug.Hlog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class ApiConnection extends AsyncTask<Object, Void, Boolean> {
    public static final String CHAT_SET_UTF8 = "UTF-8";

    private BaseRequest request;
    private HttpClient httpclient;
    private boolean isNetworkError = false;
    private boolean isHttpStatusError = false;
    private int httpStatusCode = 0;

    /**
     * Milliseconds; the constructor reads this through createHttpParams, so the client uses it for
     * both connecting and reading.
     */
    private int timeout = 60000;

    public ApiConnection(BaseRequest request) {
        this.request = request;
        HttpParams params = createHttpParams();
        httpclient = new DefaultHttpClient(params);
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        // Counts failed attempts. With a loop limit of 1, the first network failure or unexpected
        // status ends the loop after a one-second pause, so the request is sent once.
        int execute_cnt = 0;

        ByteArrayOutputStream out_data_stream = new ByteArrayOutputStream();
        byte[] data = new byte[128];
        int readed_length = 0;

        do {
            try {
                request.setRequest();

                Hlog.v("url::  " + request.getUrl());
                Hlog.v("request params::  " + request.getParams());
                Hlog.v("request headers::  " + request.getHeader());

                /* 실제 통신(타임아웃발생) */
                HttpResponse response = httpclient.execute(request.getRequest());

                httpStatusCode = response.getStatusLine().getStatusCode();
                request.setCode(httpStatusCode);
                Hlog.v("response code::  " + httpStatusCode);

                // Any 2xx code, such as 201 or 204, is folded into 200 so the switch treats it as
                // success; the raw code has already been stored on the request.
                if (200 <= httpStatusCode && httpStatusCode <= 299)
                    httpStatusCode = HttpURLConnection.HTTP_OK;

                /* 데이터 읽기 */
                InputStream is = response.getEntity().getContent();

                // The body is read in 128-byte chunks until the end of the stream, so the full
                // response is held in memory.
                while ((readed_length = is.read(data, 0, data.length)) != -1) {
                    out_data_stream.write(data, 0, readed_length);
                }
                is.close();

                out_data_stream.flush();

                Hlog.v("response  ::  " + out_data_stream.toString());

                switch (httpStatusCode) {
                    case HttpURLConnection.HTTP_OK:
                        isNetworkError = false;
                        break;
                    // 400, 403 and 404 mark a status error, which fails the call without another
                    // attempt; the body is still passed to parseData.
                    case HttpURLConnection.HTTP_BAD_REQUEST:
                    case HttpURLConnection.HTTP_FORBIDDEN:
                    case HttpURLConnection.HTTP_NOT_FOUND:
                        isHttpStatusError = true;
                        isNetworkError = false;
                        break;

                    // Any other status, for example 500, counts as a network error.
                    default:
                        execute_cnt++;
                        isNetworkError = true;
                        SystemClock.sleep(1000);
                        break;
                }

            } catch (Exception e) {
                // An exception from building, executing or reading is recorded on the request as
                // its exception message and treated as a network error.
                Hlog.e("response exception ::  " + e.getMessage());

                request.setException(e.getMessage());

                execute_cnt++;
                isNetworkError = true;
                SystemClock.sleep(1000);
            }
        } while (isNetworkError && (execute_cnt < 1));

        // The client is shut down after the loop, whether the attempt succeeded or not.
        httpclient.getConnectionManager().shutdown();

        // Parsed even on failure, so getResult holds whatever body was read.
        request.parseData(out_data_stream);

        return (!isNetworkError && !isHttpStatusError) ? true : false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // With no callback the result is dropped; a failure always reports code "-1", whatever the
        // HTTP status was.
        if (request.getRequestCallBack() != null) {
            if (result) {
                request.getRequestCallBack().onConnectSuccess((String) request.getResult());
            } else {
                request.getRequestCallBack().onConnectFail("-1", "Net Error Exception");
            }
        }
    }

    /**
     * Sets HTTP/1.1, a UTF-8 content charset, the shared timeout for both connect and socket
     * reads, and turns off Nagle's algorithm.
     */
    protected HttpParams createHttpParams() {
        final HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, CHAT_SET_UTF8);
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        HttpConnectionParams.setSoTimeout(params, timeout);
        HttpConnectionParams.setTcpNoDelay(params, true);

        return params;
    }
}
