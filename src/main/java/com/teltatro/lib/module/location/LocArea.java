/*
 * Holds one zip-code table row: code, city, area, road and scope, plus an optional row id.
 */
package com.teltatro.lib.module.location;

// Locale 轄區
public class LocArea {
    /**
     * Null until setId runs.
     */
    private Integer mId;
    public Integer getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    private String mCode;

    public String getCode() {
        return mCode;
    }

    private String mCity;

    public String getCity() {
        return mCity;
    }

    private String mArea;

    public String getArea() {
        return mArea;
    }

    private String mRoad;

    public String getRoad() {
        return mRoad;
    }

    private String mScope;

    public String getScope() {
        return mScope;
    }

    public LocArea(String code, String name, String area) {
        mCode = code;
        mCity = name;
        mArea = area;
        // No setters exist, so road and scope stay empty.
        mRoad = "";
        mScope = "";
    }

    @Override
    public String toString(){
        // Shows the most specific non-empty field, checked in the order scope, road, area, then
        // city; a city-only entry prints its city, and an all-empty entry falls back to Object's
        // default.
        return (!getScope().equals("")) ? getScope() :
                (!getRoad().equals("")) ? getRoad() :
                        (!getArea().equals("")) ? getArea() :
                                (!getCity().equals("")) ? getCity() : super.toString();
    }
}
