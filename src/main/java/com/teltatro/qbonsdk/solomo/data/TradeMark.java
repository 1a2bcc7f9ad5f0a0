/*
 * Bean for a brand entry whose fields all start as null. The brandId property is backed by the
 * retailerId field.
 */
package com.teltatro.qbonsdk.solomo.data;

public class TradeMark {
	private String name;
	private String retailerId;
	private String image;
	private String oriImage;
	private String b;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Reads retailerId; no accessor carries that field's own name.
	 */
	public String getBrandId() {
		return retailerId;
	}

	public void setBrandId(String retailerId) {
		this.retailerId = retailerId;
	}
	
	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getOriImage() {
		return oriImage;
	}

	public void setOriImage(String oriImage) {
		this.oriImage = oriImage;
	}

	public String getB() {
		return b;
	}

	public void setB(String b) {
		this.b = b;
	}
	
}
