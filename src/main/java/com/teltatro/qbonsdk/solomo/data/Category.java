package com.teltatro.qbonsdk.solomo.data;

/**
 * One offer category, {"categoryId":"12","name":"..."}. check is the list's own selection mark and
 * is not sent by the service. FliterSortUtil also uses this type for its sort choices, with the
 * sort field in categoryId.
 */
public class Category {
	private String categoryId;
	private String name = "";
	private boolean check = false;

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean getCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
