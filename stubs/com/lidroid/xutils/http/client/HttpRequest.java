// Stand-in for xUtils 2's HttpRequest (an HTTP library, not served on Maven Central).
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        POST
    }
}
