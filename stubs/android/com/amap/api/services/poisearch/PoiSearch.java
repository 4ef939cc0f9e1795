/*
 * Each searchPOIAsyn filters the place list, which is loaded once and shared by every instance. It
 * then sorts the matches, cuts out page pageNum of pageSize and posts the result to the listener
 * on the main looper.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap POI search, which can't be had here: it searches the small place list
 * pois.json (stubs/data) by keyword, city and, where a bound is set, distance (nearest first),
 * and answers on the main looper.
 */
public class PoiSearch {

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemSearched(PoiItem item, int rCode);
	}

	public static class Query {
		final String keyword;
		final String city;
		int pageSize = 20;
		int pageNum;

		/**
		 * The category argument is ignored in this stub, unlike AMap, where it limits the types of
		 * place found.
		 */
		public Query(String keyword, String ctgr, String city) {
			this.keyword = keyword == null ? "" : keyword;
			this.city = city == null ? "" : city;
		}

		public void setPageSize(int size) {
			pageSize = size;
		}

		public void setPageNum(int num) {
			pageNum = num;
		}
	}

	/** a circle around a point, radius in metres */
	public static class SearchBound {
		final LatLonPoint center;
		final int radius;

		public SearchBound(LatLonPoint center, int radius) {
			this.center = center;
			this.radius = radius;
		}
	}

	private static List<PoiItem> places;

	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener l) {
		listener = l;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	private static synchronized List<PoiItem> places() {
		if (places == null) {
			places = new Gson().fromJson(new InputStreamReader(PoiSearch.class.getResourceAsStream("/pois.json"), java.nio.charset.StandardCharsets.UTF_8),
					new TypeToken<List<PoiItem>>() {
					}.getType());
		}
		return places;
	}

	private static double metres(LatLonPoint a, LatLonPoint b) {
		double dy = (a.getLatitude() - b.getLatitude()) * 111000;
		double dx = (a.getLongitude() - b.getLongitude()) * 111000 * Math.cos(Math.toRadians(a.getLatitude()));
		return Math.sqrt(dx * dx + dy * dy);
	}

	public void searchPOIAsyn() {
		ArrayList<PoiItem> found = new ArrayList<PoiItem>();
		for (PoiItem p : places()) {
			boolean keyword = p.getTitle().contains(query.keyword) || p.getSnippet().contains(query.keyword);
			boolean city = query.city.length() == 0 || query.city.equals(p.getCityName());
			boolean near = bound == null || metres(bound.center, p.getLatLonPoint()) <= bound.radius;
			if (keyword && city && near) {
				found.add(p);
			}
		}
		if (bound != null) {
			// as the map service does for a bound, the nearest place comes first
			found.sort((a, b) -> Double.compare(metres(bound.center, a.getLatLonPoint()), metres(bound.center, b.getLatLonPoint())));
		}
		final ArrayList<PoiItem> page = new ArrayList<PoiItem>();
		for (int i = query.pageNum * query.pageSize; i < found.size() && page.size() < query.pageSize; i++) {
			page.add(found.get(i));
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onPoiSearched(new PoiResult(query, page), AMapException.CODE_AMAP_SUCCESS);
				}
			}
		});
	}
}
