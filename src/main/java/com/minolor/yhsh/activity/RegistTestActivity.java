/*
 * Registration screen: the user enters a phone number, a verification code and a password, asks
 * the server to send a code, then submits registration. Tapping the code button sends the request
 * and starts a one-second countdown that keeps the button disabled for 60 ticks. Tapping register
 * checks the three fields, shows a progress dialog and calls reg(). The isGetCode and isRequest
 * flags ignore repeat taps while a request is pending, and both callbacks clear them. On success
 * the returned user becomes the current user, a login broadcast goes out and the screen closes.
 */
package com.minolor.yhsh.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.minolor.yhsh.ApiClient;
import com.minolor.yhsh.MyApplication;
import com.minolor.yhsh.R;
import com.minolor.yhsh.bean.UserInfo;
import com.minolor.yhsh.utils.AsyncCallback;
import com.minolor.yhsh.utils.ToastUtil;
import com.minolor.yhsh.utils.TranslucentUtils;

/**
 * 新注册页面
 *
 */
public class RegistTestActivity extends Activity implements View.OnClickListener {

    private EditText mEtCode, mEtPhone, mEtPwd;
    private TextView mTvRegist, mTvGetCode;
    private ImageView mIvFinish;

    /**
     * Seconds left in the resend countdown. Every countdown runnable shares it, and a finishing
     * countdown resets it to 60 so the next one starts full.
     */
    int count = 60;
    private ProgressDialog dialog;
    /**
     * Set while a register request is pending, so further register taps do nothing until a
     * callback clears it.
     */
    private boolean isRequest = false;
    /**
     * Set while a code request is pending, so further code taps do nothing until a callback clears
     * it.
     */
    private boolean isGetCode = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TranslucentUtils.initSystemBar(this);
        setContentView(R.layout.activity_registtest);
        mIvFinish = (ImageView) findViewById(R.id.iv_finish);
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mEtPwd = (EditText) findViewById(R.id.et_pwd);
        mEtCode = (EditText) findViewById(R.id.et_code);
        mTvGetCode = (TextView) findViewById(R.id.tv_getcode);
        mTvRegist = (TextView) findViewById(R.id.tv_regist);

        mIvFinish.setOnClickListener(this);
        mTvGetCode.setOnClickListener(this);
        mTvRegist.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_finish:
                finish();
                break;

            case R.id.tv_getcode:
                // Only the phone field is checked here, after trimming, so a phone of only spaces
                // is rejected.
                if (!isGetCode) {
                    if (TextUtils.isEmpty(mEtPhone.getText().toString().trim())) {
                        ToastUtil.showShort(this, "手机号码不能为空");
                    } else {
                        // The request goes out first and the countdown starts at once, without
                        // waiting for the server's reply.
                        getCode();
                        final Handler handler = new Handler();
                        // The runnable reposts itself every second. The first run is immediate and
                        // shows 59, and the run that finds count at 0 re-enables the button, so
                        // the label counts 59 down to 00.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (count == 0) {
                                    mTvGetCode.setEnabled(true);
                                    count = 60;
                                    // This branch posts nothing new, so the countdown stops here.
                                    handler.removeCallbacks(this);  //从队列中移除
                                    mTvGetCode.setText("获取验证码");
                                } else {
                                    mTvGetCode.setEnabled(false);
                                    handler.postDelayed(this, 1000);    //隔一秒再发送
                                    // The decrement happens before display, so from 10 the label
                                    // reads 重新发送(09), and single digits get a leading zero.
                                    mTvGetCode.setText("重新发送(" + (--count < 10 ? ("0" + count) : count) + ")");
                                }
                            }
                        });
                    }
                }
                break;
            case R.id.tv_regist:
                // Fields are checked untrimmed in the order phone, code, password, and only the
                // first empty one is reported.
                if (!isRequest) {
                    //手机号不能为空
                    if (TextUtils.isEmpty(mEtPhone.getText().toString())) {
                        ToastUtil.showShort(this, "手机号不能为空！");
                    } else if (TextUtils.isEmpty(mEtCode.getText().toString())) {
                        ToastUtil.showShort(this, "验证码不能为空！");
                    } else if (TextUtils.isEmpty(mEtPwd.getText().toString())) {
                        ToastUtil.showShort(this, "密码不能为空！");
                    }else{
                        // The dialog opens before the request, and the callbacks in reg() dismiss
                        // it.
                        showProgressDialog();
                        reg();
                    }

                }

                break;
        }
    }

    protected void reg() {
        isRequest = true;
        ApiClient.register(mEtPhone.getText().toString(), mEtPwd.getText().toString(), mEtCode.getText().toString(), new AsyncCallback() {
            @Override
            public void onSuccess(Object data) {
                isRequest = false;
                // If data is null or not a UserInfo, only isRequest is cleared, so the dialog
                // stays up and the screen stays open.
                if (data != null && data instanceof UserInfo) {
                    UserInfo user = (UserInfo) data;
                    // The password is kept as it was sent in the request above.
                    user.pwd = mEtPwd.getText().toString();
                    ToastUtil.showShort(RegistTestActivity.this, "恭喜注册成功！");
                    dismissProgressDialog();
                    setCurUser(user);
                    // A plain intent with this action string and no extras.
                    Intent intent = new Intent("android.intent.action.LOGIN_BROADCAST");
                    sendBroadcast(intent);
                    finish();
                }
            }

            @Override
            public void onFail(int errorCode, final String message) {
                isRequest = false;
                dismissProgressDialog();
                ToastUtil.showShort(RegistTestActivity.this, message);
            }
        });
    }

    /**
     * Puts the user in static fields of MyApplication and saves curUser.toString() under
     * k_current_user, so the saved form depends on UserInfo.toString().
     */
    protected void setCurUser(UserInfo curUser) {
        MyApplication.curUid = curUser.id;
        MyApplication.curUser = curUser;
        MyApplication app = (MyApplication) getApplication();
        app.setPrefString("k_current_user", curUser.toString());
    }


    protected void getCode() {
        isGetCode = true;
        // This screen passes "1" as the second argument, while the reset screen passes "3".
        ApiClient.reqcode(mEtPhone.getText().toString().trim(), "1", new AsyncCallback() {
            @Override
            public void onSuccess(Object data) {
                // Success only clears the flag, because the countdown is already running on its
                // own.
                isGetCode = false;
            }

            @Override
            public void onFail(int errorCode, final String message) {
                isGetCode = false;
                ToastUtil.showShort(RegistTestActivity.this, message);
            }
        });

    }


    /**
     * 右滑退出动画
     */
    @Override
    public void finish() {
        super.finish();
        // Called straight after super.finish() so that this exit uses these animations.
        overridePendingTransition(R.anim.from_left_in, R.anim.to_right_out);
    }

    public void showProgressDialog() {
        // The dialog is indeterminate and cancelable. Cancelling it does not stop the request, and
        // isRequest stays set until a callback runs.
        dialog = ProgressDialog.show(this, null, "请稍等.....", true, true);
    }

    public void dismissProgressDialog() {
        // Guards against a dismiss call before any dialog has been shown.
        if (dialog != null) {
            dialog.dismiss();
        }
    }


}
