/*
 * Signs a user in with a phone number and password, and closes itself once login succeeds or a
 * login broadcast arrives. Both text fields feed afterTextChanged, which enables the login button
 * only while both fields hold non-blank text. A click on the button checks the fields again, shows
 * a progress dialog and hands the credentials to MyApplication.userLogin. The isRequest flag is
 * set before that call and cleared in both callbacks. The receiver is registered in onStart and
 * unregistered in onDestroy.
 */
package com.minolor.yhsh.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.minolor.yhsh.MyApplication;
import com.minolor.yhsh.R;
import com.minolor.yhsh.base.BaseActivity;
import com.minolor.yhsh.utils.AsyncCallback;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
		TextWatcher {
	private EditText number;
	private EditText password;
	private Button btn_login;
	private TextView findpsd;
	/**
	 * True from the moment a login request is sent until its success or failure callback runs;
	 * while it is set, onClick ignores the login button.
	 */
	private boolean isRequest = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_login);
		btn_login = (Button) findViewById(R.id.btn_login);
		number = (EditText) findViewById(R.id.et_num);
		password = (EditText) findViewById(R.id.et_pas);
		findpsd = (TextView) findViewById(R.id.find_pwd);

		findpsd.setOnClickListener(this);
		number.addTextChangedListener(this);
		password.addTextChangedListener(this);

		btn_login.setOnClickListener(this);

		setNavTitle("登录");
		setRightTitle("注册");
	}

	@Override
	protected void onStart() {
		super.onStart();

		registReceiver();

	}

	private void registReceiver() {
		/* 注册广播 */
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.LOGIN_BROADCAST");
		this.registerReceiver(mLoginBroadcastReceiver, intentFilter);
	}

	@Override
	protected void onRightBtnClicked(View view) {
		Intent intent = new Intent(context,
				RegistActivity.class);
		startActivity(intent);
	}

	/**
	 * Both callbacks clear isRequest and dismiss the dialog that onClick showed. Success also
	 * hides the keyboard and finishes; failure keeps the screen open and shows the server's
	 * message.
	 */
	private void loginApp(String username, String password) {

		isRequest = true;
		MyApplication.userLogin(username, password, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				isRequest = false;
				showTextToast("登录成功");

				closeSoftInputMethod();

				dismissProgressDialog();
				finish();
			}

			@Override
			public void onFail(int ret, String msg) {
				isRequest = false;
				dismissProgressDialog();
				showTextToast(msg);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mLoginBroadcastReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			if (!isRequest) {
				// These checks use the untrimmed text, so a field holding only spaces passes here.
				// afterTextChanged trims, so such input leaves the button disabled.
				if (TextUtils.isEmpty(number.getText().toString())) {
					showTextToast("手机号不能为空！");
				} else if (TextUtils.isEmpty(password.getText().toString())) {
					showTextToast("密码不能为空！");
				} else {
					showProgressDialog();
					loginApp(number.getText().toString(), password.getText()
							.toString());
				}
			}

			break;
		case R.id.find_pwd:
			startActivity(new Intent(context,
					ResetPwdActivity.class));
			break;

		default:
			break;
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after either field changes and reads both fields each time: with number "138" and
		// password "  ", the password trims to empty and the button is disabled.
		if (!number.getText().toString().trim().isEmpty()
				&& !password.getText().toString().trim().isEmpty()) {
			btn_login.setEnabled(true);
		} else {
			btn_login.setEnabled(false);
		}
	}

	private BroadcastReceiver mLoginBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any receipt of this action closes the screen, whether or not this screen sent the
			// login.
			if ("android.intent.action.LOGIN_BROADCAST".equals(action)) {
				finish();
			}
		}

	};

}
