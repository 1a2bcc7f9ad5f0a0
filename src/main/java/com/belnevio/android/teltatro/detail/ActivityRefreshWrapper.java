/*
 * Abstract analytics activity that leaves three result callbacks to subclasses: success with any
 * results, and two failure callbacks, each given an int and a Throwable.
 */
package com.belnevio.android.teltatro.detail;

import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;

public abstract class ActivityRefreshWrapper extends NdAnalyticsActivity {
    public abstract void onSuccess(Object... objs);
    public abstract void onParseFailed(int action, Throwable code);
    public abstract void onServerSideFailed(int errorCode, Throwable throw1);
}
