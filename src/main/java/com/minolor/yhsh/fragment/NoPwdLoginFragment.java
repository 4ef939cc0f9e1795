/*
 * Lets a user log in with a phone number and an SMS code. Tapping the get-code view checks the
 * number against a regex and calls getcode() to request the SMS. It then starts a one-second
 * Handler loop that disables the view and shows a countdown until count reaches zero. The public
 * login() is not wired to any view here; it checks both fields, shows the host LoginTestActivity's
 * progress dialog, calls MyApplication.fastUserLogin and finishes the activity on success. The
 * isRequest and isGetCode flags each block a repeat request until the matching callback clears
 * them.
 */
package com.minolor.yhsh.fragment;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.minolor.yhsh.ApiClient;
import com.minolor.yhsh.MyApplication;
import com.minolor.yhsh.R;
import com.minolor.yhsh.activity.LoginTestActivity;
import com.minolor.yhsh.base.BaseFragment;
import com.minolor.yhsh.utils.AsyncCallback;
import com.minolor.yhsh.utils.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 登录 -- 无密码登录
 *
 */

public class NoPwdLoginFragment extends BaseFragment {
    private View view;


    private EditText mEtPhone; //输入手机号
    private EditText mEtCode; //输入手机验证码
    private TextView mTvGetCode; //获取验证码

    /**
     * True only while fastUserLogin is in flight; login() does nothing until a callback sets it
     * back to false.
     */
    private boolean isRequest = false;
    /**
     * Set by getcode() and cleared by either of its callbacks; while it is true, taps on the
     * get-code view are ignored.
     */
    private boolean isGetCode = false;

    private LoginTestActivity activity;

    /**
     * Seconds left in the countdown; the loop decrements it each tick and resets it to 60 when it
     * reaches zero.
     */
    int count = 60; // 初始化变量
    /**
     * Eleven digits starting with 1, with the next two digits limited to the listed ranges:
     * "13812345678" matches, while "16012345678" fails because "60" is in none of the groups.
     */
    String regular = "^1(3[0-9]|4[57]|5[0-35-9]|8[0-9]|70)\\d{8}$";

    /**
     * Cleared on the first countdown tick, so every later reset shows the retry label instead of
     * the initial one.
     */
    public boolean isFirstGetCode = true;


    @Override
    protected View initView() {
        view = View.inflate(context, R.layout.fragment_nopwd, null);

        mEtPhone = (EditText) view.findViewById(R.id.et_phone);
        mEtCode = (EditText) view.findViewById(R.id.et_editcode);
        mTvGetCode = (TextView) view.findViewById(R.id.tv_getcode);

        mTvGetCode.setOnClickListener(this);

        return view;
    }

    @Override
    protected void initData() {


    }

    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.tv_getcode:
                if (!isGetCode) {
                    // This check is not trimmed, so spaces pass here and are then rejected by the
                    // regex.
                    if ("".equals(mEtPhone.getText().toString())) {
                        Toast.makeText(getActivity(), "手机号不能为空！", Toast.LENGTH_SHORT).show();
                    } else {
                        Pattern p = Pattern.compile(regular);
                        Matcher m = p.matcher(mEtPhone.getText().toString());
                        if (!m.matches()) {
                            Toast.makeText(getActivity(), "手机号格式不正确！", Toast.LENGTH_SHORT).show();
                        } else {
                            //实现倒计时获取验证码功能
                            getcode();//调用接口 发送验证码短信
                            // The no-argument Handler binds to the looper of the click thread, so
                            // the runnable runs on the UI thread and may update the view.
                            Handler handler = new Handler();
                            // Posted once at once, then it reposts itself every second. From count
                            // 60 the labels run 59, 58 … 00; the next tick finds zero, re-enables
                            // the view and resets count, about 60 seconds after the tap.
                            handler.post(new Runnable() {
                                public void run() {
                                    if (count == 0) {
                                        mTvGetCode.setEnabled(true);// 按钮可用
                                        count = 60;// count值重新赋值
                                        handler.removeCallbacks(this);// 将线程从线程队列移除
                                        if (!isFirstGetCode) {
                                            mTvGetCode.setText("再次获取验证码");
                                        } else {
                                            mTvGetCode.setText("获取验证码");
                                        }
                                    } else {
                                        mTvGetCode.setEnabled(false);// 不可用
                                        isFirstGetCode = false;
                                        handler.postDelayed(this, 1000);
                                        mTvGetCode.setText("重新发送(" +
                                                (--count < 10 ? ("0" + count) : count) + ")");
                                    }
                                }
                            });
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    public void login() {
        if (!isRequest) {
            //实现验证码登录功能
            //验证手机号和验证码是否输入
            if (TextUtils.isEmpty(mEtPhone.getText().toString().trim())) {
                ToastUtil.showShort(getActivity(), "手机号码不能为空");
            } else if (TextUtils.isEmpty(mEtCode.getText().toString().trim())) {
                ToastUtil.showShort(getActivity(), "验证码不能为空");
            } else {
                //验证成功, 调用接口
                activity = (LoginTestActivity) getActivity();
                activity.showProgressDialog();
                isRequest = true;
                // Sends the trimmed phone, uuid and sid joined by a hyphen, the trimmed code and
                // an empty string.
                MyApplication.fastUserLogin(
                        mEtPhone.getText().toString().trim(),
                        myApp.uuid + "-" + myApp.sid,
                        mEtCode.getText().toString().trim(), "",
                        new AsyncCallback() {

                            @Override
                            public void onSuccess(Object obj) {
                                isRequest = false;
                                ToastUtil.showShort(getActivity(), "登陆成功");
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
    }

    //获取验证码
    protected void getcode() {
        isGetCode = true;
        ApiClient.reqcode(mEtPhone.getText().toString().trim(), "2",
                new AsyncCallback() {

                    @Override
                    public void onSuccess(Object obj) {
                        isGetCode = false;
                    }

                    @Override
                    public void onFail(int ret, String msg) {
                        isGetCode = false;
                        // The countdown started in processClick keeps running even when this
                        // request fails.
                        ToastUtil.showShort(context, msg);
                    }
                });
    }


}
