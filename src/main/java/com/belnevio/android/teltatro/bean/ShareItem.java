/*
 * Share target with a name, link, icon URL and media type, each set and read through plain
 * accessors. All fields start as empty strings, so getters return "" until a setter stores another
 * value.
 */
package com.belnevio.android.teltatro.bean;

/**
 * 分享项
 */
public class ShareItem {

	// 名称
	private String name = "";
	// 应用的链接
	private String linkUrl = "";
	// 图标链接
	private String loadUrl = "";
	// 富媒体类型
	private String type = "";

	public void setName(String name) {
		this.name = name;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setLoadUrl(String loadUrl) {
		this.loadUrl = loadUrl;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getLoadUrl() {
		return loadUrl;
	}

	public String getType() {
		return type;
	}
}
