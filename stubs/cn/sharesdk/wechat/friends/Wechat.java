// Stand-in for ShareSDK's Wechat platform (a share and sign-in service, not served on Maven Central).
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat {
    public static final String NAME = "Wechat";

    public static class ShareParams extends Platform.ShareParams {
    }
}
