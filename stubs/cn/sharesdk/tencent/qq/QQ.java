// Stand-in for ShareSDK's QQ platform (a share and sign-in service, not served on Maven Central).
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ {
    public static final String NAME = "QQ";

    public static class ShareParams extends Platform.ShareParams {
    }
}
