/*
 * Presents two login modes as swipeable pages under a ViewPagerIndicator tab strip and routes the
 * shared login button to whichever page is showing. initData builds a fragment list and a matching
 * title list, backs the pager with a FragmentPagerAdapter over the fragments, and gives the titles
 * and the pager to the indicator. Clicking the login text calls login() on the fragment behind the
 * current page. The screen closes on its close icon or on a login broadcast, always with a
 * slide-down animation. It also offers public methods to show and dismiss a blocking progress
 * dialog.
 */
package com.minolor.yhsh.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minolor.yhsh.R;
import com.minolor.yhsh.fragment.NoPwdLoginFragment;
import com.minolor.yhsh.fragment.PwdLoginFragment;
import com.minolor.yhsh.utils.TranslucentUtils;
import com.minolor.yhsh.widget.ViewPagerIndicator;

import java.util.ArrayList;

/**
 * 登录
 */
@SuppressLint("NewApi")
public class LoginTestActivity extends FragmentActivity implements View.OnClickListener {
	private ImageView mFinish;
	private ViewPager viewPager;
	private ViewPagerIndicator indicator;
	private ArrayList<String> mDatas;
	private FragmentPagerAdapter mAdapter;
	/**
	 * Page order: index 0 is the password fragment and index 1 the no-password one. mDatas must
	 * keep the same order so that each title sits over its own page.
	 */
	private ArrayList<Fragment> mList;
	private PwdLoginFragment pwdLoginFragment;
	private NoPwdLoginFragment noPwdLoginFragment;
	private TextView mRegist;
	private TextView mLogin;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TranslucentUtils.initSystemBar(this);
		setContentView(R.layout.activity_logintest);
		mFinish = (ImageView) findViewById(R.id.iv_finish);
		viewPager = (ViewPager) findViewById(R.id.vp);
		indicator = (ViewPagerIndicator) findViewById(R.id.indicator);
		mRegist = (TextView) findViewById(R.id.tv_regist);
		mLogin = (TextView) findViewById(R.id.tv_login);
		mFinish.setOnClickListener(this);
		mRegist.setOnClickListener(this);
		mLogin.setOnClickListener(this);
		initData();
	}

	private void initData() {
		mList = new ArrayList<Fragment>();
		noPwdLoginFragment = new NoPwdLoginFragment();
		pwdLoginFragment = new PwdLoginFragment();
		mList.add(pwdLoginFragment);
		mList.add(noPwdLoginFragment);

		mDatas = new ArrayList<String>();
		mDatas.add("账号登录");
		mDatas.add("动态密码登录");

		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				return mList.get(position);
			}

			@Override
			public int getCount() {
				return mList.size();
			}
		};
		viewPager.setAdapter(mAdapter);
		indicator.setDatas(mDatas);
		indicator.setViewPager(viewPager);
	}

	@Override
	protected void onStart() {
		super.onStart();
		registReceiver();
	}

	private BroadcastReceiver mLoginBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("android.intent.action.LOGIN_BROADCAST".equals(action)) {
				finish();
			}
		}

	};

	private void registReceiver() {

		/* 注册广播 */
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.LOGIN_BROADCAST");
		this.registerReceiver(mLoginBroadcastReceiver, intentFilter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_finish:
			finish();
			break;
		case R.id.tv_regist:
			startActivity(new Intent(LoginTestActivity.this, RegistTestActivity.class));
			// The new screen slides in from the right while this one leaves to the left.
			overridePendingTransition(R.anim.from_right_in, R.anim.to_left_out);
			break;
		case R.id.tv_login:
			int i = viewPager.getCurrentItem();
			// Only page 0 goes to the password fragment; every other index, including any page
			// added later, is routed to the no-password fragment.
			switch (i) {
			case 0:
				pwdLoginFragment.login();
				break;
			default:
				noPwdLoginFragment.login();
				break;
			}
			break;
		}
	}

	@Override
	public void finish() {
		// Overriding finish applies the bottom exit animation to every way of closing, including
		// the close icon and the login broadcast.
		super.finish();
		overridePendingTransition(R.anim.from_bottom_in, R.anim.to_bottom_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mLoginBroadcastReceiver);
	}

	public void showProgressDialog() {
		// The dialog is indeterminate and not cancelable, so the user cannot back out of it; it
		// stays until dismissProgressDialog is called.
		dialog = ProgressDialog.show(LoginTestActivity.this, null, "请稍等.....", true, false);
	}

	public void dismissProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
