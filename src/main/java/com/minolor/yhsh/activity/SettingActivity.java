/*
 * Settings screen with three actions: change password, clear the image cache, and log out.
 * Logged-out users get an invisible exit row that has no click listener, and a change-password tap
 * sends them to login instead. Clearing the cache asks for confirmation first.
 */
package com.minolor.yhsh.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.minolor.yhsh.MyApplication;
import com.minolor.yhsh.R;
import com.minolor.yhsh.base.BaseActivity;
import com.minolor.yhsh.widget.CustemDialog;
import com.minolor.yhsh.widget.CustemDialog.OnDialogLeftAndRightClickListener;

import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

public class SettingActivity extends BaseActivity implements OnClickListener {
	
	private RelativeLayout btn_exit;
	private RelativeLayout updatePwd;
	private RelativeLayout clearCache;
	public static final int REQUEST_CODE=0;
	private RelativeLayout mScanner;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_setting);
		btn_exit = (RelativeLayout) findViewById(R.id.btn_exit);
		updatePwd = (RelativeLayout) findViewById(R.id.updatepwd);
		clearCache = (RelativeLayout) findViewById(R.id.clearcache);
		
		updatePwd.setOnClickListener(this);
		clearCache.setOnClickListener(this);
		setNavTitle("设置");
		
	}

	@Override
	protected void initData() {
		// Only when a user is logged in is the exit row clickable.
		if (myApplication.isLogined()) {
			btn_exit.setVisibility(View.VISIBLE);
			btn_exit.setOnClickListener(this);
		} else {
			btn_exit.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.updatepwd:// 修改密码
			if (myApplication.isLogined()) {
				startActivity(new Intent(context, ForgetPwdActivity.class));
			} else {
				startActivityToLogin(context);
			}
			break;
		case R.id.clearcache:// 消除缓存
			final CustemDialog custemDialog = new CustemDialog(SettingActivity.this);
			custemDialog.setOnDialogLeftAndRightClickListener(new OnDialogLeftAndRightClickListener() {
				
				@Override
				public void onRightClick(View view) {
					// The right button of the dialog confirms and empties both the in-memory and
					// the on-disk image caches.
					x.image().clearMemCache();
					x.image().clearCacheFiles();
					custemDialog.dismiss();
					showTextToast("缓存清理完毕");
				}
				
				@Override
				public void onLeftClick(View view) {
					custemDialog.dismiss();
				}
			});
			custemDialog.show();
			// The message is set and the title hidden after the dialog is shown.
			custemDialog.setDialogMsg("是否清除缓存?");
			custemDialog.HideDialogTitle();
			break;
		case R.id.btn_exit:
			// Logging out also removes all stored cookies and every store's selected goods before
			// the screen closes.
			myApplication.userLogout();
			DbCookieStore.INSTANCE.removeAll();
			MyApplication.selecteGoods.clear();
			finish();
			break;
		default:
			break;
		}

	}

}
