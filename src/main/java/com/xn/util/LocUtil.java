/*
 * Converts points between the WGS-84, GCJ-02 and BD-09 coordinate systems and does small distance
 * sums, all on the mutable Loc pair of doubles with longitude first. WGS-84 to GCJ-02 adds a
 * polynomial-and-sine offset, skipped outside a fixed longitude/latitude box; GCJ-02 to BD-09
 * perturbs the point in polar form and then shifts it. The reverse directions are approximate
 * inverses, and the WGS-84/BD-09 routes chain through GCJ-02.
 */
package com.xn.util;

/**
 * 坐标转换类
 */
public class LocUtil {
    /**
     * Mutable pair; CalculateLocRange writes its results into caller-owned instances.
     */
    public final static class Loc {
        public double lng;
        public double lat;

        public Loc() {
            this(0.0, 0.0);
        }

        public Loc(double arglng, double arglat) {
            this.lng = arglng;
            this.lat = arglat;
        }
    }

    /**
     * 将 GCJ-02 坐标转换成 WGS-84 坐标
     */
    public static Loc GCJ_02toWGS_84(Loc locArg) {
        // One-step inverse: the forward offset is evaluated at the GCJ point itself and reflected,
        // wgs ≈ 2·gcj − f(gcj), with error equal to how much the offset changes between the two
        // nearby points; outside the box the transform returns the input, so the point comes back
        // unchanged.
        double mglon = 2 * locArg.lng - GCJ_02toWGS_84_transform(locArg).lng;
        double mglat = 2 * locArg.lat - GCJ_02toWGS_84_transform(locArg).lat;
        return new Loc(mglon, mglat);
    }

    /**
     * 将 WGS-84 坐标转换成 GCJ-02 坐标
     */
    public static Loc WGS_84toGCJ_02(Loc locArg) {
        // WGS-84 to GCJ-02
        // Semi-major axis and eccentricity squared of the ellipsoid used by this offset.
        double a = 6378245.0;
        double ee = 0.00669342162296594323;
        double mgLat, mgLon;

        // Points with longitude outside 72.004–137.8347 or latitude outside 0.8293–55.8271 come
        // back as a new Loc with no offset.
        if (WGS_84toGCJ_02_outOfChina(locArg)) {
            return new Loc(locArg.lng, locArg.lat);
        }

        // Both series take offsets from longitude 105, latitude 35 and yield displacements in
        // metres, converted to degrees below.
        double dLat = WGS_84toGCJ_02_transformLat(locArg.lng - 105.0, locArg.lat - 35.0);
        double dLon = WGS_84toGCJ_02_transformLon(locArg.lng - 105.0, locArg.lat - 35.0);
        double radLat = locArg.lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        // magic is 1 − e²·sin²φ, the common factor in the ellipsoid's radii of curvature.
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Metres north become degrees by dividing by the meridian radius a(1−e²)/magic^1.5 and
        // turning radians into degrees.
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
        // Metres east use the parallel radius a/√magic·cos φ, so the same offset spans more
        // degrees of longitude further from the equator.
        dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        mgLat = locArg.lat + dLat;
        mgLon = locArg.lng + dLon;

        return new Loc(mgLon, mgLat);
    }

    /**
     * 将 GCJ-02 坐标转换成 BD-09 坐标
     *
     * @param locArg 高德坐标
     */
    public static Loc GCJ_02toBD_09(Loc locArg) {
        // x_pi is π·3000/180, about 52.36, the frequency of the small sine and cosine
        // perturbations.
        double x_pi = Math.PI * 3000.0 / 180.0;
        double x = locArg.lng, y = locArg.lat;
        // The point is treated as polar (radius z, angle theta) about 0,0; radius and angle are
        // nudged, then the result is shifted 0.0065 east and 0.006 north.
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        double bd_lon = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        return new Loc(bd_lon, bd_lat);
    }

