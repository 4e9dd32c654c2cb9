/*
 * Gives xUtils requests a callback whose success, cancel and finish do nothing and whose error is
 * only logged, throwable included, under the MyCallBack tag.
 */
package com.soltario.xiecang;

import android.util.Log;

import org.xutils.common.Callback;

// xUtils3 的回调基类，子类只重写需要的方法
public class MyCallBack<T> implements Callback.CommonCallback<T> {

    @Override
    public void onSuccess(T result) {
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        Log.e("MyCallBack", "请求失败", ex);
    }

    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
