/*
 * Plain holder for banner fields, with getters and setters and no logic. Every string except b
 * starts empty, so those getters return non-null until a setter stores null.
 */
package com.teltatro.qbonsdk.solomo.data;

public class Banner {
    private String b;

    /**
     * Empty-string defaults let callers concatenate or compare these values without null checks.
     */
    private String oriImage = "";
    private String bannerUrl = "";
    private String categoryId = "";
    private String keyword = "";
    private String bannerType = "";

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getBannerType() {
        return bannerType;
    }

    public void setBannerType(String bannerType) {
        this.bannerType = bannerType;
    }

    public String getOriImage() {
        return oriImage;
    }

    public void setOriImage(String oriImage) {
        this.oriImage = oriImage;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }


    public String getB() {
        return b;
    }


    public void setB(String b) {
        this.b = b;
    }


}
