/*
 * Adds the type tag that NotifyBar switches on to pick a layout and a destination.
 */
package com.belnevio.android.teltatro.notify;

public class NotifyBean extends Notify {

    public enum NotifyType {
        NOTIFY_TYPE_ONE_SPEED, 
        NOTIFY_TYPE_ONE_CLEANUP
    }

    public NotifyType typeId;

}
