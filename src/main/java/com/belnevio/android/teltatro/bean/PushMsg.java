package com.belnevio.android.teltatro.bean;

/**
 * 推送消息
 * 
 */
public class PushMsg {

    /** 动作类型：1消息，2APK下载，3跳转URL */
    private int actionType;

    /** 标题 */
    private String title;

    /** 内容 */
    private String content;

    /** 下载或跳转地址 */
    private String url;

    /** 消息时间 */
    private String time;

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
