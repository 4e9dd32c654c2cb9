// Stand-in for xUtils 2's HttpUtils (an HTTP library, not served on Maven Central): send() makes the real
// request through xUtils3, a multipart body of the params' files, and answers on the main thread.
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.x;

public class HttpUtils {

    public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params, final RequestCallBack<T> callBack) {
        org.xutils.http.RequestParams request = new org.xutils.http.RequestParams(url);
        request.setMultipart(true);
        for (Object[] file : params.fileParams) {
            request.addBodyParameter((String) file[0], (File) file[1], (String) file[2]);
        }
        x.http().request(HttpMethod.valueOf(method.name()), request, new Callback.CommonCallback<String>() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(String result) {
                callBack.onSuccess(new ResponseInfo<T>((T) result));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callBack.onFailure(new HttpException(ex), ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
