/*
 * Registers a new account from a phone number, an SMS code and a password. The text watcher keeps
 * the register button enabled only while all three fields hold non-blank text. The code button
 * requests an SMS and runs a 60-second countdown on a Handler, and the register button calls
 * ApiClient.register. On success, the returned user, with the typed password attached, becomes the
 * current user in MyApplication and in preferences; a login broadcast goes out and the screen
 * closes. Two flags keep a second code or registration request from starting while one is still
 * pending.
 */
package com.minolor.yhsh.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.minolor.yhsh.ApiClient;
import com.minolor.yhsh.MyApplication;
import com.minolor.yhsh.R;
import com.minolor.yhsh.base.BaseActivity;
import com.minolor.yhsh.bean.UserInfo;
import com.minolor.yhsh.utils.AsyncCallback;

public class RegistActivity extends BaseActivity implements TextWatcher {

    private Button btRegist, btCode;
    private EditText etNum, etCode, etPas;
    /**
     * Seconds left in the resend countdown; reset to 60 when it reaches 0.
     */
    int count = 60;
    private boolean isRequest = false; //防重hack
    private boolean isGetCode = false; //获取短信验证码

    @Override
    protected void initView() {
        setContentView(R.layout.activity_regist);
        setNavTitle("注册");

        btRegist = (Button) findViewById(R.id.btn_reg);
        btCode = (Button) findViewById(R.id.btn_code);
        etNum = (EditText) findViewById(R.id.et_num);
        etCode = (EditText) findViewById(R.id.et_code);
        etPas = (EditText) findViewById(R.id.et_pas);

        etNum.addTextChangedListener(this);
        etCode.addTextChangedListener(this);
        etPas.addTextChangedListener(this);

    }

    @Override
    protected void initData() {
        btCode.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (!isGetCode) {
                    if(TextUtils.isEmpty(etNum.getText().toString())){
                        showTextToast("手机号不能为空！");
                        return;
                    }
                    getCode();
                    // Each tick disables the button, schedules the next tick one second later and
                    // shows the decremented count padded to two digits, so the label runs from 59
                    // down to 00. The tick after count reaches 0 re-enables the button, restores
                    // the label and resets count to 60.
                    final Handler handler = new Handler();
                    handler.post(new Runnable() {
                        public void run() {
                            if (count == 0) {
                                btCode.setEnabled(true);
                                count = 60;
                                handler.removeCallbacks(this);
                                btCode.setText("获取验证码");
                            }
                            else {
                                btCode.setEnabled(false);
                                handler.postDelayed(this, 1000);
                                btCode.setText("重新发送(" + ((--count < 10) ? ("0" + count) : count) + ")");
                            }
                        }
                    });
                }
            }
        });

        btRegist.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                //是否不需要请求
                if(isRequest){
                    return;
                }
                
                if(TextUtils.isEmpty(etNum.getText().toString())){
                    showTextToast("手机号不能为空！");
                }else if(TextUtils.isEmpty(etCode.getText().toString())){
                    showTextToast("验证码不能为空！");
                }else if(TextUtils.isEmpty(etPas.getText().toString())){
                    showTextToast("密码不能为空！");
                }else{
                    showProgressDialog();
                    reg();
                }
            }
        });

    }
    
    //测试注册
    public void testReg(){
        UserInfo user = new UserInfo();
        user.mdn = "110";
        user.id = 1;
        showTextToast("恭喜注册成功！");
        closeSoftInputMethod();
        dismissProgressDialog();
        setCurUser(user);
        //发送广播 login
        Intent intent = new Intent("android.intent.action.LOGIN_BROADCAST");
        sendBroadcast(intent);
        finish();
    }

    /**
     * Only a UserInfo result completes registration; any other success value just clears
     * isRequest.
     */
    protected void reg() {
        isRequest = true;
        ApiClient.register(etNum.getText().toString(), etPas.getText().toString(), etCode.getText().toString(), new AsyncCallback() {

            @Override
            public void onSuccess(Object obj) {
                isRequest = false;
                if (obj != null && obj instanceof UserInfo) {
                    UserInfo userInfo = (UserInfo) obj;
                    // The typed password is attached to the user before setCurUser stores it.
                    userInfo.pwd = etPas.getText().toString();
                    //保存用户密码
                    showTextToast("恭喜注册成功！");
                    closeSoftInputMethod();
                    dismissProgressDialog();
                    setCurUser(userInfo);
                    //发送广播 login
                    Intent intent = new Intent("android.intent.action.LOGIN_BROADCAST");
                    sendBroadcast(intent);
                    finish();
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                isRequest = false;
                dismissProgressDialog();
                showTextToast(msg);
            }
        });
    }

    //设置当前登陆用户
    protected void setCurUser(UserInfo user) {
        // Publishes the user through MyApplication's static fields for use inside the process, and
        // persists user.toString() under k_current_user.
        MyApplication.curUid = user.id;
        MyApplication.curUser = user;

        MyApplication app = (MyApplication) getApplication();
        app.setPrefString("k_current_user", user.toString());
    }

    /**
     * isGetCode blocks another code request until this one answers, whether it succeeds or fails.
     */
    protected void getCode() {
        isGetCode = true;
        ApiClient.reqcode(etNum.getText().toString(), "1", new AsyncCallback() {

            @Override
            public void onSuccess(Object obj) {
                isGetCode = false;
            }

            public void onFail(int ret, String msg) {
                isGetCode = false;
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
    public void afterTextChanged(Editable s) {
        // Runs after edits in any of the three watched fields; registration is enabled only when
        // each field has non-blank text after trimming.
        if (etNum.getText().toString().trim().isEmpty() || etCode.getText().toString().trim().isEmpty() || etPas.getText().toString().trim().isEmpty()) {
            btRegist.setEnabled(false);
        }
        else {
            btRegist.setEnabled(true);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

}
