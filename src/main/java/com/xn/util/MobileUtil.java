/*
 * Queries device identity, display, network, location and storage through Android system services,
 * mostly via XnApplication.getAppContext(). getIMEI, getDisplay, the three network checks,
 * getLocalIpAddress and getLocation catch any exception and return a fallback (false, "" or null).
 * getLocalMacAddress, hasSDCard and the two storage sizes have no catch, so their exceptions reach
 * the caller. getLocation relies on AppUtil.checkPerm to choose a provider.
 */
package com.xn.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.xn.app.XnApplication;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;

/**
 * 电话相关工具类
 */
public class MobileUtil {

    /**
     * 获取手机序列号
     */
    public static String getIMEI() {
        String ret = "";
        try {
            Context context = XnApplication.getAppContext();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // May be null when the telephony service reports no id; unlike AppUtil.getDeviceId
            // there is no ANDROID_ID fallback, and "" comes back only after an exception.
            ret = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取默认Display
     */
    public static Display getDisplay() {
        Display ret = null;
        try {
            Context context = XnApplication.getAppContext();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Null when the window service lookup throws.
            ret = wm.getDefaultDisplay();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 是否联网
     */
    public static boolean hasNetwork() {
        boolean ret = false;
        try {
            Context context = XnApplication.getAppContext();
            ConnectivityManager conMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network this is null, the next call throws and the result stays
            // false.
            NetworkInfo ni = conMgr.getActiveNetworkInfo();
            ret = ni.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 是否wifi
     */
    public static boolean isWIFI() {
        boolean ret = false;
        try {
            Context context = XnApplication.getAppContext();
            ConnectivityManager conMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = conMgr.getActiveNetworkInfo();
            // Only the active network counts; with none, the null dereference leaves false.
            ret = (ni.getType() == ConnectivityManager.TYPE_WIFI);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 是否cmwap（移动WAP接入点）
     */
    public static boolean isCMWAP() {
        boolean ret = false;
        try {
            Context context = XnApplication.getAppContext();
            ConnectivityManager conMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = conMgr.getActiveNetworkInfo();
            if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                // The extra info is lower-cased and compared with "cmwap"; a null extra info
                // throws and leaves false.
                ret = (ni.getExtraInfo().toLowerCase(Locale.US).equals("cmwap"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * 获取本地IP
     */
    public static String getLocalIpAddress() {
        try {
            // Walks interfaces in enumeration order and returns the first non-loopback address,
            // which may be IPv6 and may belong to any interface; "" if none is found or anything
            // throws.
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 获取本地MAC地址
     */
    public static String getLocalMacAddress(Context context) {
        // Uses the given context rather than the application one and catches nothing.
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    /**
     * 取位置
     */
    public static Location getLocation() {
        Location ret = null;
        try {
            Context context = XnApplication.getAppContext();
            LocationManager mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Fine permission selects the GPS provider, otherwise coarse selects the network
            // provider; with neither, null is returned.
            if (AppUtil.checkPerm(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Only the cached last fix is read and no new fix is requested, so the result may
                // be null or old.
                ret = mgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            } else if (AppUtil.checkPerm(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ret = mgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * 是否有SD卡
     */
    public static boolean hasSDCard() {
        String status = Environment.getExternalStorageState();
        // Only the fully mounted state counts; a read-only mount gives false.
        return Environment.MEDIA_MOUNTED.equals(status);
    }

    /**
     * 获取SDCard可用空间
     */
    public static long getSDCardAvailCount() {
        String status = Environment.getExternalStorageState();
        long size = 0;
        // 0 when external storage is not mounted.
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            // Block size and count are held in long before multiplying, so large volumes do not
            // wrap; e.g. 1,000,000 blocks of 4096 bytes gives 4,096,000,000.
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            size = availCount * blockSize;
        }
        return size;
    }

    /**
     * 获取系统可用空间
     */
    public static long getSystemAvailCount() {
        // Measures the partition holding the system root directory, not external storage.
        File rootDir = Environment.getRootDirectory();
        StatFs sf = new StatFs(rootDir.getPath());
        long blockSize = sf.getBlockSize();
        long availCount = sf.getAvailableBlocks();
        long size = availCount * blockSize;
        return size;
    }

}
