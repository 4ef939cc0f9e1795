/*
 * Abstract result callback: subclasses supply onSuccess, and onFail by default logs the code and
 * message. The inner proxy stores a result and later forwards it, or a failure, to its enclosing
 * callback.
 */
package com.minolor.yhsh.utils;

import android.util.Log;

public abstract class AsyncCallback
{
    public abstract void onSuccess(Object data);

        public class AsyncCallbackProxy {
            public Object obj;
            public AsyncCallbackProxy(){}
            public AsyncCallbackProxy(Object data) {
                obj = data;
            }
            
            public void onSuccess() {
                AsyncCallback.this.onSuccess(obj);
            }
            
            public void onFail(int ret, String msg) {
                AsyncCallback.this.onFail(ret, msg);
            }
        }

    public void onFail(int ret, String msg) {
        Log.e("callback", "fail ret:" + ret + " msg:" + msg);
    }
}
