// Stand-in for the WeChat SDK's factory (sign-in and billing, not served on Maven Central). Its API asks the
// PackageManager whether WeChat (com.tencent.mm) is installed, and hands a request's fields to that app.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            private String registeredAppId = appId;

            @Override
            public boolean registerApp(String id) {
                // Only keeps the id and returns true; the WeChat SDK's registerApp registers the
                // app with WeChat and can return false.
                registeredAppId = id;
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(PayReq req) {
                // The WeChat SDK takes any BaseReq; this stub sends only PayReq fields, and true
                // means just that an activity started.
                Intent intent = new Intent("com.tencent.mm.action.PAY").setPackage(WECHAT_PACKAGE)
                        .putExtra("registeredAppId", registeredAppId).putExtra("appId", req.appId)
                        .putExtra("partnerId", req.partnerId).putExtra("prepayId", req.prepayId)
                        .putExtra("nonceStr", req.nonceStr).putExtra("timeStamp", req.timeStamp)
                        .putExtra("packageValue", req.packageValue).putExtra("sign", req.sign)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }
        };
    }
}
