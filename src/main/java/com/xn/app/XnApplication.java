/*
 * Holds process-wide state: onCreate stores the context and singleton, reads screen size, device
 * id, package name and external storage root, then takes a first network and SD card reading and
 * registers receivers that redo those readings on each matching broadcast. Values live in three
 * stores with different lifetimes: a HashMap that lasts while the process runs, a WeakHashMap
 * whose entries can vanish once their keys are no longer strongly referenced, and the SYS_SETTING
 * SharedPreferences file that persists. initAppPaths builds directory paths from fields onCreate
 * sets, so it has to run after onCreate.
 */
package com.xn.app;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.util.Log;
import android.view.Display;

import com.xn.util.AppUtil;
import com.xn.util.FileUtil;
import com.xn.util.MobileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class XnApplication extends Application {
	public static final String TAG = "xn";

	/**
	 * Assigned in onCreate; getInstance returns null before then, and every ScriptClient method
	 * depends on it.
	 */
	protected static XnApplication instance = null;

	public String SYS_SDCARD_PATH = "";

	/**
	 * 包名
	 */
	public String APP_PACKAGE_NAME = "";
	/**
	 * 应用程序子名称,由包名的最后一层组成
	 */
	public String APP_SUB_NAME = "xn";
	/**
	 * 程序文件路径, files文件夹下文件不会被自动清空
	 */
	public String APP_FILES_PATH = "";
	/**
	 * 应用程序的私有数据目录(getDir("data"))
	 */
	public String APP_DATA_PATH = "";
	/**
	 * 应用程序的缓存目录/data/data/%APP_PACKAGE_NAME%/cache/xx.xx,|
	 * 在该目录中创建的任何文件，在系统查找其他空间使用的时候， 可能被自动清空
	 */
	public String APP_CACHE_PATH = "";
	/**
	 * 程序sd卡数据目录/mnt/sdcard/%APP_SUB_NAME%/data/xx.xx,删除程序时不会被清空
	 */
	public String SD_DATA_PATH = "";
	/**
	 * 程序sd卡缓存目录/mnt/sdcard/%APP_SUB_NAME%/cache/xx.xx,删除程序时不会被清空
	 */
	public String SD_CACHE_PATH = "";
	/**
	 * 程序sd卡临时目录/mnt/sdcard/%APP_SUB_NAME%/tmp/xx.xx,删除程序时不会被清空
	 */
	public String SD_TMP_PATH = "";

	/**
	 * 屏幕宽度
	 */
	public int mScreenWidth = 0;
	/**
	 * 屏幕高度
	 */
	public int mScreenHeight = 0;
	/**
	 * 手机uuid
	 */
	public String uuid = "";
	/**
	 * 手机sid
	 */
	public String sid = "";
	/**
	 * 用户uid,未登录的默认为0
	 */
	public int uid = 0;
	/**
	 * 用户id
	 */
	public String mUid = "";
	public String mUsername = "";
	/**
	 * 登录令牌
	 */
	public String mSessionId = "";

	/**
	 * Backed by a HashMap created in onCreate, so null keys and values are accepted and entries
	 * stay until removed or cleared.
	 */
	private Map<String, Object> mAppStatus = null;// 应用内的全局变量区.
	/**
	 * A WeakHashMap holds its keys weakly, so an entry may be dropped after garbage collection
	 * once nothing else references the key; callers must tolerate cached values disappearing.
	 */
	private Map<String, Object> mCacheStatus = null;// 应用内的缓存区.

	NetworkReceiver mReceiver = null;
	MediaReceiver sReceiver = null;

	/**
	 * Set from getApplicationContext in onCreate; null until then.
	 */
	private static Context context = null;

	/** Name of the shared preferences we'll use. */
	public static final String SYS_SETTING = "XN_SYS_SETTTING";

	@Override
	public void onCreate() {
		context = getApplicationContext();
		mAppStatus = new HashMap<String, Object>();
		mCacheStatus = new WeakHashMap<String, Object>();

		// The instance is published after both maps exist, so code reaching it through getInstance
		// finds both stores already created.
		instance = this;

		Display d = MobileUtil.getDisplay();
		mScreenWidth = d.getWidth();
		mScreenHeight = d.getHeight();
		uuid = AppUtil.getDeviceId();
		// Differs on each process start because it embeds the current time in milliseconds.
		this.sid = "xn_" + System.currentTimeMillis();

		APP_PACKAGE_NAME = getPackageName();
		SYS_SDCARD_PATH = Environment.getExternalStorageDirectory()
				.getAbsolutePath();

		// Runs once before registration so the status is current even if no connectivity broadcast
		// ever arrives.
		checkNetwork();
		mReceiver = new NetworkReceiver();
		IntentFilter mfilter = new IntentFilter();
		mfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, mfilter);

		checkSdcard();
		sReceiver = new MediaReceiver();
		IntentFilter sfilter = new IntentFilter();

		sfilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		sfilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		sfilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media broadcasts carry a file URI as data, and a filter without a matching data scheme
		// would not receive them.
		sfilter.addDataScheme("file");

		registerReceiver(sReceiver, sfilter);
	}

	/**
	 * Builds APP_SUB_NAME and the three SD directories from APP_PACKAGE_NAME and SYS_SDCARD_PATH;
	 * called before onCreate they would be built from empty strings.
	 */
	public void initAppPaths() {
		APP_FILES_PATH = getFilesDir().getAbsolutePath();
		// 应用私有数据目录,卸载时会被清除.
		APP_DATA_PATH = getDir("data", MODE_PRIVATE).getAbsolutePath();
		// 应用缓存目录/data/data/%APP_PACKAGE_NAME%/cache/,数据可能会被清除.
		APP_CACHE_PATH = getCacheDir().getAbsolutePath();

		Log.d(TAG, "package: " + APP_PACKAGE_NAME);
		Log.d(TAG, "sd: " + SYS_SDCARD_PATH);
		Log.d(TAG, "app files: " + APP_FILES_PATH);
		Log.d(TAG, "app data: " + APP_DATA_PATH);
		Log.d(TAG, "app cache: " + APP_CACHE_PATH);

		// For package com.xn.app the split gives [com, xn, app], so APP_SUB_NAME becomes app and
		// SD_DATA_PATH becomes the SD root followed by /app/data. A package with no dot keeps its
		// whole name.
		APP_SUB_NAME = APP_PACKAGE_NAME;
		String[] ss = APP_PACKAGE_NAME.split("\\.");
		if (ss.length > 0) {
			APP_SUB_NAME = ss[ss.length - 1];
		}
		SD_DATA_PATH = SYS_SDCARD_PATH + File.separator + APP_SUB_NAME
				+ File.separator + "data";
		SD_CACHE_PATH = SYS_SDCARD_PATH + File.separator + APP_SUB_NAME
				+ File.separator + "cache";
		SD_TMP_PATH = SYS_SDCARD_PATH + File.separator + APP_SUB_NAME
				+ File.separator + "tmp";

		// Directories are only created when MobileUtil reports a card; the path strings are set
		// either way.
		if (MobileUtil.hasSDCard()) {
			FileUtil.makesureDirExist(SD_DATA_PATH);
			FileUtil.makesureDirExist(SD_CACHE_PATH);
			FileUtil.makesureDirExist(SD_TMP_PATH);
		}

		Log.d(TAG, "sd data: " + SD_DATA_PATH);
		Log.d(TAG, "sd cache: " + SD_CACHE_PATH);
		Log.d(TAG, "sd tmp: " + SD_TMP_PATH);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Unregisters both receivers registered in onCreate.
		unregisterReceiver(mReceiver);
		unregisterReceiver(sReceiver);
		Log.d(TAG, "app terminate...");
	}

	public static Context getAppContext() {
		return context;
	}

	public static XnApplication getInstance() {
		return instance;
	}

	// ------------------------------------------------------------------------------
	// 缓存管理,缓存区;数据不能立即持久化
	public Object getCacheValue(String key) {
		return mCacheStatus.get(key);
	}

	public String getCacheString(String key) {
		Object v = mCacheStatus.get(key);
		// Missing keys and stored null values both return null; other values are converted with
		// toString.
		return v != null ? v.toString() : null;
	}

	public void setCacheValue(String key, Object v) {
		mCacheStatus.put(key, v);
	}

	public void removeCacheValue(String key) {
		mCacheStatus.remove(key);
	}

	public void clearCacheValues() {
		mCacheStatus.clear();
	}

	// ------------------------------------------------------------------------------
	// 应用内的全局变量区,数据会随着应用关闭而失效.
	public Map<String, Object> getAppStatus() {
		return mAppStatus;
	}

	public Object getAppValue(String key) {
		return mAppStatus.get(key);
	}

	public String getAppString(String key) {
		Object v = mAppStatus.get(key);
		return v != null ? v.toString() : null;
	}

	public void setAppValue(String key, Object v) {
		mAppStatus.put(key, v);
	}

	public void removeAppValue(String key) {
		mAppStatus.remove(key);
	}

	public void clearAppValues() {
		mAppStatus.clear();
	}

	// ------------------------------------------------------------------------------
	// 当前程序全局的持久化值,会随着程序的结束而存在.
	public SharedPreferences getPreferences() {
		SharedPreferences settings = getSharedPreferences(SYS_SETTING,
				Activity.MODE_PRIVATE);
		return settings;
	}

	public Map<String, Object> getPrefStatus() {
		SharedPreferences settings = getSharedPreferences(SYS_SETTING,
				Activity.MODE_PRIVATE);
		// SharedPreferences.getAll returns Map<String, ?>, so this unchecked cast lets callers
		// treat each stored String, Integer, Boolean or similar value as Object.
		return (Map<String, Object>) settings.getAll();
	}

	public int getPrefInt(String key, int defv) {
		SharedPreferences settings = getSharedPreferences(SYS_SETTING,
				Activity.MODE_PRIVATE);
		return settings.getInt(key, defv);
	}

	public String getPrefString(String key, String defv) {
		SharedPreferences settings = getSharedPreferences(SYS_SETTING,
				Activity.MODE_PRIVATE);
		return settings.getString(key, defv);
	}

	public boolean setPrefInt(String key, int v) {
		SharedPreferences settings = getSharedPreferences(SYS_SETTING,
				Activity.MODE_PRIVATE);
		// commit writes synchronously and its boolean result is returned, so false means the
		// change was not persisted.
		return settings.edit().putInt(key, v).commit();
	}

	public boolean setPrefString(String key, String v) {
		SharedPreferences settings = getSharedPreferences(SYS_SETTING,
				Activity.MODE_PRIVATE);
		return settings.edit().putString(key, v).commit();
	}

	public boolean removePrefValue(String key) {
		SharedPreferences settings = getSharedPreferences(SYS_SETTING,
				Activity.MODE_PRIVATE);
		return settings.edit().remove(key).commit();
	}

	// ------------------------------------------------------------------------------
	// 网络管理,网络状态,目前包括none,wifi,cmwap,mobile
	private boolean mHasNetwork = true;
	/**
	 * Starts as mobile with mHasNetwork true until checkNetwork first runs in onCreate.
	 */
	private String mNetworkStatus = "mobile";

	public boolean hasNetwork() {
		return mHasNetwork;
	}

	public String getNetworkStatus() {
		return mNetworkStatus;
	}

	/**
	 * Picks the first match in the order none, wifi, cmwap, mobile: no network gives none,
	 * otherwise wifi wins, then cmwap, and any other connection is reported as mobile.
	 */
	public void checkNetwork() {
		this.mHasNetwork = MobileUtil.hasNetwork();
		if (!this.mHasNetwork) {
			this.mNetworkStatus = "none";
		} else {
			boolean net = MobileUtil.isWIFI();
			if (net) {
				this.mNetworkStatus = "wifi";
			} else {
				if (MobileUtil.isCMWAP()) {
					this.mNetworkStatus = "cmwap";
				} else {
					this.mNetworkStatus = "mobile";
				}
			}
		}
	}

	// ------------------------------------------------------------------------------
	// sd卡管理,sd卡状态,目前包括mounted,removed,unmounted,readonly
	private boolean mHasSdcard = true;
	/**
	 * Defaults assume a mounted card until checkSdcard runs in onCreate.
	 */
	private String mSdcardStatus = Environment.MEDIA_MOUNTED;

	public boolean hasSdcard() {
		return mHasSdcard;
	}

	public String getSdcardStatus() {
		return mSdcardStatus;
	}

	/**
	 * mHasSdcard is true only for the mounted state, so a read-only card gives false with status
	 * readonly. For any state outside the four checked, mHasSdcard becomes false but mSdcardStatus
	 * keeps its previous value.
	 */
	public void checkSdcard() {
		this.mHasSdcard = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (this.mHasSdcard) {
			this.mSdcardStatus = Environment.MEDIA_MOUNTED;
		} else {
			boolean sd = Environment.getExternalStorageState().equals(
					Environment.MEDIA_REMOVED);
			if (sd) {
				this.mSdcardStatus = Environment.MEDIA_REMOVED;
			} else {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_UNMOUNTED)) {
					this.mSdcardStatus = Environment.MEDIA_UNMOUNTED;
				} else {
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED_READ_ONLY)) {
						this.mSdcardStatus = "readonly";
					}
				}
			}
		}
	}

	// 网络广播事件接收
	class NetworkReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on each connectivity change and refreshes the cached fields that hasNetwork and
			// getNetworkStatus read.
			checkNetwork();
			Log.d(TAG, "network receiver>>> hasNetwork:" + mHasNetwork
					+ " , net status:" + mNetworkStatus);
		}
	}

	// 设备广播事件接收
	class MediaReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-reads storage state on mount, removal or unmount; the paths from initAppPaths are
			// not rebuilt and directories are not recreated.
			checkSdcard();
			Log.d(TAG, "media receiver>>> hasSdcard:" + mHasSdcard
					+ " , sd status:" + mSdcardStatus);
		}
	}
}
