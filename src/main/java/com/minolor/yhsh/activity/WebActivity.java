/*
 * Web page screen: after BaseWebActivity's own view setup it loads the store and the address, then
 * sets up the WebView.
 */
package com.minolor.yhsh.activity;

import com.minolor.yhsh.base.BaseWebActivity;

public class WebActivity extends BaseWebActivity {

    @Override
    protected void initView() {
        super.initView();

        // 获取门店和地址
        getStoreAndAddress();
        // 初始化WebView
        initWebView();
    }

    @Override
    protected void initData() {
        super.initData();
    }

}
