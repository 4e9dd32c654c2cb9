// Stand-in for xUtils 2's HttpException (an HTTP library, not served on Maven Central).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(Throwable cause) {
        super(cause);
    }
}
