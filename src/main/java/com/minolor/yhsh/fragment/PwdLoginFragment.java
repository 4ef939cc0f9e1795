/*
 * Lets a user log in with a phone number and a password. The forget-password view opens
 * ForgetPwdActivity. The public login() checks that both fields are non-empty, shows the host
 * LoginTestActivity's progress dialog and passes the raw text to loginApp, which calls
 * MyApplication.userLogin. The isRequest flag blocks repeat submits until either callback clears
 * it, and on success the host activity finishes.
 */
package com.minolor.yhsh.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.minolor.yhsh.MyApplication;
import com.minolor.yhsh.R;
import com.minolor.yhsh.activity.ForgetPwdActivity;
import com.minolor.yhsh.activity.LoginTestActivity;
import com.minolor.yhsh.base.BaseFragment;
import com.minolor.yhsh.utils.AsyncCallback;
import com.minolor.yhsh.utils.ToastUtil;

/**
 * 登录 -- 密码登录
 *
 */

public class PwdLoginFragment extends BaseFragment {

    private View view;


    private TextView mForgetPwd;  // 忘记密码
    private EditText mPhone; //手机号
    private EditText mPwd;  //密码

    private LoginTestActivity activity;

    public boolean isRequest;


    @Override
    protected View initView() {
        view = View.inflate(context, R.layout.fragment_pwd, null);

        mForgetPwd = (TextView) view.findViewById(R.id.tv_forgetPwd); //忘记密码
        mPhone = (EditText) view.findViewById(R.id.et_phone);
        mPwd = (EditText) view.findViewById(R.id.et_pwd);

        // Only the forget-password view gets a listener, so processClick sees no other id.
        mForgetPwd.setOnClickListener(this);
        return view;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.tv_forgetPwd:
                getActivity().startActivity(new Intent(getActivity(), ForgetPwdActivity.class));
                break;
            default:
                break;
        }
    }


    public void login() {
        if (!isRequest) {
            //验证手机号和密码是否输入
            if (TextUtils.isEmpty(mPhone.getText().toString())) {
                ToastUtil.showShort(getActivity(), "手机号码不能为空");
            } else if (TextUtils.isEmpty(mPwd.getText().toString())) {
                ToastUtil.showShort(getActivity(), "密码不能为空");
            } else {
                //验证成功, 调用接口
                activity = (LoginTestActivity) getActivity();
                activity.showProgressDialog();
                loginApp(mPhone.getText().toString(), mPwd.getText().toString());
            }
        }
    }


    private void loginApp(String user, String pwd) {
        // Set before the call, so a second login() made while this one is pending returns at once.
        isRequest = true;
        MyApplication.userLogin(user, pwd,
                new AsyncCallback() {

                    @Override
                    public void onSuccess(Object obj) {
                        isRequest = false;
                        ToastUtil.showShort(getActivity(), "登陆成功");
                        // The dialog is dismissed before the host activity finishes.
                        activity.dismissProgressDialog();
                        activity.finish();

                    }

                    @Override
                    public void onFail(int ret, String msg) {
                        isRequest = false;
                        activity.dismissProgressDialog();
                        ToastUtil.showShort(getActivity(), msg);

                    }
                });
    }
}
