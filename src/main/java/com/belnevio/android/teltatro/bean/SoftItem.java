/*
 * Software item that can cross process boundaries as a Parcel and can also be serialized.
 * writeToParcel and CREATOR handle the seventeen fields in one fixed order with matching types:
 * long, string or int. Only name and identifier have setters and only identifier has a getter, so
 * the other fields get values only when the item is rebuilt from a Parcel.
 */
package com.belnevio.android.teltatro.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 应用软件类别
 */
public class SoftItem implements Parcelable, Serializable {

	private long id;
	private String name;
	private String type;
	private String descript;
	private String version;
	private String identifier;
	private String postersUrl;
	private int startCount;
	private int cid;
	private String cname;
	private long size;
	private String author;
	private String admin;
	private String installType;
	private long downloads;
	private String downloadUrl;
	/**
	 * versionCode is kept as a String here and travels through the Parcel with writeString and
	 * readString.
	 */
	private String versionCode;

	public void setName(String name) {
		this.name = name;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return identifier;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each write must pair with a read of the same type at the same position in
		// createFromParcel; writing size with writeInt instead of writeLong, for example, would
		// shift every field read after it.
		dest.writeLong(this.id);
		dest.writeString(this.name);
		dest.writeString(this.type);
		dest.writeString(this.descript);
		dest.writeString(this.version);
		dest.writeString(this.identifier);
		dest.writeString(this.postersUrl);
		dest.writeInt(this.startCount);
		dest.writeInt(this.cid);
		dest.writeString(this.cname);
		dest.writeLong(this.size);
		dest.writeString(this.author);
		dest.writeString(this.admin);
		dest.writeString(this.installType);
		dest.writeLong(this.downloads);
		dest.writeString(this.downloadUrl);
		dest.writeString(this.versionCode);

	}

	public static final Parcelable.Creator<SoftItem> CREATOR = new Creator<SoftItem>() {

		@Override
		public SoftItem[] newArray(int size) {
			return new SoftItem[size];
		}

		@Override
		public SoftItem createFromParcel(Parcel source) {
			// The no-argument constructor leaves every field at its default, and each is then
			// assigned straight from the Parcel in write order.
			SoftItem item = new SoftItem();
			item.id = source.readLong();
			item.name = source.readString();
			item.type = source.readString();
			item.descript = source.readString();
			item.version = source.readString();
			item.identifier = source.readString();
			item.postersUrl = source.readString();
			item.startCount = source.readInt();
			item.cid = source.readInt();
			item.cname = source.readString();
			item.size = source.readLong();
			item.author = source.readString();
			item.admin = source.readString();
			item.installType = source.readString();
			item.downloads = source.readLong();
			item.downloadUrl = source.readString();
			item.versionCode = source.readString();
			return item;
		}
	};

}
