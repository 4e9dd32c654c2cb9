/*
 * Wraps one xUtils GET that writes the response body to a file path; MyCallBack supplies default
 * handlers for its outcome.
 */
package com.soltario.xiecang;

import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

public class DownUtil {

    // 下载 url 到 savePath，结果在主线程回调
    public static void DownLoadFile(String url, String savePath, MyCallBack<File> callback) {
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(savePath);
        x.http().get(params, callback);
    }
}
