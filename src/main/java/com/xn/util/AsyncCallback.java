/*
 * Base for asynchronous callbacks: subclasses supply onSuccess and may override onFail, which by
 * default logs code and message under tag "xn". The inner proxy holds one result object and
 * forwards both outcomes to its enclosing callback.
 */
package com.xn.util;

import android.util.Log;

/**
 * 异步回调基类
 */
public abstract class AsyncCallback {

    public class AsyncCallbackProxy {
        public Object obj;

        public AsyncCallbackProxy() {
            obj = null;
        }

        public AsyncCallbackProxy(Object arg) {
            obj = arg;
        }

        public void onSuccess() {
            AsyncCallback.this.onSuccess(this.obj);
        }

        public void onFail(int code, String msg) {
            AsyncCallback.this.onFail(code, msg);
        }

    }

    public abstract void onSuccess(Object obj);

    public void onFail(int code, String msg) {
        Log.e("xn", "fail ret:" + code + " msg:" + msg);
    }

}
