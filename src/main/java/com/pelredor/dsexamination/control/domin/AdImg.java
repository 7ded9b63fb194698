/*
 * Bean holding a single image address string, which stays null until setAdvertisingImg is called.
 */
package com.pelredor.dsexamination.control.domin;

/**
 * 首页轮播广告，getAdvertising 返回的 advertisings
 */
public class AdImg {
	/** 广告图片地址 */
	private String advertisingImg;

	public AdImg() {
	}

	public String getAdvertisingImg() {
		return advertisingImg;
	}

	public void setAdvertisingImg(String advertisingImg) {
		this.advertisingImg = advertisingImg;
	}
}
