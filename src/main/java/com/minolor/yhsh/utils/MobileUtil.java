/*
 * Static helpers that read device state (identity, display, network, location, storage) through
 * the context from MyApplication.getAppContext(); only getLocalMacAddress takes a Context instead.
 * Most wrap their system calls in try/catch and return a default on any exception (empty string,
 * null or false), so callers cannot tell a failure from a negative answer. The storage helpers
 * report bytes as block size times available blocks.
 */
package com.minolor.yhsh.utils;

import android.Manifest;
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

import com.minolor.yhsh.MyApplication;
import com.xn.util.AppUtil;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;

//手机信息访问及常用方法封装
public class MobileUtil {
    //获取设备唯一识别码，前提需要权限android.permission.READ_PHONE_STATE
    public static String getIMEI() {
        String ret = "";
        try {
            TelephonyManager tm = (TelephonyManager) MyApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            ret = tm.getDeviceId();
        }
        catch (Exception e) {
            //权限未打开、设备无信号等等异常
            e.printStackTrace();
        }
        return ret;
    }
    
    //获取屏幕信息
    public static Display getDisplay() {
        // Stays null if the window service lookup throws.
        Display ret = null;
        try {
            WindowManager tm = (WindowManager) MyApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
            ret = tm.getDefaultDisplay();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    //检查手机联网情况
    public static boolean hasNetwork() {
        boolean ret = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) MyApplication.getAppContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network this info is null; the resulting exception is caught and
            // false is returned.
            NetworkInfo ni = cm.getActiveNetworkInfo();
            ret = ni.isConnected();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    //检查手机连接WIFI情况
    public static boolean isWIFI() {
        boolean ret = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) MyApplication.getAppContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // True only when the active network is Wi-Fi; with no network, the caught exception
            // leaves it false.
            ret = (ni.getType() == ConnectivityManager.TYPE_WIFI);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    //检查手机连接网络代理情况
    public static boolean isCMWAP() {
        boolean ret = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) MyApplication.getAppContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // Only mobile networks are checked. The extra info is lower-cased with Locale.US so
            // locale case rules cannot change the match, and a null value ends in the catch with
            // false.
            if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                ret = ni.getExtraInfo().toLowerCase(Locale.US).equals("cmwap");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    //获取手机IP（第一个非回环地址）
    public static String getLocalIpAddress() {
        try {
            // Scans interfaces and their addresses in enumeration order and returns the first
            // non-loopback one, IPv4 or IPv6. With none, or on any exception, it returns an empty
            // string.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();}
                }
            }
        }
        catch (Exception ex) {}
        return "";
    }
    
    //获取手机Mac地址
    public static String getLocalMacAddress(Context context) {
        // Unlike the other helpers this has no try/catch, so exceptions reach the caller.
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }
    
    //获取位置信息，需要定位权限
    public static Location getLocation() {
        Location ret = null;
        try {
            LocationManager lm = (LocationManager) MyApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
            // Fine-location permission takes the GPS provider's last fix; failing that, coarse
            // permission takes the network provider's; with neither, null is returned.
            if (AppUtil.checkPerm(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ret = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            else if (AppUtil.checkPerm(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ret = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }
        catch (Exception e) {
        }
        return ret;
    }
    
    //检查是否有SD卡
    public static boolean hasSDCard() {
        String status = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(status);
    }

    //获取SD卡空闲空间数量
    public static long getSDCardAvailCount() {
        // Stays 0 when external storage is not mounted.
        long ret = 0;
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availBlocks = stat.getAvailableBlocks();
            // Both factors are held as long before multiplying, so 4096-byte blocks times
            // 1,000,000 free blocks gives 4,096,000,000 without int overflow.
            ret = blockSize * availBlocks;
        }
        return ret;
    }

    //获取程序存储空间空闲空间数量
    public static long getSystemAvailCount() {
        // Measures the partition that holds the system root directory; this method has no
        // try/catch either.
        File path = Environment.getRootDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availBlocks = stat.getAvailableBlocks();
        return blockSize * availBlocks;
    }
}
