package com.minolor.yhsh.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

import com.minolor.yhsh.bean.AddrList;

import java.util.List;
import java.util.Locale;

/**
 * Finds where the device is and its address, and hands it to the home page with the
 * "android.intent.action.CART_BROADCAST" broadcast as "currentAddress"; then stops.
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
		if (location != null) {
			AddrList.AddrInfo info = new AddrList.AddrInfo();
			info.lat = location.getLatitude();
			info.lng = location.getLongitude();
			try {
				List<Address> addresses = new Geocoder(this, Locale.CHINA).getFromLocation(info.lat, info.lng, 1);
				if (addresses != null && !addresses.isEmpty()) {
					Address a = addresses.get(0);
					info.city = a.getLocality();
					info.district = a.getSubLocality();
					info.addrmap = a.getFeatureName() != null ? a.getFeatureName() : a.getThoroughfare();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent broadcast = new Intent("android.intent.action.CART_BROADCAST");
			broadcast.putExtra("currentAddress", info);
			sendBroadcast(broadcast);
		}
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
