/*
 * Runs a Wechat sign-in through ShareSDK for a Cordova page and answers its callback: the SDK's
 * user map wrapped as data on success, or an object holding errorReason on error or cancel.
 * getInstance binds a new listener to one activity and callback. weiXinLogin registers that
 * listener on the platform and asks for the user, and the SDK then calls onComplete, onError or
 * onCancel.
 */
package com.soltario.xiecang;

import android.app.Activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

// 微信登录：用户信息回调给页面 {data:{…}}，失败或取消回调错误
public class LoginUtils implements PlatformActionListener {
    private Activity activity;
    private CallbackContext callbackContext;

    private LoginUtils(Activity activity, CallbackContext callbackContext) {
        this.activity = activity;
        this.callbackContext = callbackContext;
    }

    public static LoginUtils getInstance(Activity activity, CallbackContext callbackContext) {
        return new LoginUtils(activity, callbackContext);
    }

    public void weiXinLogin() {
        Platform wechat = ShareSDK.getPlatform(activity, Wechat.NAME);
        wechat.setPlatformActionListener(this);
        wechat.showUser(null);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        try {
            JSONObject r = new JSONObject();
            // new JSONObject(res) turns the SDK's map into JSON; if put throws, the page gets the
            // exception message as a plain string instead of an object.
            r.put("data", new JSONObject(res));
            callbackContext.success(r);
        } catch (JSONException e) {
            callbackContext.error(e.getMessage());
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        callbackContext.error(errorReason("登录失败"));
    }

    @Override
    public void onCancel(Platform platform, int action) {
        callbackContext.error(errorReason("取消登录"));
    }

    private static JSONObject errorReason(String reason) {
        JSONObject r = new JSONObject();
        try {
            r.put("errorReason", reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return r;
    }
}
