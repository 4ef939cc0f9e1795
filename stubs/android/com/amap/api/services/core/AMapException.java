package com.amap.api.services.core;

/**
 * Part of the stand-in for the AMap search SDK, which can't be had here: its result codes.
 */
public class AMapException extends Exception {

	public static final int CODE_AMAP_SUCCESS = 1000;
}
