package com.minolor.yhsh.activity;

import android.location.Location;
import android.view.View;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.poisearch.PoiSearch;
import com.minolor.yhsh.service.LocationService;
import com.xn.util.LocUtil;
import com.xn.util.LocUtil.Loc;

/**
 * 当前位置: the places near where the device is; a pick is handled as on the address search.
 */
public class CurrentAddrActivity extends SearchAddressActivity {

    @Override
    protected void initData() {
        super.initData();
        setNavTitle("当前位置");
        Location location = LocationService.lastKnownLocation(this);
        if (location == null) {
            showTextToast("定位失败，请稍后再试");
            return;
        }
        mLvHistory.setVisibility(View.GONE);
        mLvSearch.setVisibility(View.VISIBLE);
        // the places are in GCJ-02, the device gives WGS-84
        Loc loc = LocUtil.WGS_84toGCJ_02(new Loc(location.getLongitude(), location.getLatitude()));
        query = new PoiSearch.Query("", "", "");
        query.setPageSize(15);
        query.setPageNum(0);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(loc.lat, loc.lng), 1000));
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }
}
