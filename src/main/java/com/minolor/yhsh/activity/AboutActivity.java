/*
 * Shows a web page inside an app screen: initView inflates the layout, finds the WebView and
 * configures it, then loads the URL from the launching intent's "url" extra, while initData only
 * sets the navigation title. A key listener on the WebView turns the back key into in-page history
 * navigation until no history remains.
 */
package com.minolor.yhsh.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.minolor.yhsh.R;
import com.minolor.yhsh.base.BaseActivity;

public class AboutActivity extends BaseActivity {
    private WebView webview;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_about);
        webview = (WebView) findViewById(R.id.vb_about);
        initWebView();
    }

    @Override
    protected void initData() {
        setNavTitle("关于悠惠");
    }

    /**
     * 初始化webview
     */
    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    private void initWebView() {
        webview.requestFocus();
        webview.setSelected(false);
        webview.setHorizontalScrollBarEnabled(false);// 水平不显示滚动条
        webview.setHorizontalScrollbarOverlay(false);
        webview.setVerticalScrollBarEnabled(false);// 垂直不显示滚动条
        webview.setVerticalScrollbarOverlay(false);
        webview.setVerticalFadingEdgeEnabled(false);
        webview.setHorizontalFadingEdgeEnabled(false);
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // On key-down of the back key, when the WebView has history it goes back and returns true,
        // consuming the event; any other key or action, or an empty history, returns false so the
        // activity's normal back handling runs.
        webview.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                boolean isBack = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (webview.canGoBack()) {// 当按下返回键时，如果本WebView能够回退，那么回退并返回true，否则返回false
                            webview.goBack();
                            isBack = true;
                        }
                    }
                }
                return isBack;
            }// 这样我们就可以在按下返回键的时候控制WebView回退到上一次浏览的网页
        });
        // JavaScript, DOM storage, database storage and geolocation are all switched on; the
        // geolocation database lives in the app-private directory resolved below.
        WebSettings ws = webview.getSettings();
        ws.setTextSize(WebSettings.TextSize.NORMAL);
        ws.setJavaScriptEnabled(true);
        ws.setDefaultTextEncodingName("UTF-8");// 设置默认字符编码
        ws.setSupportZoom(false); // 不支持缩放
        ws.setSupportMultipleWindows(true); // 多窗口
        ws.setAppCacheEnabled(false); // 禁用应用缓存
        ws.setAllowFileAccess(true); // 容许访问文件
        ws.setBuiltInZoomControls(true); // 显示放大缩小按钮（wap网页不支持）
        ws.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        ws.setUseWideViewPort(true); // 缩放至屏幕的大小
        ws.setDomStorageEnabled(true);
        // getDir creates the "database" directory under the app's private data if it is missing
        // and returns it, so the path exists before it is handed to setGeolocationDatabasePath.
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();// 设置定位的数据库路径
        ws.setDatabaseEnabled(true);
        ws.setGeolocationEnabled(true);
        ws.setGeolocationDatabasePath(dir);
        String userAgent = ws.getUserAgentString();
        // The stock user agent is kept and " yhsh_app" is appended, so the server can tell this
        // app's requests apart; the page loaded next requires the launching intent to carry extras
        // with a "url" string.
        ws.setUserAgentString(userAgent + " yhsh_app");// 设置访问服务器时，在请求头的User-Agent后加载设置的内容
        // 加载需要显示的网页
        webview.loadUrl(getIntent().getExtras().getString("url"));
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
