package com.minolor.yhsh.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.minolor.yhsh.bean.AddrList;
import com.xn.util.LocUtil;
import com.xn.util.LocUtil.Loc;

/**
 * Finds where the device is and the nearest place's name (the AMap POI search), and hands it to
 * the home page with the "android.intent.action.CART_BROADCAST" local broadcast as
 * "currentAddress"; then stops.
 */
public class LocationService extends Service {

	/** the device's last known position from any enabled provider, or null */
	public static Location lastKnownLocation(Context context) {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : lm.getProviders(true)) {
				Location location = lm.getLastKnownLocation(provider);
				if (location != null) {
					return location;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Location location = lastKnownLocation(this);
		if (location == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		final AddrList.AddrInfo info = new AddrList.AddrInfo();
		info.lat = location.getLatitude();
		info.lng = location.getLongitude();
		// the nearest place names the position, as on 当前位置; the places are in GCJ-02
		Loc loc = LocUtil.WGS_84toGCJ_02(new Loc(info.lng, info.lat));
		PoiSearch poiSearch = new PoiSearch(this, new PoiSearch.Query("", "", ""));
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(loc.lat, loc.lng), 1000));
		poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
			@Override
			public void onPoiSearched(PoiResult result, int rCode) {
				if (rCode == AMapException.CODE_AMAP_SUCCESS && !result.getPois().isEmpty()) {
					PoiItem poiItem = result.getPois().get(0);
					info.city = poiItem.getCityName();
					info.district = poiItem.getAdName();
					info.addrmap = poiItem.getTitle();
					info.addrdes = poiItem.getSnippet();
				}
				Intent broadcast = new Intent("android.intent.action.CART_BROADCAST");
				broadcast.putExtra("currentAddress", info);
				LocalBroadcastManager.getInstance(LocationService.this).sendBroadcast(broadcast);
				stopSelf();
			}

			@Override
			public void onPoiItemSearched(PoiItem item, int rCode) {
			}
		});
		poiSearch.searchPOIAsyn();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
