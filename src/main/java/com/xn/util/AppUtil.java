/*
 * Static helpers that read app and device facts and change a few system settings, nearly all
 * through the application context from XnApplication.getAppContext(). Every method except
 * formatPrice catches any exception and returns a fixed fallback such as 0, 44, 50, false, "" or
 * null, usually after printing the stack trace. getAppVersion and getVersionCode build on
 * getPackageInfo, whose null result on failure becomes an exception in the caller that its own
 * catch turns into the fallback. Text meant to be sent out (app name, version name, OS release,
 * model) is URL-encoded as UTF-8.
 */
package com.xn.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;

import com.xn.app.XnApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;

/**
 * app相关函数工具类
 */
public class AppUtil {

    /**
     * 反射获取R文件中的资源id
     */
    public static int getIdByReflection(String type, String fieldname) {
        // 0 is returned when the R class or field cannot be found or any step throws.
        int ret = 0;
        try {
            Context context = XnApplication.getAppContext();
            // The nested class name is built from the application package, e.g. type "drawable"
            // gives <package>.R$drawable.
            Class<?> clsR = Class.forName(context.getPackageName() + ".R$" + type);
            Field field = clsR.getField(fieldname);
            // The field is static, so the object passed to get is ignored; the value is read
            // through its string form and parsed back to int.
            ret = Integer.parseInt(field.get(field.getName()).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 反射获取status_bar_height
     */
    public static int getStatusBarHeight() {
        // 44 pixels is returned whenever the framework dimen cannot be read by reflection.
        int ret = 44;
        try {
            Context context = XnApplication.getAppContext();
            Class<?> clsR = Class.forName("com.android.internal.R$dimen");
            Object obj = clsR.newInstance();
            // Reads the resource id of the framework's status_bar_height dimen, which the next
            // line resolves to pixels for the current density.
            int resId = Integer.parseInt(clsR.getField("status_bar_height").get(obj).toString());
            ret = context.getResources().getDimensionPixelSize(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 是否使用自动调整亮度
     */
    public static boolean isAutoBrightness(ContentResolver aContentResolver) {
        // Settings.System.getInt without a default throws when the setting is absent, which leaves
        // the result false.
        boolean ret = false;
        try {
            Context context = XnApplication.getAppContext();
            ret = (Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 停止自动调整屏幕亮度
     */
    public static void stopAutoBrightness() {
        try {
            Context context = XnApplication.getAppContext();
            // Writing system settings throws without permission to modify them; the failure is
            // only printed.
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始自动调整屏幕亮度
     */
    public static void startAutoBrightness() {
        try {
            Context context = XnApplication.getAppContext();
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取屏幕亮度
     */
    public static int getScreenBrightness() {
        // 50 is returned when the brightness setting is missing or unreadable; the stored value
        // uses the 0–255 scale that setScreenBrightness writes.
        int ret = 50;
        try {
            Context context = XnApplication.getAppContext();
            ret = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 设置屏幕亮度
     */
    public static void setScreenBrightness(int aScreenBrightness, Window aWindow) {
        try {
            Context context = XnApplication.getAppContext();
            // If this write throws, the window below is not updated either, since both share one
            // try block.
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, aScreenBrightness);

            if (aWindow != null) {
                WindowManager.LayoutParams lp = aWindow.getAttributes();
                // Window brightness is a 0–1 fraction, so the 0–255 value is scaled: 128 gives
                // about 0.502.
                lp.screenBrightness = aScreenBrightness / 255.0f;
                aWindow.setAttributes(lp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 安装android程序
     */
    public static void installPackage(String aPath) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is needed because the activity is started from the application context
            // rather than an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The authority below is the package name plus ".fileprovider" and must match a
            // FileProvider declared in the manifest, or getUriForFile throws and nothing is
            // started.
            Context context = XnApplication.getAppContext();
            // The installer is handed the file through the app's FileProvider and may read it; a
            // plain file URI is refused.
            intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(aPath)), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取application里面的meta data string
     */
    public static String getAppMetaString(String key) {
        // Null results when the key is absent, when the manifest has no meta-data (metaData is
        // null and the lookup throws), or on any other failure; the exception is swallowed without
        // logging.
        String ret = null;
        try {
            Context context = XnApplication.getAppContext();
            PackageManager mgr = context.getPackageManager();
            ApplicationInfo appinfo = mgr.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appinfo != null) {
                ret = appinfo.metaData.getString(key);
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 判断自身权限
     */
    public static boolean checkPerm(String perm) {
        boolean ret = false;
        try {
            Context context = XnApplication.getAppContext();
            PackageManager mgr = context.getPackageManager();
            // Any failure leaves false, so an error reads the same as a permission not granted.
            ret = mgr.checkPermission(perm, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 取PackageInfo
     */
    public static PackageInfo getPackageInfo(int flags) {
        PackageInfo ret = null;
        try {
            Context context = XnApplication.getAppContext();
            PackageManager mgr = context.getPackageManager();
            // Null on failure; callers that dereference the result must handle that.
            ret = mgr.getPackageInfo(context.getPackageName(), flags);
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * 获取程序名称
     *
     * @return 程序名称
     */
    public static String getAppName() {
        String ret = "";
        try {
            Context context = XnApplication.getAppContext();
            // labelRes is 0 when the label is a literal string rather than a resource, so
            // getString throws and "" is returned; spaces in the name become + after URL encoding.
            ret = URLEncoder.encode(context.getResources().getString(context.getApplicationInfo().labelRes), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取程序版本号
     *
     * @return 版本号
     */
    public static String getAppVersion() {
        String ret = "";
        try {
            PackageInfo pi = getPackageInfo(PackageManager.GET_CONFIGURATIONS);
            // e.g. versionName "1.2 beta" becomes "1.2+beta"; a null versionName or missing
            // package info throws and leaves "".
            ret = URLEncoder.encode(pi.versionName, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取程序版本号
     *
     * @return 版本号
     */
    public static int getVersionCode() {
        int ret = 0;
        try {
            PackageInfo pi = getPackageInfo(PackageManager.GET_CONFIGURATIONS);
            // 0 when package info is unavailable.
            ret = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Android release string, URL-encoded; "" if encoding throws.
     */
    public static String getOsVersion() {
        String ret = "";
        try {
            ret = URLEncoder.encode(android.os.Build.VERSION.RELEASE, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Device model, URL-encoded, so a model with spaces comes back with + in their place.
     */
    public static String getDeviceName() {
        String ret = "";
        try {
            ret = URLEncoder.encode(Build.MODEL, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * android device id
     */
    public static String getDeviceId() {
        String ret = "";
        try {
            ret = ((TelephonyManager) XnApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE))
                    .getDeviceId();
            // A null or empty telephony id falls back to ANDROID_ID; if getDeviceId throws
            // instead, no fallback runs and "" is returned.
            if (ret == null || ret.length() < 1) {
                ret = Settings.Secure.getString(XnApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * installed versionCode of the given context's package
     */
    public static int getVersion(Context context) {
        try {
            // Same value as getVersionCode, but for the package of the given context, read with
            // flags 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * a price in fen as yuan with two decimals: 4300 gives "43.00"
     */
    public static String formatPrice(int fen) {
        // Locale.US keeps the dot as separator whatever the device locale; e.g. 5 gives "0.05" and
        // -150 gives "-1.50".
        return String.format(java.util.Locale.US, "%.2f", fen / 100.0);
    }

}
