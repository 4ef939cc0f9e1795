package com.minolor.yhsh.activity;

/**
 * The goods page: a web page, started with "url" and "isGoods" = true.
 */
public class GoodInfoActivity extends WebActivity {
}
