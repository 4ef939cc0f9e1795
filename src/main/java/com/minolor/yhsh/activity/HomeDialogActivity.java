/*
 * Shows the currently chosen delivery address, from MyApplication.curAddress, as a dialog that
 * only its buttons can close. Confirm keeps that address; replace opens LocationActivity to pick
 * another one.
 */
package com.minolor.yhsh.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.minolor.yhsh.MyApplication;
import com.minolor.yhsh.R;
import com.minolor.yhsh.bean.AddrList;

public class HomeDialogActivity extends Activity implements View.OnClickListener {

	private TextView mAddress;
	private Button mConfirm;
	private Button mReplace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog);
		// Touches outside the dialog do not close it.
		setFinishOnTouchOutside(false);
		initView();
		initData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key must not close this dialog
		return keyCode == KeyEvent.KEYCODE_BACK ? false : super.onKeyDown(
				keyCode, event);

	}

	private void initData() {
		// With no current address there is nothing to show, so the activity closes at once.
		if(MyApplication.curAddress != null){
			AddrList.AddrInfo address=MyApplication.curAddress;
			// The parts are joined with no separator, in the order city, district, addrmap,
			// addrdes.
			mAddress.setText(address.city+address.district+address.addrmap+address.addrdes);
		}else{
			finish();
		}
		
	}

	private void initView() {
		mAddress = (TextView) findViewById(R.id.tv_address);
		mConfirm = (Button) findViewById(R.id.btn_confirm);
		mReplace = (Button) findViewById(R.id.btn_replace);

		mConfirm.setOnClickListener(this);
		mReplace.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			finish();
			break;
		case R.id.btn_replace:

			Intent intent = new Intent(getApplicationContext(),
					LocationActivity.class);
			startActivity(intent);
			// Finishing after the start means that leaving LocationActivity does not return to
			// this dialog.
			finish();
			break;
		default:
			break;
		}
	}

}
