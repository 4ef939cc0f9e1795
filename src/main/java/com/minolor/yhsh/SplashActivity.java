/*
 * Launch screen that asks the server for version information before moving on. If the server's
 * versioncode is above the installed version, it shows an upgrade dialog whose buttons are handled
 * by UpgradeDialogListener. Otherwise, or if the request fails, it waits 1000 ms and opens the
 * guide or the main screen depending on the "isFirstEnter" preference. It finishes itself after
 * starting the next screen.
 */
package com.minolor.yhsh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.mobstat.StatService;
import com.minolor.yhsh.activity.GuideActivity;
import com.minolor.yhsh.activity.MainActivity;
import com.minolor.yhsh.bean.VersionInfo;
import com.minolor.yhsh.widget.CustemDialog;
import com.xn.util.AppUtil;
import com.minolor.yhsh.utils.AsyncCallback;
import com.minolor.yhsh.utils.PrefUtils;

public class SplashActivity extends Activity {
	/** 欢迎停留1秒 */
	private final int SPLASH_DISPLAY_LENGHT = 1000;

	/**
	 * 是否第一次进入
	 */
	boolean isFirstEnter = true;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		getVersionCode();
	}

	/**
	 * Runs a fixed VersionInfo through checkVersionCode: with versioncode 380 the dialog appears
	 * only when the installed version is below 380.
	 */
	private void TestData() {
		VersionInfo info = new VersionInfo();
		info.descr = "1.修复首页流畅度";
		info.mincode = 400;
		info.title = "有更新啦....";
		info.url = "http://www.baidu.com";
		info.versioncode = 380;
		checkVersionCode(info);
	}

	private void getVersionCode() {
		ApiClient.getVersion(new AsyncCallback() {

			@Override
			public void onSuccess(Object obj) {
				VersionInfo info = (VersionInfo) obj;
				checkVersionCode(info);
			};

			@Override
			public void onFail(int ret, String msg) {
				// When the version request fails, startup continues without a version check.
				enterMainDelay();
			};

		});
	}

	protected void checkVersionCode(VersionInfo info) {
		String descr = info.descr;
		int mincode = info.mincode;
		String title = info.title;
		String url = info.url;
		int versioncode = info.versioncode;
		
		// For example, a server versioncode of 380 against installed 370 shows the dialog and
		// stops here, while installed 380 goes straight on to enterMainDelay.
		if (versioncode > AppUtil.getVersion(this)) {
			CustemDialog dialog = new CustemDialog(this);
			// The listener receives mincode so that it can decide whether skipping the upgrade is
			// allowed.
			dialog.setOnDialogLeftAndRightClickListener(new UpgradeDialogListener(this, url, mincode, dialog));
			dialog.show();
			dialog.setDialogTitle(title);
			dialog.setDialogMsg(descr);
			return;
		}
		enterMainDelay();
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	private void enterMainDelay() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				enter();
			}
		}, SPLASH_DISPLAY_LENGHT);
	}

	final void enter() {
		init();

		if (isFirstEnter) {
			
			// 第一次进入，进入引导页
			GoGuideActivity();
		} else {
			// 非第一次进入，进入主页面
			GoHomeActivity();
		}
	}
	/**
	 * 跳转到引导页
	 */
	protected void GoGuideActivity() {
		Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 判断是否第一次进入
	 */
	protected void init() {
		// Defaults to true, so a fresh install goes to the guide; this class only reads the flag
		// and never writes it.
		isFirstEnter = PrefUtils.getBoolean(SplashActivity.this, "isFirstEnter", true);
	}
	
	/**
	 * 跳转到主页
	 */
	private void GoHomeActivity() {
		Intent intent = new Intent(SplashActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}
}
