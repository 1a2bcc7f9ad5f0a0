/*
 * Holds a static push token plus per-instance fields for a push service, an error message and a
 * state.
 */
package com.belnevio.android.teltatro.business.implement;

import com.belnevio.android.teltatro.business.interfaces.IPushServiceBusiness;
import com.nd.push.IPushService;

public class PushServiceBusiness implements IPushServiceBusiness {

    public static String TOKEN = null;

    private IPushService mService = null;

    private String mError = "";

    private int mState = 0;

}
