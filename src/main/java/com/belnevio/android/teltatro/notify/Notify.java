/*
 * Data holder for one notification: its icon, texts and id, how a tap is delivered, and whether it
 * is shown at all.
 */
package com.belnevio.android.teltatro.notify;

import android.graphics.Bitmap;

import com.belnevio.android.teltatro.R;

public class Notify {

    public int notifyMode = 0;
    public int iconId = R.drawable.icon;
    public Bitmap iconBitmap;
    public String iconUrl;
    public String title;
    public String content;
    public String tickerText;
    public int notifyId;
    /**
     * 1 makes the tap send a broadcast, and any other value starts an activity.
     */
    public int pendingIntentType = 0;
    public boolean isShowNotifyBar = true;

}
