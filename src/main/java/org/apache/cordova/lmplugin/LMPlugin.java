/*
 * Bridges Cordova JavaScript calls to native Android features: sharing, city picking, WeChat
 * login, customer service, Alipay and WeChat payment, QR scanning, picture capture and upload,
 * push settings, clipboard, browser and image download. execute stores the latest CallbackContext
 * and action name in fields, starts the native work, and later callbacks (pay handler, activity
 * results, permission results, HTTP and download listeners) answer through that stored context.
 * Picture handling chains showPicWindow, then takePhoto or chosePhoto, then onActivityResult, then
 * for "header" images cropPhoto and CROP_TYPE, then setPicToView and upLoadPic. Progress and
 * alerts reach the page through injectJS, which calls page functions by name.
 */
package org.apache.cordova.lmplugin;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.alipay.sdk.app.PayTask;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.google.zxing.client.android.decode.CaptureActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lljjcoder.citypickerview.widget.CityPickerView;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.soltario.xiecang.DownUtil;
import com.soltario.xiecang.FileUtils;
import com.soltario.xiecang.LoginUtils;
import com.soltario.xiecang.MyCallBack;
import com.soltario.xiecang.PayResult;
import com.soltario.xiecang.R;
import com.soltario.xiecang.SharePopupWindow;
import com.soltario.xiecang.SignUtils;
import com.soltario.xiecang.WebActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMPlugin extends CordovaPlugin {

    /**
     * Used both to create and to register the WeChat API object in initialize, so the two calls
     * always share the same id.
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Message tag that lets mHandler recognise the Alipay result posted by the pay thread.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Set in initialize; the delayed Scan runnables start the scanner through it.
     */
    public static LMPlugin instance = null;
    /**
     * Folder where setPicToView writes the picture to upload; downLoadUrls writes into the same
     * folder through its own literal.
     */
    private static String path = "/sdcard/myHead/";//sd路径
    private CordovaWebView cordovaWebView;
    private CallbackContext mCallbackContext;
    private String upload_img_url;
    /**
     * Set by takePhoto to the camera output file and read back in onActivityResult for TAKE_TYPE.
     */
    String imagePath = "";
    String pathFile = "xcimg";
    /**
     * Taken from "imgType" in ChoosePic; the value "header" sends the picture through the square
     * crop step, any other value uploads it directly.
     */
    private String imageType;
    /**
     * Kept in a field so the storage permission callback can save and upload the crop result after
     * the permission dialog returns.
     */
    private Bitmap head;//头像Bitmap
    /**
     * Picture-source popup; takePhoto and chosePhoto dismiss it, so they assume showPicWindow ran
     * first.
     */
    private PopupWindow window;
    private SharedPreferences sp;
    private IWXAPI iwxapi;
    private String userId;
    private String puhuoPath;
    private String normalDownLoadPath;
    /**
     * Index of the next URL to fetch in downLoadUrls; reset to 0 before each download batch.
     */
    private int downloadCount = 0;
    /**
     * Collects the saved file path of each finished download; recreated for each batch.
     */
    private JSONArray imgPaths = new JSONArray();
    /**
     * The request codes below are all different, because onActivityResult and
     * onRequestPermissionResult choose their branch by code alone.
     */
    private final int TAKE_TYPE = 1; //自定义常量，拍照
    private final int ALBUM_TYPE = 2;
    private final int CROP_TYPE = 3;
    private final int MY_PERMISSIONS_REQUEST_CAMERA_CODE = 4;
    private final int MY_PERMISSIONS_REQUEST_STORAGE_CODE = 5;
    private final int REQUEST_CODE_SCAN = 6;
    private final int MY_PERMISSIONS_REQUEST_ALBUM_CODE = 7;
    /**
     * Path of the last file written by setPicToView; upLoadPic is handed this value right after
     * that call.
     */
    private String filePath = "";
    /**
     * Name of the latest action; the camera permission callback reads it to resume either
     * ChoosePic or Scan.
     */
    private String currentAction = "";
    public LocationClient mLocationClient = null;
    /**
     * The body is empty, so any location delivered to this listener is dropped.
     */
    public BDLocationListener listener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
        }
    };
    /**
     * Created as the plugin is built, so its handleMessage runs on the looper of the constructing
     * thread, not on the pay thread that posts to it.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj holds the raw string returned by PayTask.pay; PayResult extracts the
                    // status from it.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        try {
                            JSONObject r = new JSONObject();
                            JSONObject jb1 = new JSONObject();
                            jb1.put("datas", "success");
                            r.put("data", jb1);
                            // Replies {"data":{"datas":"success"}}; JSON errors here are
                            // swallowed, so the caller would then get no reply.
                            getmCallbackContext().success(r);
                        } catch (Exception e) {

                        }
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        try {
                            // Any status other than the success code, including cancellation, is
                            // reported as a failure with a fixed reason.
                            getmCallbackContext().error(new JSONObject("{errorReason:订单支付失败}"));
                        } catch (Exception e) {

                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Handed to helpers such as SharePopupWindow and LoginUtils so they can answer the same call.
     */
    public CallbackContext getmCallbackContext() {
        return mCallbackContext;
    }

    public void setmCallbackContext(CallbackContext mCallbackContext) {
        this.mCallbackContext = mCallbackContext;
    }

    /**
     * Sets the static instance, starts ShareSDK and registers the WeChat app once, before any
     * action is executed.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        cordovaWebView = webView;
        instance = this;
        ShareSDK.initSDK(cordova.getActivity());
        iwxapi = WXAPIFactory.createWXAPI(cordova.getActivity(), APP_ID);
        iwxapi.registerApp(APP_ID);
    }

    /**
     * Returns true for every action, including ones it does not recognise, which then get no
     * callback at all.
     */
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Each call replaces the stored context, so results that arrive later go to whichever call
        // came last.
        setmCallbackContext(callbackContext);
        currentAction = action;
        if ("ThirdShare".equals(action)) {
            shareUtils(args);

        } else if ("ChooseLocation".equals(action)) {
            choseCity();

        } else if ("ThirdLogin".equals(action)) {
            // Login and WeChat pay both fail at once with a fixed reason when the WeChat client is
            // missing.
            if (!iwxapi.isWXAppInstalled()) {
                mCallbackContext.error(new JSONObject("{errorReason:请安装微信客户端}"));
            } else {
                // LoginUtils receives the callback context and is left to answer the login call
                // itself.
                LoginUtils.getInstance(cordova.getActivity(), mCallbackContext).weiXinLogin();
            }
        } else if ("QiYuService".equals(action)) {
            try {
                JSONObject jb = args.getJSONObject(0);
                // Missing "title", "urlString" or "sessionTitle" keys throw, and the message is
                // returned as the error.
                showQiYuService(jb.getString("title"), jb.getString("urlString"), jb.getString("sessionTitle"), callbackContext);
            } catch (Exception e) {
                mCallbackContext.error(e.getMessage());

            }
        } else if ("Pay".equals(action)) {
            try {
                JSONObject jb = args.getJSONObject(0);
                // The Alipay branch needs both platform "alipay" and a "para" order string; any
                // other platform value except "wechatpay" gets no reply.
                if ("alipay".equals(jb.getString("platform")) && jb.has("para")) {
                    final String payStr = jb.getString("para");
                    // 完整的符合支付宝参数规范的订单信息
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the new thread; the pay result is handed to mHandler instead
                            // of being answered from this thread.
                            PayTask alipay = new PayTask(cordova.getActivity());
                            String result = alipay.pay(payStr, true);
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };
                    // 必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } else if ("wechatpay".equals(jb.getString("platform"))) {
                    if (!iwxapi.isWXAppInstalled()) {
                        mCallbackContext.error(new JSONObject("{errorReason:请安装微信客户端}"));
                    } else {
                        // getJSONObject throws when "para" is missing or is not an object, and the
                        // outer catch turns that into an error reply.
                        JSONObject jbb = jb.getJSONObject("para");
                        if (jbb != null) {
                            weChatPay(jbb);
                        }
                    }
                }
            } catch (Exception e) {
                mCallbackContext.error(e.getMessage());

            }
        } else if ("Scan".equals(action)) {
            // Runtime permission checks exist only from Android M; older versions grant the camera
            // at install, so they go straight to the scanner.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 判断权限
                if (ContextCompat.checkSelfPermission(cordova.getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // Without the camera permission the scan is resumed in
                    // onRequestPermissionResult, which sees currentAction "Scan".
                    ActivityCompat.requestPermissions(cordova.getActivity(), new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA_CODE);

                } else {
                    // The scanner is started after a 100 ms delay through the static instance.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Intent intent = new Intent(cordova.getActivity(), CaptureActivity.class);
                            instance.cordova.startActivityForResult(instance, intent, REQUEST_CODE_SCAN);
                        }
                    }, 100);
                }
            } else {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(cordova.getActivity(), CaptureActivity.class);
                        instance.cordova.startActivityForResult(instance, intent, REQUEST_CODE_SCAN);
                    }
                }, 100);
            }

        } else if ("ChoosePic".equals(action)) {
            JSONObject jb = args.getJSONObject(0);
            // Stored for upLoadPic, which runs only after the camera or gallery activity returns.
            upload_img_url = jb.getString("imgUrl");
            imageType = jb.getString("imgType"); //header,demand
            // No reply is sent here; the call is answered only after the upload finishes.
            showPicWindow();
        } else if ("OtherFunc".equals(action)) {
            final JSONObject returnObj = new JSONObject();
            JSONObject jb = args.getJSONObject(0);
            final String funcName = jb.getString("func");
            // Replies with {"data":{"version","ifPush","token"}}, where ifPush defaults to true if
            // it was never saved and a null or empty push token becomes "".
            if (funcName.equals("info")) {
                String version = getAppVersionName(cordova.getActivity());
                JSONObject successObj = new JSONObject();
                successObj.put("version", version);
                sp = cordova.getActivity().getSharedPreferences("ifPush", Context.MODE_PRIVATE);
                successObj.put("ifPush", sp.getBoolean("ifPush", true));
                String device_token = UmengRegistrar.getRegistrationId(cordova.getActivity());
                if (device_token == null || device_token.length() <= 0) {
                    device_token = "";
                }
                successObj.put("token", device_token);
                returnObj.put("data", successObj);
                mCallbackContext.success(returnObj);
            } else if (funcName.equals("openPush")) {
                PushAgent mPushAgent = PushAgent.getInstance(cordova.getActivity());
                // The push SDK switch and the saved "ifPush" flag are changed together so that
                // "info" reports the state set here.
                mPushAgent.enable();
                sp = cordova.getActivity().getSharedPreferences("ifPush", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("ifPush", true);
                editor.commit();
                mCallbackContext.success(returnObj);
            } else if (funcName.equals("closePush")) {
                PushAgent mPushAgent = PushAgent.getInstance(cordova.getActivity());
                mPushAgent.disable();
                sp = cordova.getActivity().getSharedPreferences("ifPush", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("ifPush", false);
                editor.commit();
                mCallbackContext.success(returnObj);
            } else if (funcName.equals("downloadImg")) {
                // Shows the page's progress indicator; downLoadUrls hides it with a success or
                // failure text.
                injectJS("showActivityIndicator('下载中...')");
                downloadCount = 0;
                imgPaths = new JSONArray();
                JSONArray imgs = new JSONArray();
                // Wraps the single "info" URL in an array, so downLoadUrls runs exactly one
                // download here.
                imgs.put(jb.getString("info"));
                downLoadUrls(imgs);
                // Success is sent at once, before the download ends; the result only shows through
                // the injected indicator text.
                mCallbackContext.success(returnObj);
            } else if (funcName.equals("safari")) {
                String openUrl = jb.getString("url");
                Intent intent = new Intent();
                // With an "inner" key, whatever its value, the URL opens in WebActivity; otherwise
                // the system chooses a viewer for it. Neither this branch nor registerEvent sends
                // a reply.
                if (jb.has("inner")) {
                    intent.putExtra("openUrl", openUrl);
                    intent.setClass(cordova.getActivity(), WebActivity.class);
                } else {
                    Uri content_url = Uri.parse(openUrl);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(content_url);
                }
                cordova.getActivity().startActivity(intent);

            } else if (funcName.equals("registerEvent")) {
                MobclickAgent.onEvent(cordova.getActivity(), jb.getString("eventName"));
            } else if (funcName.equals("copy")) {
                try {
                    final String copyStr = jb.getString("info");
                    ClipboardManager myClipboard;
                    myClipboard = (ClipboardManager) cordova.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData myClip = ClipData.newPlainText("text", copyStr);
                    myClipboard.setPrimaryClip(myClip);
                    injectJS("showAlert('已复制到粘贴板')");
                    mCallbackContext.success(returnObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Unknown func names get {"data":{"errorReason":...}} as an error.
                JSONObject errorObj = new JSONObject();
                errorObj.put("errorReason", "错误");
                returnObj.put("data", errorObj);
                mCallbackContext.error(returnObj);
            }
        }
        return true;
    }

    /**
     * Returns the versionName of this package, or "" when it is null, empty or cannot be read,
     * since the exception is only logged.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi;
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    /*              ******************    选择城市     ****************      */
    private void choseCity() {
        // The listener is attached after show(); the picker fires it when the user confirms a
        // choice.
        CityPickerView mCityPicker = new CityPickerView(cordova.getActivity());
        //显示
        mCityPicker.show();

        //监听选择点击事件及返回结果
        mCityPicker.setOnCityItemClickListener(new CityPickerView.OnCityItemClickListener() {
            @Override
            public void onSelected(String... citySelected) {
                //省份
                try {

                    JSONObject r = new JSONObject();
                    JSONObject jb1 = new JSONObject();

                    // The picker passes province, city and district in that order; fewer than
                    // three values throw and are swallowed, leaving the call unanswered.
                    jb1.put("province", citySelected[0]);
                    //城市
                    jb1.put("city", citySelected[1]);
                    //地区
                    jb1.put("district", citySelected[2]);
                    r.put("data", jb1);
                    mCallbackContext.success(r);
                } catch (Exception e) {
                }
            }
        });
    }

    /*             ******************    微信支付      *****************      */

    private void weChatPay(JSONObject jb) {
        try {
            // Every field is copied from the server-made "para" object; a missing key throws and
            // is returned as the error.
            PayReq request = new PayReq();
            request.appId = jb.getString("appid");
            request.partnerId = jb.getString("partnerid");
            request.prepayId = jb.getString("prepayid");
            request.nonceStr = jb.getString("noncestr");
            request.timeStamp = jb.getString("timestamp");
            request.sign = jb.getString("sign");
            request.packageValue = jb.getString("package");
            // sendReq only hands the request to the WeChat client; no callback is sent here when
            // it succeeds.
            iwxapi.sendReq(request);
        } catch (Exception e) {
            mCallbackContext.error(e.getMessage());
        }
    }

    public String getSignType() {
        return "sign_type=\"RSA\"";
    }

    /**
     * Delegates the signing to SignUtils with the given private key.
     */
    public String sign(String content, String rsaPrivate) {
        return SignUtils.sign(content, rsaPrivate);
    }

    /**
     * Builds key="value" pairs joined by "&", e.g. partner "p1" and seller "s1" give
     * partner="p1"&seller_id="s1"&... followed by the fixed service, payment type, charset and
     * return_url entries. Values are inserted as given, with no escaping.
     */
    public String getOrderInfo(String partnerId, String sellId, String title, String desc, String price, String orderId, String callbackUrl) {
        String orderInfo = "partner=" + "\"" + partnerId + "\"";
        orderInfo += "&seller_id=" + "\"" + sellId + "\"";
        orderInfo += "&out_trade_no=" + "\"" + orderId + "\"";
        orderInfo += "&subject=" + "\"" + title + "\"";
        orderInfo += "&body=" + "\"" + desc + "\"";
        orderInfo += "&total_fee=" + "\"" + price + "\"";
        orderInfo += "&notify_url=" + "\"" + callbackUrl + "\"";

        // 接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=" + "\"" + "utf-8" + "\"";

        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
        orderInfo += "&return_url=\"m.alipay.com\"";

        return orderInfo;
    }


    /*              ******************    七鱼客服     ****************      */
    private void showQiYuService(String title, String urlString, String sessionTitle, CallbackContext callbackContext) {

        // Passed with the page URL and session title to ConsultSource; this method never answers
        // the call.
        String extraInfo = "custom information string";
        ConsultSource source = new ConsultSource(urlString, sessionTitle, extraInfo);

        Unicorn.openServiceActivity(cordova.getActivity(), title, source);

    }

    /*              ******************    分享     ****************      */
    private void shareUtils(JSONArray ja) {
        try {
            // Expects args[0] = {"platform":[...], "para":{...}}; each optional para key that is
            // missing becomes an empty string.
            JSONObject platJb = ja.getJSONObject(0);
            JSONArray platJa = platJb.getJSONArray("platform");//分享平台
            JSONObject paraJb = platJb.getJSONObject("para");
            String shareUrl = "";
            if (paraJb.has("shareUrl")) {
                shareUrl = paraJb.getString("shareUrl");//分享链接
            }
            String content = "";
            if (paraJb.has("text")) {
                content = paraJb.getString("text");//分享内容
            }
            String title = "";
            if (paraJb.has("title")) {
                title = paraJb.getString("title");//分享标题
            }
            String iconUrl = "";
            if (paraJb.has("shareIcon")) {
                iconUrl = paraJb.getString("shareIcon");//分享图标
            }
            // Copies the JSON platform names into a List for SharePopupWindow.
            List<String> platList = new ArrayList<>();
            for (int i = 0; i < platJa.length(); i++) {
                platList.add(platJa.getString(i));
            }

            // The popup receives the raw args and the callback context and answers the share call
            // itself.
            SharePopupWindow sharePopupWindow = new SharePopupWindow(cordova.getActivity(), cordovaWebView, shareUrl, iconUrl, title, content, platList, ja, mCallbackContext);
            sharePopupWindow.showAtLocation(cordova.getActivity().getCurrentFocus(), Gravity.BOTTOM, 0, 0);
        } catch (Exception e) {
            mCallbackContext.error(e.getMessage());

        }
    }

    /*              *******************     复制至粘贴板        *****************      */

    private void copyStrUtils(String url) {
        // Puts the string on the system clipboard as plain text under the label "text".
        ClipboardManager myClipboard;
        myClipboard = (ClipboardManager) cordova.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData myClip = ClipData.newPlainText("text", url);
        myClipboard.setPrimaryClip(myClip);

    }

    /*              ******************    选择图片      ****************      */
    private void showPicWindow() {
        // Inflates the three-option sheet (camera, gallery, cancel) and anchors it to the bottom
        // of the focused view.
        View view = LayoutInflater.from(cordova.getActivity()).inflate(R.layout.popup_layout, null);
        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        // A semi-transparent background drawable, which also lets the focusable popup close when
        // touched outside.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        window.setBackgroundDrawable(dw);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        window.showAtLocation(cordova.getActivity().getCurrentFocus(), Gravity.BOTTOM, 0, 0);
        TextView tv_1 = view.findViewById(R.id.first);
        tv_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Camera and storage are requested together, but the result handler checks only
                // the first grant (camera) before calling takePhoto.
                if (ContextCompat.checkSelfPermission(cordova.getActivity(),
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(cordova.getActivity(), new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_CAMERA_CODE);

                } else {
                    takePhoto();
                }
            }
        });
        TextView tv_2 = view
                .findViewById(R.id.second);
        tv_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without storage permission the gallery is opened later by the
                // MY_PERMISSIONS_REQUEST_ALBUM_CODE branch.
                if (ContextCompat.checkSelfPermission(cordova.getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(cordova.getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_ALBUM_CODE);
                } else {
                    chosePhoto();
                }


            }
        });
        TextView tv_3 = view
                .findViewById(R.id.thread);
        tv_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });
    }

    private void takePhoto() {
        // The camera writes to one fixed file, so each new photo overwrites the previous one.
        imagePath = "";
        window.dismiss();
        Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Makes sure the folder exists before the camera is given a file inside it.
        FileUtils.checkOrCreateFile(pathFile);
        File file = new File("/sdcard/" + pathFile + "/", "xcimage.jpg");
        imagePath = file.getPath();
        Uri imageUri = Uri.fromFile(file);
        takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        //设置录制视频质量（值：0(低质量)~1(高质量)）
        takeIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        cordova.startActivityForResult(this, takeIntent, TAKE_TYPE);
    }

    private void chosePhoto() {
        window.dismiss();
        //选择图片库
        Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
        // CATEGORY_OPENABLE asks for URIs that openInputStream can read, as the ALBUM_TYPE branch
        // needs.
        getImage.addCategory(Intent.CATEGORY_OPENABLE);
        getImage.setType("image/*");
        cordova.startActivityForResult(this, getImage, ALBUM_TYPE);
    }

    /**
     * Sends the image to a crop activity for a 1:1, 150x150 result.
     */
    public void cropPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        //com.android.camera.action.CROP这个action是用来裁剪图片用的
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");// crop=true有这句才能出来最后的裁剪页面.
        intent.putExtra("aspectX", 1);// 这两项为裁剪框的比例.
        intent.putExtra("aspectY", 1);// x:y=1:1
        intent.putExtra("outputX", 150);//图片输出大小
        intent.putExtra("outputY", 150);
        // Makes the crop activity return the bitmap in the "data" extra, which the CROP_TYPE
        // branch reads instead of a file.
        intent.putExtra("return-data", true);
        cordova.startActivityForResult(this, intent, CROP_TYPE);
    }

    private void setPicToView(Bitmap mBitmap) {
        // When external storage is not mounted it returns without writing and without changing
        // filePath.
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        FileOutputStream out = null;
        File file = new File(path);
        file.mkdirs();// 创建文件夹
        // Always the same file name, so each saved picture replaces the last one.
        String fileName = path + "xiecang" + ".jpg";
        filePath = fileName;
        try {
            out = new FileOutputStream(fileName);
            // JPEG quality 100; the stream is flushed and closed in finally whether or not the
            // write succeeded.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);// 把数据写入文件

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The width and height are not used for the upload; they are only echoed back to the page with
     * the resulting URL.
     */
    private void upLoadPic(String filePath, final int width, final int height) {
        RequestParams params = new RequestParams();
        String fileType = "jpg";
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileType);
        // Sends the file as multipart field "pictures", with the MIME type looked up for "jpg".
        params.addBodyParameter("pictures", new File(filePath),
                mimeType);
        HttpUtils utils = new HttpUtils();
        injectJS("showActivityIndicator('上传中...')");
        // Posts to the URL given by ChoosePic; the callbacks run after this method returns.
        utils.send(HttpRequest.HttpMethod.POST, upload_img_url, params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                Log.d("上传头像", "上传成功：" + responseInfo.result.toString());
                try {
                    // Expects a response such as {"data":{"avatarUrls":"..."}}; another shape
                    // throws, hides the indicator with a failure text and returns the error.
                    String imageUrl = new JSONObject(responseInfo.result.toString()).getJSONObject("data").getString("avatarUrls");
                    JSONObject r = new JSONObject();
                    JSONObject jbb = new JSONObject();
                    jbb.put("url", imageUrl);
                    jbb.put("width", width);
                    jbb.put("height", height);
                    r.put("data", jbb);
                    mCallbackContext.success(r);
                    injectJS("hiddenActivityIndicator('上传成功')");
                } catch (Exception e) {
                    e.printStackTrace();
                    injectJS("hiddenActivityIndicator('上传失败')");
                    mCallbackContext.error(e.getMessage());
                }


            }

            @Override
            public void onFailure(HttpException e, String error) {
                // On HTTP failure only the indicator is hidden; the call gets no error reply.
                injectJS("hiddenActivityIndicator('上传失败')");
            }
        });
    }

    /**
     * 把键-值对拼接到Url中去
     */
    private static String getUrl(String url, HashMap<String, String> hashMap) {
        // Appends the map as a query string, e.g. {a=1} gives url + "?a=1"; a null or empty map
        // leaves url unchanged. HashMap order decides the order of the pairs.
        if (hashMap != null) {
            Iterator<String> iter = hashMap.keySet().iterator();
            StringBuffer sb = null;
            while (iter.hasNext()) {
                String key = iter.next();
                String value = hashMap.get(key);
                // The first pair starts with "?" and each later one with "&".
                if (sb == null) {
                    sb = new StringBuffer();
                    sb.append("?");
                } else {
                    sb.append("&");
                }
                sb.append(key);
                sb.append("=");
                sb.append(value);
            }
            if (sb != null) {
                url = url + sb.toString();
            }
        }
        return url;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        // Picks the branch by request code; codes of other plugins or unknown codes fall through
        // without action.
        switch (requestCode) {
            //如果照相成功
            case TAKE_TYPE:
                if (resultCode == Activity.RESULT_OK) {
                    // Needs imageType from a prior ChoosePic call.
                    if (imageType.equals("header")) {
                        File temp = new File(imagePath);
                        cropPhoto(Uri.fromFile(temp));
                    } else {
                        Bitmap bitmap = null;
                        try {
                            // The bitmap it returns supplies only the width and height reported;
                            // the file at imagePath is what gets uploaded.
                            bitmap = FileUtils.revitionImageSize(imagePath);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (bitmap != null) {
                            upLoadPic(imagePath, bitmap.getWidth(), bitmap.getHeight());
                        }
                    }
                }
                break;
            //如果从相册选择
            case ALBUM_TYPE:
                if (resultCode == Activity.RESULT_OK) {
                    if (imageType.equals("header")) {
                        // The gallery URI goes straight to the crop activity.
                        cropPhoto(intent.getData());
                    } else {
                        ContentResolver resolver = cordova.getActivity().getContentResolver();
                        //通过URI和ContentProvider交互查询到图库里面的信息，然后通过inputStream读到bitmap里面
                        Uri uri = intent.getData();
                        InputStream is = null;
                        // A failure to open the URI is only logged, and is then null, so nothing
                        // is uploaded and the call gets no reply.
                        try {
                            is = resolver.openInputStream(uri);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (is != null) {
                            // The decoded picture is saved by setPicToView first, because
                            // upLoadPic sends the file at filePath, not the bitmap.
                            Bitmap photo = BitmapFactory.decodeStream(is);
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (photo != null) {
                                setPicToView(photo);
                                upLoadPic(filePath, photo.getWidth(), photo.getHeight());
                            }
                        }
                    }

                }
                break;
            case CROP_TYPE:
                if (intent != null) {
                    // Reads the bitmap that cropPhoto asked the crop activity to return in "data".
                    head = intent.getExtras().getParcelable("data");
                    if (head != null) {
                        // If storage permission is missing, head stays in its field and the
                        // MY_PERMISSIONS_REQUEST_STORAGE_CODE branch saves and uploads it once
                        // granted.
                        if (ContextCompat.checkSelfPermission(cordova.getActivity(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(cordova.getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_STORAGE_CODE);
                        } else {
                            setPicToView(head);//保存在SD卡中
                            upLoadPic(filePath, head.getWidth(), head.getHeight());
                        }
                    }
                }
                break;
            case REQUEST_CODE_SCAN:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // The scanner returns its text under "result"; the reply is
                        // {"data":[text]}.
                        String url = intent.getStringExtra("result");
                        JSONArray urlArray = new JSONArray();
                        urlArray.put(url);
                        JSONObject obj = new JSONObject();
                        obj.put("data", urlArray);
                        mCallbackContext.success(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each granted request resumes the step it interrupted; a denied or cancelled request
        // (empty grantResults) does nothing and the call gets no reply.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The same camera code serves two actions, so currentAction decides whether to
                    // take a photo or start the scanner.
                    if (currentAction.equals("ChoosePic")) {
                        takePhoto();
                    } else if (currentAction.equals("Scan")) {
                        Intent intent = new Intent(cordova.getActivity(), CaptureActivity.class);
                        cordova.startActivityForResult(this, intent, REQUEST_CODE_SCAN);
                    }
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_STORAGE_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Relies on head having been set by the CROP_TYPE branch that asked for this
                    // permission.
                    setPicToView(head);//保存在SD卡中
                    upLoadPic(filePath, head.getWidth(), head.getHeight());
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_ALBUM_CODE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    chosePhoto();
                }
                return;
            }

        }
    }

    /**
     * Runs a snippet in the page by loading a "javascript:" URL; it is posted to the UI thread
     * because the WebView is used there, which lets the HTTP and download callbacks call it too.
     */
    public void injectJS(final String jsString) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cordovaWebView.loadUrl("javascript:" + jsString);
            }
        });
    }

    private void downLoadUrls(final JSONArray urls) {
        // Formats the current time into the file name, so files from separate calls differ by time
        // as well as by index.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = df.format(new Date());
        final String saveFilePath = "/sdcard/myHead/" + date + downloadCount + ".jpg";
        try {
            // Downloads urls[downloadCount]; an index out of range throws JSONException, which is
            // only logged.
            DownUtil.DownLoadFile(urls.getString(downloadCount), saveFilePath, //传递参数是文件下载的网址
                    (new MyCallBack<File>() {
                        @Override
                        public void onSuccess(File result) {
                            super.onSuccess(result);

                            // Chains downloads one after another: with two URLs, file 0 finishes,
                            // the count becomes 1 and the method calls itself for URL 1; after
                            // that the count is 2, equals the length, and the indicator is hidden.
                            downloadCount++;
                            imgPaths.put(saveFilePath);
                            if (downloadCount == urls.length()) {
                                injectJS("hiddenActivityIndicator('下载成功')");
                            } else {
                                downLoadUrls(urls);
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            //重写错误回调方法
                            super.onError(ex, isOnCallback);
                            // An error hides the indicator and ends the chain; later URLs are
                            // never fetched.
                            injectJS("hiddenActivityIndicator('下载失败')");
                        }


                    }));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
