/*
 * Carries a chosen address with optional coordinates, district and detail text; three constructors
 * set progressively more fields and leave the rest at their defaults.
 */
package com.minolor.yhsh.eventbus;

/**
 * 选择地址
 */
public class ToAddressEvent {
	private String mAddress;
	private double mLatitude;
	private double mLongitude;
	private String mDistrict;
	private String mAddrdes;

	/**
	 * With this constructor latitude and longitude stay 0.0, and district and detail stay null.
	 */
	public ToAddressEvent(String address) {
		this.mAddress = address;
	}

	/**
	 * District and detail stay null here.
	 */
	public ToAddressEvent(String address, double latitude, double longitude) {
		this.mAddress = address;
		this.mLatitude = latitude;
		this.mLongitude = longitude;
	}

	/**
	 * Argument order: detail text comes second, before the coordinates, and district comes last.
	 */
	public ToAddressEvent(String address, String addrdes, double latitude,
	                      double longitude, String district) {
		this.mAddress = address;
		this.mAddrdes = addrdes;
		this.mLatitude = latitude;
		this.mLongitude = longitude;
		this.mDistrict = district;
	}

	public String getAddress() {
		return mAddress;
	}

	public String getmAddrdes() {
		return mAddrdes;
	}

	public double getmLatitude() {
		return mLatitude;
	}

	public double getmLongitude() {
		return mLongitude;
	}

	public String getmDistrict() {
		return mDistrict;
	}

}
