package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's pay task, which can't be had here: every payment ends as cancelled by
 * the user, so nothing is ever paid through it.
 */
public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean showLoading) {
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
