/*
 * Shows the welcome layout, then after a 1500 ms delay picks the next screen and closes itself.
 * onCreate gets the application object and an XmlUtil, then a short-lived thread posts a delayed
 * empty message to gotoHomeHander. The handler records whether the version marker reads "action"
 * into the application under screenVersion, asks XmlUtil for the currently active advertisements,
 * and opens AdvertisementActivity if any exist or MainActivity otherwise. The first-start flag is
 * kept in the "guide_check_first" preferences.
 */
package com.minolor.yhsh.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.minolor.yhsh.MyApplication;
import com.minolor.yhsh.R;
import com.minolor.yhsh.activity.MainActivity;
import com.minolor.yhsh.gg.Advertisement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.List;

public class WelcomeActivity extends Activity {

	public static final String screenVersion = "is_action_version";
	List<Advertisement> advertisements;
	XmlUtil xmlUtil = null;
	MyApplication app = null;

	private Handler gotoHomeHander = new Handler() {
		public void handleMessage(Message message) {
			Intent intent = new Intent();
			// If the user leaves during the delay, no next screen is started.
			if (!isFinishing()) {
				boolean isav = isActionVersion();
				app.setAppValue(screenVersion, isav ? 1 : 0);
				advertisements = xmlUtil.readAdvertisement();
				// readAdvertisement never returns null and keeps only enabled ads inside their
				// time window, so an empty result means MainActivity.
				if (advertisements != null && advertisements.size() > 0)
					intent.setClass(WelcomeActivity.this,
							AdvertisementActivity.class);
				else
					intent.setClass(WelcomeActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}
	};

	/**
	 * A marker file on the sdcard takes precedence over the bundled asset; only its first line
	 * counts, and any read failure leaves the result false.
	 */
	public boolean isActionVersion() {
		boolean isAction = false;
		String mark = null;
		// 查看sdcard目录下是否存在yhsh_version_type.txt文本，有则读取该文本的内容，无则读取项目自带的。
		String sp = app.SYS_SDCARD_PATH + File.separator + "yhsh_version_type.txt";
		BufferedReader bfr = null;
		File f = new File(sp);
		try {
			if (f.exists()) {
				bfr = new BufferedReader(new FileReader(f));
			} else {
				bfr = new BufferedReader(new InputStreamReader(getAssets().open("yhsh_version_type.txt", AssetManager.ACCESS_UNKNOWN)));
			}
			mark = bfr.readLine();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 关闭相应的资源
		if (bfr != null) {
			try {
				bfr.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (mark != null && mark.trim().equalsIgnoreCase("action")) {
			isAction = true;
		}
		return isAction;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		app = MyApplication.getInstance();
		xmlUtil = new XmlUtil(this);
		// The handler was created on the main thread, so the message is handled there; this thread
		// only schedules it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (gotoHomeHander != null)
					gotoHomeHander.sendEmptyMessageDelayed(0, 1500);
			}
		}).start();
	}

	public void saveFirstStartStatus(boolean isFirst, int version) {
		SharedPreferences prefereces = getSharedPreferences("guide_check_first", MODE_PRIVATE);
		SharedPreferences.Editor edit = prefereces.edit();
		edit.putBoolean("start_guide", isFirst);
		edit.putInt("version", version);
		edit.commit();

	}

	/**
	 * Returns the stored flag (true when never saved), then always stores false with version 0, so
	 * only the first call after install returns true.
	 */
	public boolean isFirstStart() {
		boolean isFirstStart = true;
		SharedPreferences prefereces = getSharedPreferences("guide_check_first", MODE_PRIVATE);
		// 第一个参数是键，第二个参数是缺省值
		isFirstStart = prefereces.getBoolean("start_guide", true);
		prefereces.getInt("version", 0);
		saveFirstStartStatus(false, 0);
		return isFirstStart;
	}

}
