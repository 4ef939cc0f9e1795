/*
 * Password-reset screen with phone, verification code and new password fields. One button requests
 * a code and starts a 60-second resend countdown, and another submits all three fields. Both
 * buttons first check the phone against the regular expression, and reset also requires a
 * non-empty code and password. The isGetCode and isRequest flags ignore repeat taps while a
 * request is pending, and both callbacks clear them. The activity also watches all three fields
 * and enables the reset button only while none of them is blank after trimming.
 */
package com.minolor.yhsh.activity;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.minolor.yhsh.ApiClient;
import com.minolor.yhsh.R;
import com.minolor.yhsh.base.BaseActivity;
import com.minolor.yhsh.utils.AsyncCallback;
import com.minolor.yhsh.utils.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 找回密码页面
 */
public class ResetPwdActivity extends BaseActivity implements TextWatcher {

    private Button btn_code,btn_reset;
    private EditText et_num, et_code, et_pas;

    /**
     * Set while a reset request is pending, so reset taps do nothing until a callback clears it.
     */
    private boolean isRequest = false;
    /**
     * Set while a code request is pending, so code taps do nothing until a callback clears it.
     */
    private boolean isGetCode = false;

    //使用正则表达式判断手机号是否正确
    String regular = "^1(3[0-9]|4[57]|5[0-35-9]|8[0-9]|70)\\d{8}$";
    /**
     * Finds the views that initData and afterTextChanged use. initData attaches listeners to
     * btn_code and btn_reset, so these fields must be assigned first.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_resetpwd);
        setNavTitle("找回密码");
        et_num = (EditText) findViewById(R.id.et_num);
        et_code = (EditText) findViewById(R.id.et_code);
        et_pas = (EditText) findViewById(R.id.et_pas);
        btn_reset = (Button) findViewById(R.id.btn_reset);
        btn_code = (Button) findViewById(R.id.btn_code);
        // One watcher serves all three fields, so any edit re-evaluates the reset button.
        et_num.addTextChangedListener(this);
        et_code.addTextChangedListener(this);
        et_pas.addTextChangedListener(this);
    }

    /**
     * Seconds left in the resend countdown. Every countdown runnable shares it, and a finishing
     * countdown resets it to 60.
     */
    int count = 60;
    @Override
    protected void initData() {

//        获取验证码
        btn_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isGetCode) {
                    // Only an exactly empty field is caught here. Spaces fall through to the
                    // pattern, which rejects them.
                    if ("".equals(et_num.getText().toString())){
                        Toast.makeText(ResetPwdActivity.this,"手机号不能为空！",Toast.LENGTH_SHORT).show();
                    }else {
                        // The pattern needs 11 digits: a 1, then a two-digit prefix from the
                        // listed ranges, then 8 more digits. For example, 13812345678 matches
                        // through 3[0-9], while 12812345678 fails at its second digit.
                        Pattern p = Pattern.compile(regular);
                        Matcher m = p.matcher(et_num.getText().toString());
                        if (!m.matches()){
                            Toast.makeText(ResetPwdActivity.this,"手机号格式不正确！",Toast.LENGTH_SHORT).show();
                        }else{
                            // The code request goes out first, and the countdown starts without
                            // waiting for its reply.
                            getcode();
                            final Handler handler = new Handler();
                            // The runnable reposts itself every second. The first run is immediate
                            // and shows 59, and the run that finds count at 0 re-enables the
                            // button and restores its label.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(count == 0){
                                        btn_code.setEnabled(true);
                                        count = 60;
                                        handler.removeCallbacks(this);
                                        btn_code.setText("获取验证码");
                                    }else{
                                        btn_code.setEnabled(false);
                                        handler.postDelayed(this,1000);
                                        // The decrement happens before display, so from 10 the
                                        // label reads 重新发送(09).
                                        btn_code.setText("重新发送(" + (--count < 10 ? ("0" + count) : count) + ")");
                                    }
                                }
                            });
                        }
                    }
                }

            }
        });

//        确认找回密码
        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: phone empty, phone pattern, code empty, password empty.
                // Only the first failure is shown.
                if (!isRequest) {
                    if ("".equals(et_num.getText().toString())){
                        Toast.makeText(ResetPwdActivity.this,"手机号不能为空！",Toast.LENGTH_SHORT).show();
                    }else {
                        Pattern p = Pattern.compile(regular);
                        Matcher m = p.matcher(et_num.getText().toString());
                        if (!m.matches()){
                            Toast.makeText(ResetPwdActivity.this,"手机号格式不正确！",Toast.LENGTH_SHORT).show();
                        }else if("".equals(et_code.getText().toString())){
                            Toast.makeText(ResetPwdActivity.this,"验证码不能为空！",Toast.LENGTH_SHORT).show();
                        }else if ("".equals(et_pas.getText().toString())){
                            Toast.makeText(ResetPwdActivity.this, "密码不能为空！", Toast.LENGTH_SHORT).show();
                        }else{
                            // The dialog opens before the request, and both callbacks in reset()
                            // dismiss it.
                            showProgressDialog();
                            reset();
                        }
                    }
                }

            }
        });
    }

    protected void reset(){
        isRequest = true;
        // Arguments go in the order phone, new password, code, the same order the register call
        // uses.
        ApiClient.resetpwd(et_num.getText().toString(), et_pas.getText().toString(), et_code.getText().toString(), new AsyncCallback() {
            @Override
            public void onSuccess(Object data) {
                isRequest = false;
                // Success does not look at the returned data. It only confirms, closes the dialog
                // and leaves the screen.
                Toast.makeText(ResetPwdActivity.this,"重置密码成功！",Toast.LENGTH_SHORT).show();
                dismissProgressDialog();
                finish();
            }

            @Override
            public void onFail(int errorCode, String message) {
                isRequest = false;
                dismissProgressDialog();
                // The server's message is shown as is.
                Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only defers to the superclass and adds no work on resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only defers to the superclass and adds no work on pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    //获取验证码
    protected void getcode() {
        isGetCode = true;
        // Passes "3" as the second argument, while registration passes "1". The phone is sent
        // untrimmed, but it has already passed the pattern check.
        ApiClient.reqcode(et_num.getText().toString(), "3", new AsyncCallback() {
            @Override
            public void onSuccess(Object data) {
                isGetCode = false;
            }

            @Override
            public void onFail(int errorCode, final String message) {
                isGetCode = false;
                ToastUtil.showShort(context, message);
            }
        });
    }

    //EditText监听事件
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after an edit in any of the three fields. For example, if the code field holds only
        // spaces, typing a password still leaves the button disabled because the values are
        // compared after trimming.
        if (!"".equals(et_num.getText().toString().trim()) &&
                !"".equals(et_code.getText().toString().trim()) &&
                !"".equals(et_pas.getText().toString().trim())) {
            btn_reset.setEnabled(true);
        } else {
            btn_reset.setEnabled(false);
        }
    }
}
