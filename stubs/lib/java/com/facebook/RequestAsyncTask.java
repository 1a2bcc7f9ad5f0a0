// Stand-in for the Facebook Android SDK 3 class com.facebook.RequestAsyncTask (the SDK can't be had here).
package com.facebook;

import android.os.AsyncTask;

/**
 * Runs a {@link Request} in the background and delivers its {@link Response} to the request's
 * callback on the main thread.
 */
public class RequestAsyncTask extends AsyncTask<Void, Void, Response> {
    private final Request request;

    public RequestAsyncTask(Request request) {
        this.request = request;
    }

    @Override
    protected Response doInBackground(Void... params) {
        return request.executeAndWait();
    }

    @Override
    protected void onPostExecute(Response response) {
        if (request.getCallback() != null) {
            request.getCallback().onCompleted(response);
        }
    }
}
