// Stand-in for xUtils 2's RequestParams (an HTTP library, not served on Maven Central): keeps the body's files.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    public final List<Object[]> fileParams = new ArrayList<>();

    public void addBodyParameter(String name, File file, String mimeType) {
        fileParams.add(new Object[]{name, file, mimeType});
    }
}