    /**
     * 将 BD-09 坐标转换成GCJ-02 坐标
     *
     * @param locArg 百度坐标
     */
    public static Loc BD_09toGCJ_02(Loc locArg) {
        double x_pi = Math.PI * 3000.0 / 180.0;
        // The fixed shift is undone first, then the perturbations are subtracted using values
        // taken at the shifted point, which only approximates those of the forward step.
        double x = locArg.lng - 0.0065, y = locArg.lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        double gg_lon = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);
        return new Loc(gg_lon, gg_lat);
    }

    /**
     * WGS_84转百度坐标
     */
    public static Loc WGS_84toBD_09(Loc locArg) {
        // Both legs always run, so for points outside the GCJ-02 box only the BD-09 step changes
        // them.
        return GCJ_02toBD_09(WGS_84toGCJ_02(locArg));
    }

    /**
     * 百度坐标转WGS_84
     */
    public static Loc BD_09toWGS_84(Loc locArg) {
        // The GCJ-02 to WGS-84 leg is the one-step approximation, so a WGS-84 to BD-09 to WGS-84
        // round trip lands near, not exactly on, the start.
        return GCJ_02toWGS_84(BD_09toGCJ_02(locArg));
    }

    /**
     * 计算两点间距离（米）
     */
    public static int CalculateDistance(Loc loc0, Loc loc1) {
        int R = 6371229;            //地球半径（米）
        // Equirectangular approximation with radius 6371229 m: the longitude difference is scaled
        // by the cosine of the mean latitude; 0.01° of latitude along one meridian gives about
        // 1112 m.
        double x = (loc1.lng - loc0.lng) * Math.PI * R * Math.cos(((loc1.lat + loc0.lat) / 2) * Math.PI / 180.0) / 180.0;
        double y = (loc1.lat - loc0.lat) * Math.PI * R / 180.0;
        int d = (int) Math.round(Math.sqrt(x * x + y * y));
        return d;
    }

    /**
     * 根据中心点和范围获取最大经纬度和最小经纬度
     *
     * @param loc         中心
     * @param distance    范围（米）
     * @param minLoc      左下点
     * @param maxLoc      右上点
     */
    public static void CalculateLocRange(Loc loc, int distance, Loc minLoc, Loc maxLoc) {
        // 判断单位（米）
        final double BUFFER = ((180 / Math.PI) * distance / 1000d) / 6372.797;

        // 获得某点向北的纬度
        double lat_nort = BUFFER + loc.lat;
        // 获取某点向南的纬度
        double lat_sout = loc.lat - BUFFER;

        // Longitude degrees shrink with latitude, so the span is widened by 1/cos(lat): at 60° a
        // 1000 m range gives about 0.0180° instead of 0.0090°, and near the poles it grows without
        // bound.
        double long_BUTTER = BUFFER / Math.cos(loc.lat * Math.PI / 180);

        // 获得某点向东的经度
        double long_east = long_BUTTER + loc.lng;

        // 获取某点向西的经度
        double long_west = loc.lng - long_BUTTER;

        // Results go into the caller's objects, which must be non-null, as a box symmetric around
        // loc; BUFFER is distance in km over a 6372.797 km radius turned into degrees, about
        // 0.00899 for 1000 m.
        maxLoc.lat = lat_nort;
        minLoc.lat = lat_sout;
        maxLoc.lng = long_east;
        minLoc.lng = long_west;
    }

    private static boolean WGS_84toGCJ_02_outOfChina(Loc locArg) {
        // Plain rectangle test; the boundary values themselves count as inside.
        return (locArg.lng < 72.004 || locArg.lng > 137.8347) || (locArg.lat < 0.8293 || locArg.lat > 55.8271);
    }

    private static double WGS_84toGCJ_02_transformLat(double x, double y) {
        // Polynomial in the offsets plus three sine groups, each scaled by 2/3; at the centre
        // (0,0) it gives −100.
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double WGS_84toGCJ_02_transformLon(double x, double y) {
        // Same shape as the latitude series with different coefficients; at the centre (0,0) it
        // gives 300.
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }

    private static Loc GCJ_02toWGS_84_transform(Loc locArg) {
        // Computes the same forward offset as WGS_84toGCJ_02 so that GCJ_02toWGS_84 can evaluate
        // it at a GCJ point.
        double ee = 0.00669342162296594323;
        double a = 6378245.0;
        double mgLat, mgLon;

        if (WGS_84toGCJ_02_outOfChina(locArg)) {
            return new Loc(locArg.lng, locArg.lat);
        }

        double dLat = WGS_84toGCJ_02_transformLat(locArg.lng - 105.0, locArg.lat - 35.0);
        double dLon = WGS_84toGCJ_02_transformLon(locArg.lng - 105.0, locArg.lat - 35.0);
        double radLat = locArg.lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        mgLat = locArg.lat + dLat;
        mgLon = locArg.lng + dLon;

        return new Loc(mgLon, mgLat);
    }
}
