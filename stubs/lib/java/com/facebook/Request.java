// Stand-in for the Facebook Android SDK 3 class com.facebook.Request (the SDK can't be had here).
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

/**
 * A Graph API call made with a session's access token. No Graph service is reachable from this
 * build and a session never opens here, so every request completes with an error.
 */
public class Request {
    private final Session session;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;

    /**
     * @param parameters not kept: nothing is ever sent
     * @param httpMethod the method, or null for a GET
     */
    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    /** Fetches the logged-in user ("me") in the background and hands it to the callback. */
    public static RequestAsyncTask executeMeRequestAsync(Session session,
            final GraphUserCallback callback) {
        Request request = new Request(session, "me", null, null, new Callback() {
            @Override
            public void onCompleted(Response response) {
                if (callback != null) {
                    callback.onCompleted(null, response);
                }
            }
        });
        RequestAsyncTask task = new RequestAsyncTask(request);
        task.execute();
        return task;
    }

    /** Runs the request on the calling thread. */
    Response executeAndWait() {
        String call = (httpMethod == null ? "GET" : httpMethod.name()) + " " + graphPath;
        if (session == null || !session.isOpened()) {
            return new Response(new FacebookRequestError(call + ": no open Facebook session"));
        }
        return new Response(new FacebookRequestError(call + ": the Graph API is not reachable"));
    }

    Callback getCallback() {
        return callback;
    }

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }
}
