package com.belnevio.android.teltatro.bean;

/**
 * 分类/专题的bean
 * 
 */
public class SortBean {

    /** 名称 */
    private String name;

    /** 图标地址 */
    private String icon;

    /** 应用数 */
    private int count;

    /** 列表地址 */
    private String url;

    /** 简介 */
    private String summary;

    /** 分类类型，1为需要确认的分类 */
    private int cateType;

    /** 协议地址 */
    private String protocolUrl;

    /** 本地排序 */
    private int order;

    /** 专题id */
    private String tagId;

    /** 专题应用总数 */
    private long total;

    /** 喜欢数 */
    private int digg;

    /** 不喜欢数 */
    private int bury;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getCateType() {
        return cateType;
    }

    public void setCateType(int cateType) {
        this.cateType = cateType;
    }

    public void setProtocolUrl(String protocolUrl) {
        this.protocolUrl = protocolUrl;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public int getDigg() {
        return digg;
    }

    public void setDigg(int digg) {
        this.digg = digg;
    }

    public int getBury() {
        return bury;
    }

    public void setBury(int bury) {
        this.bury = bury;
    }
}
