// Stand-in for ShareSDK's QZone platform (a share and sign-in service, not served on Maven Central).
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone {
    public static final String NAME = "QZone";

    public static class ShareParams extends Platform.ShareParams {
    }
}
