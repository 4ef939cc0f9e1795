package com.amap.api.services.core;

/**
 * Part of the AMap search stand-in: one place of the POI data file.
 */
public class PoiItem {

	private String title;
	private String snippet;
	private String city;
	private String adName;
	private double lat;
	private double lng;

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getCityName() {
		return city;
	}

	public String getAdName() {
		return adName;
	}

	public LatLonPoint getLatLonPoint() {
		return new LatLonPoint(lat, lng);
	}
}
