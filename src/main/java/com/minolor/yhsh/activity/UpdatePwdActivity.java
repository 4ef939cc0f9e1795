/*
 * Change-password form. A click on confirm checks both fields in turn; if they pass, refashData
 * sets isRequest and calls updatePwd. isRequest makes further clicks do nothing until the
 * request's callback clears it. On success the user is logged out through
 * myApplication.userLogout, this screen finishes and the login screen opens; on failure the server
 * message is shown.
 */
package com.minolor.yhsh.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.minolor.yhsh.ApiClient;
import com.minolor.yhsh.R;
import com.minolor.yhsh.base.BaseActivity;
import com.minolor.yhsh.utils.AsyncCallback;
import com.minolor.yhsh.utils.ToastUtil;

public class UpdatePwdActivity extends BaseActivity implements View.OnClickListener {
    private EditText oldPwd;
    private EditText newPwd;
    private Button confirm;
    /**
     * Set before the request starts and cleared in both callbacks, so a second tap during a
     * request sends nothing.
     */
    private boolean isRequest=false;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_updatepwd);
        setNavTitle("修改密码");
        oldPwd = (EditText) findViewById(R.id.et_oldpwd);
        newPwd = (EditText) findViewById(R.id.et_newpwd);
        confirm = (Button) findViewById(R.id.btn_confirm);
        confirm.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    // 绑定事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:// 确认修改密码
            if(!isRequest) {
                // Checks run in this order and only the first failure is shown. The length limits
                // apply to raw text, so spaces count: "a  " has length 3 and passes.
                if ("".equals(oldPwd.getText().toString())) {
                    ToastUtil.show(context, "旧密码不能为空！", Toast.LENGTH_SHORT);
                } else if ("".equals(newPwd.getText().toString())) {
                    ToastUtil.show(context, "新密码不能为空！", Toast.LENGTH_SHORT);
                } else if (oldPwd.getText().toString().length() < 3) {
                    ToastUtil.show(context, "旧密码太短！", Toast.LENGTH_SHORT);
                } else if (newPwd.getText().toString().length() < 3) {
                    ToastUtil.show(context, "新密码太短！", Toast.LENGTH_SHORT);
                } else if (newPwd.getText().toString().trim().equals(oldPwd.getText().toString().trim())) {
                    showTextToast("新密码与原密码不能一致，请重新输入");
                } else {
                    refashData();
                }
            }
                break;
        }
    }
    private void refashData(){
        isRequest=true;
        updatePwd();
    }
    // 提交确认修改密码
    private void updatePwd() {
        // Both passwords are sent untrimmed, exactly as checked for length above.
        ApiClient.updatepwd(oldPwd.getText().toString(), newPwd.getText().toString(), new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Both callbacks reset the flag; if either did not, the confirm button would stay
                // inactive for the life of the screen.
                isRequest=false;
                ToastUtil.showShort(context, "密码修改成功，请重新登陆");
                // 重新登陆
                myApplication.userLogout();
                finish();
                startActivityToLogin(context);
            }

            @Override
            public void onFail(int ret, String msg) {
                isRequest=false;
                ToastUtil.showShort(context, msg);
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
}
