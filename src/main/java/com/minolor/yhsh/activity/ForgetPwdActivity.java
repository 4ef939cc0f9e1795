/*
 * Runs two password flows on one screen, switched by two tabs: resetting a password with phone
 * number, SMS code and new password, or changing it with old and new password. currnetType records
 * which tab is showing and gates the code and confirm buttons, while isGetCode and isRequest block
 * repeat taps while an ApiClient call is in flight. A successful reset or change closes the screen
 * and passes the new password to myApplication.upDatePwd.
 */
package com.minolor.yhsh.activity;

import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minolor.yhsh.ApiClient;
import com.minolor.yhsh.R;
import com.minolor.yhsh.base.BaseActivity;
import com.minolor.yhsh.utils.AsyncCallback;
import com.minolor.yhsh.utils.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 忘记和修改密码
 *
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener{

	private TextView mTvSetPwd,mTvUpdatePwd,mTvConfirm,mTvSave,mTvGetCode;
	private LinearLayout mLLSetPwd,mLLUpdatePwd;
	private EditText mEtSetPhone,mEtSetCode,mEtSetPwd,mEtUpdateOldPwd,
			mEtUpdatePwd,mEtUpdateConfirmPwd;
	
	public final int SET_PWD = 0;
	public final int UPDAPTE_PWD = 1;
	public int currnetType = SET_PWD;    //判断当前为设置密码还是修改密码
	
	/**
	 * Seconds left on the resend countdown; the runnable in onClick counts it down from 60 and
	 * puts it back to 60 when it reaches 0.
	 */
	int count = 60;
	/**
	 * True while a reset or update request runs; reset() and UpdatePwd() set it, and both
	 * callbacks of each clear it, so a failed request can be retried.
	 */
	private boolean isRequest = false;
	/**
	 * True only while the code request is in flight, not for the whole countdown.
	 */
	private boolean isGetCode = false;
	/**
	 * Accepts 11-digit numbers that start with 1, an allowed second and third digit, then eight
	 * more digits; for example 13912345678 matches as 1, 39 and 12345678. It is compiled again on
	 * every check.
	 */
	String regular = "^1(3[0-9]|4[57]|5[0-35-9]|8[0-9]|70)\\d{8}$";
	
	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.activity_forgetpwd);
		setNavTitle("设置密码");
		

		mTvSetPwd = (TextView) findViewById(R.id.tv_setpwd);
		mTvUpdatePwd = (TextView) findViewById(R.id.tv_updatepwd);
		mLLSetPwd = (LinearLayout) findViewById(R.id.ll_setPwd);
		mLLUpdatePwd = (LinearLayout) findViewById(R.id.ll_updatePwd);
		
		mTvConfirm = (TextView) findViewById(R.id.tv_confirm);
		mTvSave = (TextView) findViewById(R.id.tv_save);
		mTvGetCode = (TextView) findViewById(R.id.tv_getcode);
		mEtSetPhone = (EditText) findViewById(R.id.et_set_phone);
		mEtSetCode = (EditText) findViewById(R.id.et_set_code);
		mEtSetPwd = (EditText) findViewById(R.id.et_set_pwd);
		mEtUpdateOldPwd = (EditText) findViewById(R.id.et_update_oldPwd);
		mEtUpdatePwd = (EditText) findViewById(R.id.et_update_pwd);
		mEtUpdateConfirmPwd = (EditText) findViewById(R.id.et_update_confirmPwd);
		
		mTvSetPwd.setOnClickListener(this);
		mTvUpdatePwd.setOnClickListener(this);
		mTvConfirm.setOnClickListener(this);
		mTvSave.setOnClickListener(this);
		mTvGetCode.setOnClickListener(this);
		
	}
	
	@Override
	protected void initData() {
		super.initData();

	}

	/**
	 * 获取验证码
	 */
	protected void getcode() {
		// Set before the call so that a second tap is ignored until one of the callbacks clears
		// it.
		isGetCode = true;
		ApiClient.reqcode(mEtSetPhone.getText().toString(), "3", new AsyncCallback() {
			
			@Override
			public void onSuccess(Object obj) {
				isGetCode = false;
			}
			
			@Override
			public void onFail(int ret, String msg) {
				isGetCode = false;
				ToastUtil.showShort(context, msg);
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Each tab case swaps the selected and unselected drawables and text colours and shows
			// only its own panel; the hidden panel is INVISIBLE, so it still takes up layout
			// space.
			case R.id.tv_setpwd:
				mTvSetPwd.setBackgroundResource(R.drawable.shape_forgetpwd_select_left);
				mTvSetPwd.setTextColor(getResources().getColor(R.color.white));
				mTvUpdatePwd.setBackgroundResource(R.drawable.shape_forgetpwd_right);
				mTvUpdatePwd.setTextColor(getResources().getColor(R.color.black));
				mLLSetPwd.setVisibility(View.VISIBLE);
				mLLUpdatePwd.setVisibility(View.INVISIBLE);
				currnetType = SET_PWD;
				break;
			case R.id.tv_updatepwd:
				mTvSetPwd.setBackgroundResource(R.drawable.shape_forgetpwd_left);
				mTvSetPwd.setTextColor(getResources().getColor(R.color.black));
				mTvUpdatePwd.setBackgroundResource(R.drawable.shape_forgetpwd_select_right);
				mTvUpdatePwd.setTextColor(getResources().getColor(R.color.white));

				mLLSetPwd.setVisibility(View.INVISIBLE);
				mLLUpdatePwd.setVisibility(View.VISIBLE);
				currnetType = UPDAPTE_PWD;
				break;
			
			case R.id.tv_getcode:
				// 设置密码时的获取验证码
				if(currnetType == SET_PWD && !isGetCode){
					if("".equals(mEtSetPhone.getText().toString())){
						ToastUtil.showShort(this, "手机号不能为空！");
						return;
					}
					Pattern pattern = Pattern.compile(regular); 
					Matcher matcher = pattern.matcher(mEtSetPhone.getText().toString());
                	
					if(!matcher.matches()){
						ToastUtil.showShort(this, "手机号格式不正确！");
						return;
					}
					
					// The request goes out before the countdown starts, so the countdown runs even
					// if the request later fails.
					getcode();
					// The Handler is made on the UI thread here, so the runnable also runs there
					// and may touch the views.
					final Handler handler = new Handler();
					handler.post(new Runnable() {
	                    @Override
	                    public void run() {
	                    	// At 0 the button is enabled again, the counter reset and the label
	                    	// restored; nothing is reposted on this path, so the loop stops.
	                    	if(count == 0){
	                    		mTvGetCode.setEnabled(true);
	                    		count = 60;
	                    		handler.removeCallbacks(this);
	                    		mTvGetCode.setText("获取验证码");
	                    	}else{
	                    		// Disabling the view blocks clicks for the whole countdown, which
	                    		// isGetCode alone does not do once the request has returned.
	                    		mTvGetCode.setEnabled(false);
	                    		handler.postDelayed(this, 1000);

		                		// The pre-decrement makes the first label 59, so it runs from 59
		                		// down to 00 over about 60 seconds; values under 10 get a leading
		                		// zero, for example 9 shows as 09.
		                		mTvGetCode.setText("重新发送("+ (--count<10?"0"+count:count) +")");
	                    	}
	                    }
	                });
				}
				break;
			
			case R.id.tv_confirm:
				// 设置密码
				if(currnetType == SET_PWD && !isRequest){
					// Same phone checks as for the code button, then the code and the new password
					// must be non-empty; the code's value is only checked by the server.
					if("".equals(mEtSetPhone.getText().toString())){
						ToastUtil.showShort(context, "手机号不能为空！");
						return;
					}
					
					Pattern confirmPattern = Pattern.compile(regular); 
					Matcher confirmMatcher = confirmPattern.matcher(mEtSetPhone.getText().toString());
                	
					if(!confirmMatcher.matches()){
						ToastUtil.showShort(context, "手机号格式不正确！");
						return;
					}
					
					if("".equals(mEtSetCode.getText().toString())){
						ToastUtil.showShort(context, "验证码不能为空！");
						return;
					}

					if("".equals(mEtSetPwd.getText().toString())){
						ToastUtil.showShort(context, "密码不能为空！");
						return;
					}
					// The dialog is shown here because reset(), unlike UpdatePwd(), does not show
					// one itself.
					showProgressDialog();
					reset();
				}
				break;
			
			case R.id.tv_save:

				// Repeated taps on save are blocked while UpdatePwd()'s request runs.
				if(!isRequest){

					// This branch does not look at currnetType. The old, new and confirm fields
					// must each be non-empty, and the last two checks share one message.
					if("".equals(mEtUpdateOldPwd.getText().toString())){
						ToastUtil.show(context, "旧密码不能为空！", Toast.LENGTH_SHORT);
						return;
					}

					if("".equals(mEtUpdatePwd.getText().toString())){
						ToastUtil.show(context, "新密码不能为空！", Toast.LENGTH_SHORT);
						return;
					}

					if("".equals(mEtUpdateConfirmPwd.getText().toString())){
						ToastUtil.show(context, "新密码不能为空！", Toast.LENGTH_SHORT);
						return;
					}

					// Only the new password's length is checked; the value sent to the server and
					// kept for the next login is not trimmed, while the comparison just below trims
					// both fields.
					if(mEtUpdatePwd.getText().toString().length()<3){
						ToastUtil.show(context, "新密码太短！", Toast.LENGTH_SHORT);
						return;
					}
					if (mEtUpdatePwd.getText().toString().trim().equals(mEtUpdateConfirmPwd.getText().toString().trim())) {
						UpdatePwd();
					}else{
						showTextToast("两次输入密码不一致");
					}
				}
				
				break;
			default:
				break;
		}
	}

	// 修改密码
	private void UpdatePwd() {
		// The flag and the progress dialog are both cleared in either callback before anything
		// else runs.
		isRequest = true;
		showProgressDialog();
		ApiClient.updatepwd(mEtUpdateOldPwd.getText().toString(), mEtUpdatePwd.getText().toString(), new AsyncCallback() {
			
			@Override
			public void onSuccess(Object obj) {
				dismissProgressDialog();
				isRequest = false;
				ToastUtil.showShort(context, "密码修改成功");
				// finish() only schedules the close, so the next line can still read the typed
				// password from the field.
				finish();
				myApplication.upDatePwd(mEtUpdatePwd.getText().toString());
			}
			
			@Override
			public void onFail(int ret, String msg) {
				dismissProgressDialog();
				isRequest = false;
				ToastUtil.showShort(context, msg);
			}
		});
	}

	// 重置密码
	protected void reset() {
		// Sends phone, new password and code in that order; the caller has already validated them
		// and shown the progress dialog.
		isRequest = true;
		ApiClient.resetpwd(mEtSetPhone.getText().toString(), mEtSetPwd.getText().toString(), mEtSetCode.getText().toString(), new AsyncCallback() {
			
			@Override
			public void onSuccess(Object obj) {
				isRequest = false;
				ToastUtil.showShort(context, "重置密码成功");
				
				dismissProgressDialog();
				finish();
				// Stores the untrimmed password from the reset form, read at the time of success.
				myApplication.upDatePwd(mEtSetPwd.getText().toString());
			}
			
			@Override
			public void onFail(int ret, String msg) {
				isRequest = false;
				dismissProgressDialog();
				ToastUtil.showShort(context, msg);
			}
		});
	}
}
