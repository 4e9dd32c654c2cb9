// Stand-in for xUtils 2's ResponseInfo (an HTTP library, not served on Maven Central).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
