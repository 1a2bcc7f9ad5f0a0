package com.belnevio.android.teltatro.bean;

/**
 * Holder for a request's outcome: whether it succeeded, whether newer items exist, whether the
 * last record was reached, and the last update time. All three flags start false and lastTime
 * starts empty.
 */
public class Response {

	// 是否请求成功
	private boolean isSucess = false;
	// 是否有新的
	private boolean hasNew = false;

	// 是否最后一条记录
	private boolean isAll = false;
	
	// 最后的更新时间
	private String lastTime = "";

	public boolean isSucess() {
		return isSucess;
	}

	public void setSucess(boolean isSucess) {
		this.isSucess = isSucess;
	}

	public boolean isHasNew() {
		return hasNew;
	}

	public void setHasNew(boolean hasNew) {
		this.hasNew = hasNew;
	}

	public boolean isAll() {
		return isAll;
	}

	public void setAll(boolean isAll) {
		this.isAll = isAll;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

}
