/*
 * One AsyncHttpClient shared by all callers; get starts an asynchronous GET whose result goes to
 * handler.
 */
package com.minolor.yhsh.gg;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class HttpUtil {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, AsyncHttpResponseHandler handler) {
		client.get(url, handler);
	}
}
