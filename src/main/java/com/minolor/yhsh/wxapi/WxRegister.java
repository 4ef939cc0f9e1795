/*
 * On any broadcast it receives, creates a WeChat API instance, stores it in the shared
 * MyApplication.wxapi field and registers an app id with it.
 */
package com.minolor.yhsh.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.minolor.yhsh.MyApplication;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WxRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		MyApplication.wxapi = WXAPIFactory.createWXAPI(context, null);
        MyApplication.wxapi.registerApp("YOUR_WECHAT_APP_ID");
	}

}
