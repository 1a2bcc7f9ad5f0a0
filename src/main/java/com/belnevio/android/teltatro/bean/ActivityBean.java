/*
 * Plain data holder with no logic: text fields for title, content, url, start and end times and
 * id, plus a popup flag that callers set.
 */
package com.belnevio.android.teltatro.bean;

public class ActivityBean {

    public String title;

    public String content;

    public String url;

    public String startTime;

    public String endTime;

    public String id;

    public boolean popup;

}
