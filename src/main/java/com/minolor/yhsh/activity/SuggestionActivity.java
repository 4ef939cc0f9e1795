/*
 * Feedback form: the right title in the nav bar acts as the submit button. Empty text only shows a
 * toast; otherwise the text is sent with ApiClient.feedback. On success the screen toasts and
 * finishes; on failure it shows the server message and stays open, so the user can submit again.
 */
package com.minolor.yhsh.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.minolor.yhsh.ApiClient;
import com.minolor.yhsh.R;
import com.minolor.yhsh.base.BaseActivity;
import com.minolor.yhsh.utils.AsyncCallback;
import com.minolor.yhsh.utils.ToastUtil;

public class SuggestionActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_suggestion;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_suggestion);
        setNavTitle("意见反馈");
        setRightTitle("提交");
        et_suggestion = (EditText) findViewById(R.id.et_suggestion);
        // onClick only reacts to the id tv_navbar_right, so clicks on this view reach submit only
        // when it has that id.
        txtTitleRight.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_navbar_right:
                // TextUtils.isEmpty is true only for zero-length text, so input made only of
                // spaces passes and is submitted.
                if (TextUtils.isEmpty(et_suggestion.getText().toString())) {
                    showTextToast("您输入的意见为空");
                } else {
                    submit();
                }
                break;

            default:
                break;
        }
    }

    // 提交意见反馈
    private void submit() {
        // The text is sent as typed, without trimming.
        ApiClient.feedback(et_suggestion.getText().toString(), new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                ToastUtil.showShort(context, "您的意见提交成功");
                finish();
            }

            @Override
            public void onFail(int ret, String msg) {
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
