// Stand-in for ShareSDK's SinaWeibo platform (a share and sign-in service, not served on Maven Central).
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";

    public static class ShareParams extends Platform.ShareParams {
    }
}
