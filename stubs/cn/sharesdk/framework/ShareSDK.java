// Stand-in for ShareSDK's entry point (a share and sign-in service, not served on Maven Central).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        return new Platform(context, name);
    }
}
