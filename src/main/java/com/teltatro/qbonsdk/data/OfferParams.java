/*
 * Mutable set of offer query parameters: paging through start and limit, text and category
 * filters, search location and range, sort field, and the chosen versus the detected city and
 * area. Model.getDefaultOfferParams fills in the defaults, and Model.setNearLocation writes
 * myLocationCity and myLocationArea. clone copies a set so the copy's lists can be changed without
 * touching the original's.
 */
package com.teltatro.qbonsdk.data;

import android.location.Location;

import java.util.ArrayList;

public class OfferParams {
	
	private String retailerId;
	
	public String getRetailerId() {
		return retailerId;
	}
	
	
	public void setRetailerId(String retailerId) {
		this.retailerId = retailerId;
	}
	
	
	
	/**
	 * Defaults to a Location with an empty provider name; clone shares this object rather than
	 * copying it.
	 */
	private Location location = new Location("");
	private double searchRange = 0.0;
	private String keyword = "";
	private ArrayList<String> categoryIds = new ArrayList<String>();
	private ArrayList<Long> filters = new ArrayList<Long>();
	/**
	 * Null until a caller sets a sort field.
	 */
	private String sortField = null;
	private Long locationId = 0L;
	private boolean includeMission = false;
	private int start = 0;
	/**
	 * Defaults to 0; Model.getDefaultOfferParams sets it to Const.OFFER_LIST_LIMIT.
	 */
	private int limit = 0;
	
	/**
	 * Filled by Model.setNearLocation from the nearest area, and held separately from the city and
	 * area fields below.
	 */
	private String myLocationCity = "";
	private String myLocationArea = "";

	private String city = "";
	private String area = "";

	private boolean isMarkLocation = false;

    public String getBannerKeyword() {
        return bannerKeyword;
    }

    public void setBannerKeyword(String bannerKeyword) {
        this.bannerKeyword = bannerKeyword;
    }

    public boolean isBannerSearch() {
        return bannerSearch;
    }

    public void setBannerSearch(boolean bannerSearch) {
        this.bannerSearch = bannerSearch;
    }

    /**
     * clone copies neither banner field, so a copy starts with false and an empty keyword.
     */
    private boolean bannerSearch = false;
    private String bannerKeyword = "";

	public void setNeedRefresh(boolean needRefresh) {
		this.needRefresh = needRefresh;
	}

	public boolean getNeedRefresh() {
		return needRefresh;
	}

	private boolean needRefresh = false;

	public ArrayList<String> getBaseCategory() {
		return baseCategory;
	}

	public void setBaseCategory(ArrayList<String> baseCategory) {
		this.baseCategory = baseCategory;
	}

	private ArrayList<String> baseCategory = new ArrayList<String>();

	public boolean isMarkLocation() {
		return isMarkLocation;
	}
	
	public void setMarkLocation(boolean isMarkLocation) {
		this.isMarkLocation = isMarkLocation;
	}

	public void setMyLocationCity(String myLocationCity) {
		this.myLocationCity = myLocationCity;
	}

	public String getMyLocationCity() {
		return myLocationCity;
	}

	public void setMyLocationArea(String myLocationArea) {
		this.myLocationArea = myLocationArea;
	}

	public String getMyLocationArea() {
		return myLocationArea;
	}

	public void setCity(String city) {
		this.city = city;
	}
	
	public String getCity() {
		return city;
	}
	
	public void setArea(String area) {
		this.area = area;
	}
	
	public String getArea() {
		return area;
	}
	
	public Location getLocation() {
		return location;
	}
	public void setLocation(final Location location) {
		this.location = location;
	}
	public double getSearchRange() {
		return searchRange;
	}
	public void setSearchRange(double searchRange) {
		this.searchRange = searchRange;
	}
	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public ArrayList<String> getCategoryIds() {
		return categoryIds;
	}
	public void setCategoryIds(ArrayList<String> categoryIds) {
		this.categoryIds = categoryIds;
	}
	public ArrayList<Long> getFilters() {
		return filters;
	}
	public void setFilters(ArrayList<Long> filters) {
		this.filters = filters;
	}
	public String getSortField() {
		return sortField;
	}
	public void setSortField(String sortField) {
		this.sortField = sortField;
	}
	public Long getLocationId() {
		return locationId;
	}
	public void setLocationId(Long locationId) {
		this.locationId = locationId;
	}
	public boolean getIncludeMission() {
		return includeMission;
	}
	public void setIncludeMission(boolean includeMission) {
		this.includeMission = includeMission;
	}
	public int getStart() {
		return start;
	}
	public void setStart(int start) {
		this.start = start;
	}
	public int getLimit() {
		return limit;
	}
	public void setLimit(int limit) {
		this.limit = limit;
	}
	
	/**
	 * Copies every field except bannerSearch and bannerKeyword. The three lists become new
	 * ArrayLists holding the same elements, while location is shared. A null list is first
	 * replaced by an empty list on this object as well, so clone changes a source whose filters
	 * were null, as they are after getDefaultOfferParams.
	 */
	@Override
	public OfferParams clone(){
		OfferParams op = new OfferParams();
		op.location = location;
		op.searchRange = searchRange;
		op.keyword = keyword;
		// Without this, calling clone() on a null list would throw NullPointerException.
		if(categoryIds == null) categoryIds = new ArrayList<String>();
		op.categoryIds = (ArrayList<String>)categoryIds.clone();
		if(filters == null) filters = new ArrayList<Long>();
		op.filters = (ArrayList<Long>)filters.clone();
		op.sortField = sortField;
		op.locationId = locationId;
		op.includeMission = includeMission;
		op.start = start;
		op.limit = limit;
		op.retailerId = retailerId;

		op.myLocationCity = myLocationCity;
		op.myLocationArea = myLocationArea;

		op.city = city;
		op.area = area;
		op.isMarkLocation = isMarkLocation;
		op.needRefresh = needRefresh;
		if(baseCategory == null) baseCategory = new ArrayList<String>();
		op.baseCategory =(ArrayList<String>) baseCategory.clone();

		return op;
		
	}

}
