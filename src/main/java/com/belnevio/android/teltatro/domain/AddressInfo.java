/*
 * Holds one candidate server IP for a domain, with the URL used to probe it and the probe's
 * response time in milliseconds. It also records whether this IP is the one the domain currently
 * resolves to, and how far verification has got. Instances order by time, so sorting puts the
 * fastest entry first and unmeasured entries last.
 */
package com.belnevio.android.teltatro.domain;

public class AddressInfo implements Comparable<AddressInfo>{
    private String domain;
    private String ip;
    
    /**
     * 访问时长，单位为毫秒
     */
    private int time = Integer.MAX_VALUE;
    
    /**
     * 是否为默认服务器IP
     */
    private boolean isDefault;
    
    /**
     * 验证地址
     */
    private String verifyUrl;
    
    /**
     * 0:未验证，1：验证中，2：验证成功，3：验证失败
     */
    private int verifyStatus;
    
    
    
    public AddressInfo(String domain, String ip, String verifyUrl) {
        super();
        this.domain = domain;
        this.ip = ip;
        this.verifyUrl = verifyUrl;
    }

    public AddressInfo(String domain, String ip, String verifyUrl, int time, boolean isDefault) {
        super();
        this.domain = domain;
        this.ip = ip;
        this.verifyUrl = verifyUrl;
        this.time = time;
        this.isDefault = isDefault;
    }

    @Override
    public String toString() {
        return domain + "," + ip + "," + time;
    }

    @Override
    public int compareTo(AddressInfo another) {
        if (another == null) {
            return 1;
        } else {
            // Ascending by time, so Collections.sort puts the fastest IP at index 0; a null
            // argument counts as smaller and yields 1.
            return this.time - another.time;
        }
    }
    
    public String getDomain() {
        return domain;
    }

    public String getIp() {
        return ip;
    }
    
    public int getTime() {
        return time;
    }
    
    public void setTime(int time) {
        this.time = time;
    }
    
    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getVerifyUrl() {
        return verifyUrl;
    }

    public int getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(int verifyStatus) {
        this.verifyStatus = verifyStatus;
    }
}
