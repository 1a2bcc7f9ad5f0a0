/*
 * Holds one app's display, version and upgrade data and moves it between Android components as a
 * Parcel. writeToParcel and CREATOR.createFromParcel walk the fields in one fixed order, so a
 * field added to one must be added at the same position in the other.
 */
package com.belnevio.android.teltatro.bean;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class MyAppBean implements Parcelable {

	public int versionCode;

	public int resId;
	public String label;
	public String packageName;
	/**
	 * size starts null and version starts empty; both are written as they are, and a null string
	 * read back from the Parcel is null again.
	 */
	public String size = null;
	public String version = "";
	// app的状态
	public int state;
	public String price;
	public String newVersion;
	public String updateDetail;
	public String updateTime;
	public boolean isOpen = false;
	public String upgradeSize;
	public String downloadUrl;
	public int newVersionCode;// 最新版本 version code
	
	public Drawable icon;
	public ApplicationInfo applicationInfo;

	public String getUpgradeSize() {
		return upgradeSize;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// updateTime and isOpen are not written, so a copy rebuilt by CREATOR has null and false
		// for them.
		dest.writeInt(this.versionCode);
		dest.writeInt(this.resId);
		dest.writeString(this.label);
		dest.writeString(this.packageName);
		dest.writeString(this.size);
		dest.writeString(this.version);
		dest.writeInt(this.state);
		dest.writeString(this.price);
		dest.writeString(this.newVersion);
		dest.writeString(this.updateDetail);
		dest.writeString(this.upgradeSize);
		dest.writeString(this.downloadUrl);
		dest.writeInt(this.newVersionCode);
		// A null value fills the slot that is read back as icon, so the icon Drawable is not
		// carried across and the applicationInfo read after it stays aligned.
		dest.writeValue(null);
		dest.writeValue(this.applicationInfo);
	}

	public static final Parcelable.Creator<MyAppBean> CREATOR = new Creator<MyAppBean>() {

		@Override
		public MyAppBean createFromParcel(Parcel source) {
			MyAppBean item = new MyAppBean();
			item.versionCode = source.readInt();
			item.resId = source.readInt();
			item.label = source.readString();
			item.packageName = source.readString();
			item.size = source.readString();
			item.version = source.readString();
			item.state = source.readInt();
			item.price = source.readString();
			item.newVersion = source.readString();
			item.updateDetail = source.readString();
			item.upgradeSize = source.readString();
			item.downloadUrl = source.readString();
			item.newVersionCode=source.readInt();
			// Reads the null written in the icon slot, so icon is always null on a copy rebuilt
			// from a Parcel.
			item.icon = (Drawable) source.readValue(null);
			item.applicationInfo = (ApplicationInfo) source.readValue(null);
			return item;
		}

		@Override
		public MyAppBean[] newArray(int size) {
			return new MyAppBean[size];
		}
	};
}
