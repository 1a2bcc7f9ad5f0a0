package com.belnevio.android.teltatro.bean;

/**
 * 用户反馈信息，对应表 user_feedback
 * 
 */
public class UserFeedbackBean {

    /** 反馈id */
    private long id;

    /** 用户 */
    private String user;

    /** 反馈时间 */
    private long time;

    /** 邮箱 */
    private String eMail;

    /** 反馈内容 */
    private String content;

    /**
     * A new feedback is stamped with the current time, which also serves as its id, so each
     * stored record can be deleted on its own after it is sent.
     */
    public UserFeedbackBean() {
        time = System.currentTimeMillis();
        id = time;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getEMail() {
        return eMail;
    }

    public void setEMail(String eMail) {
        this.eMail = eMail;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
