/*
 * Shows a web page in a WebView. initView reads the extras and sets the title; getStoreAndAddress
 * has to run before initWebView, since the headers of the load take storeId and addrId from those
 * fields. Back steps through the page history before leaving.
 */
package com.minolor.yhsh.base;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.minolor.yhsh.MyApplication;
import com.minolor.yhsh.R;

import java.util.HashMap;
import java.util.Map;

/**
 * A screen showing the web page of the "url" extra, titled by "name" where given; "isGoods"
 * tells a goods page. The page is told the current store and address in its request headers.
 */
public class BaseWebActivity extends BaseActivity {

    protected WebView webView;
    protected String url;
    protected boolean isGoods;
    protected int storeId;
    protected int addrId;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_web);
        webView = (WebView) findViewById(R.id.webview);
        url = getIntent().getStringExtra("url");
        isGoods = getIntent().getBooleanExtra("isGoods", false);
        String name = getIntent().getStringExtra("name");
        setNavTitle(name != null ? name : isGoods ? "商品详情" : "");
    }

    protected void getStoreAndAddress() {
        // 0 stands for no current store or address.
        storeId = MyApplication.curStore != null ? MyApplication.curStore.id : 0;
        addrId = MyApplication.curAddress != null ? MyApplication.curAddress.id : 0;
    }

    protected void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Appended, not replaced, so the WebView's own user agent stays in front of the yhsh_app
        // mark.
        settings.setUserAgentString(settings.getUserAgentString() + " yhsh_app");
        // With a WebViewClient set, links open inside this WebView instead of going to a browser
        // app.
        webView.setWebViewClient(new WebViewClient());
        Map<String, String> headers = new HashMap<String, String>();
        // These headers go with this first load only; pages reached by links are requested without
        // them.
        headers.put("storeid", "" + storeId);
        headers.put("addrid", "" + addrId);
        webView.loadUrl(url, headers);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
