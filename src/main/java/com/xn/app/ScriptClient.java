/*
 * Exposes application state and services through plain String, int and void methods, each
 * delegating to the XnApplication singleton or its static context. Booleans become 1 or 0, and
 * whole maps become a single string via StringUtil.mapToXml. Every call depends on
 * XnApplication.onCreate having already set the instance and context.
 */
package com.xn.app;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.xn.util.LangUtil;
import com.xn.util.StringUtil;

import java.util.Map;

public class ScriptClient {

	public void showToast(String msg) {
		Toast.makeText(XnApplication.getAppContext(), msg, Toast.LENGTH_SHORT)
				.show();
	}

	public void log(String tip, String message) {
		Log.d(tip, message);
	}

	/**
	 * 按类名启动Activity,参数非空时以字符串形式放入extra "param".
	 */
	public void startActivity(String act, String param) {
		// Any failure, such as a class name LangUtil cannot resolve, is printed and swallowed, so
		// the caller gets no signal that nothing started.
		try {
			Class<?> cls = LangUtil.getClass(act);
			Context ctx = XnApplication.getAppContext();
			Intent it = new Intent();
			// The flag is needed because the Intent is started from the application context rather
			// than from an Activity.
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.setClass(ctx, cls);
			// Null, empty or whitespace-only params add no extra; a param like " a " is passed
			// untrimmed.
			if (param != null && param.trim().length() > 0) {
				it.putExtra("param", param);
			}
			ctx.startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getUid() {
		return XnApplication.getInstance().mUid;
	}

	public String getUsername() {
		return XnApplication.getInstance().mUsername;
	}

	public String getPackageName() {
		return XnApplication.getInstance().APP_PACKAGE_NAME;
	}

	public int getScreenWidth() {
		return XnApplication.getInstance().mScreenWidth;
	}

	public int getScreenHeight() {
		return XnApplication.getInstance().mScreenHeight;
	}

	public int hasNetwork() {
		// Converts to 1 for connected and 0 otherwise, using the value last cached by checkNetwork
		// rather than a fresh probe.
		return XnApplication.getInstance().hasNetwork() ? 1 : 0;
	}

	public String getNetworkStatus() {
		return XnApplication.getInstance().getNetworkStatus();
	}

	public int hasSdcard() {
		return XnApplication.getInstance().hasSdcard() ? 1 : 0;
	}

	public String getSdcardStatus() {
		return XnApplication.getInstance().getSdcardStatus();
	}

	public String getSdcardPath() {
		return XnApplication.getInstance().SYS_SDCARD_PATH;
	}

	public String getAppFilesPath() {
		return XnApplication.getInstance().APP_FILES_PATH;
	}

	public String getStoragePath() {
		return "";
	}

	public String getCacheValue(String key) {
		// Returns null when the key is absent, since getCacheString maps a missing entry to null.
		return XnApplication.getInstance().getCacheString(key);
	}
	
	public void setCacheValue(String key, String v) {
		XnApplication.getInstance().setCacheValue(key, v);
	}

	public void removeCacheValue(String key) {
		XnApplication.getInstance().removeCacheValue(key);
	}
	
	public void clearCacheValues() {
		XnApplication.getInstance().clearCacheValues();
	}

	public String getAppValue(String key) {
		return XnApplication.getInstance().getAppString(key);
	}

	public void setAppValue(String key, String v) {
		XnApplication.getInstance().setAppValue(key, v);
	}

	public void removeAppValue(String key) {
		XnApplication.getInstance().removeAppValue(key);
	}

	public String getAllAppValues() {
		Map<String, Object> vs = XnApplication.getInstance().getAppStatus();
		return StringUtil.mapToXml(vs);
	}

	public String getPrefValue(String key) {
		// Unlike the cache and app getters, a missing preference comes back as an empty string
		// rather than null.
		return XnApplication.getInstance().getPrefString(key, "");
	}

	public void setPrefValue(String key, String v) {
		XnApplication.getInstance().setPrefString(key, v);
	}

	public void removePrefValue(String key) {
		XnApplication.getInstance().removePrefValue(key);
	}

	public String getAllPrefValues() {
		Map<String, Object> vs = XnApplication.getInstance().getPrefStatus();
		return StringUtil.mapToXml(vs);
	}

}
