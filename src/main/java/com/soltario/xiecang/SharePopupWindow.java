/*
 * Builds a full-screen share panel over a Cordova web view and sends each tapped entry to a
 * ShareSDK platform share, a clipboard copy or a chain of image downloads. The constructor stores
 * the share text, URLs and JSON arguments, then inflates the layout and wires every entry to
 * onClick; it does not put the window on screen. onClick first reports success to the Cordova
 * callback, then dispatches by view id. Downloads fetch one URL at a time and share downloadCount
 * and imgPaths across callbacks; the "puhuo" type then hands the saved files to WeChat's timeline
 * screen. Progress and messages reach the page through injectJS.
 */
package com.soltario.xiecang;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 弹出分享界面
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

    LinearLayout shareWechat;
    LinearLayout shareWechattimeline;
    LinearLayout shareSina;
    LinearLayout shareQQ;
    LinearLayout shareQQZone;
    LinearLayout shareCopy;
    LinearLayout shareDownload;
    LinearLayout sharePuhuo;
    String shareUrl = "";
    String content = "";

    View canelView;
    TextView canelText;
    String iconUrl = "";
    /**
     * Index of the next URL to download; it also goes into each saved file name, so names within
     * one chain differ.
     */
    private int downloadCount = 0;
    /**
     * Paths of the files saved so far, in download order; these are the files the "puhuo" type
     * sends to WeChat.
     */
    private JSONArray imgPaths = new JSONArray();
    /**
     * Request code passed with the storage write permission request, from both the puhuo and the
     * download entries.
     */
    private final int MY_PERMISSIONS_REQUEST_CAMERA_CODE = 4;
    private Activity context;
    private CordovaWebView cordovaWebView;
    private CallbackContext callBack;
    static final String IMG_STR_URL = "http://www.sample-shop.example/shopshare/img/icon.png";
    /**
     * Static, so it keeps the last file name written for the "puhuo" type across instances.
     */
    private static String puhuoPath = "";

    public PlatformActionListener getPlatformActionListener() {
        return platformActionListener;
    }

    public void setPlatformActionListener(PlatformActionListener platformActionListener) {
        this.platformActionListener = platformActionListener;
    }

    /**
     * Given to every platform in shareAll; if the setter was never called, null is passed.
     */
    private PlatformActionListener platformActionListener;

    public SharePopupWindow(Activity cx, CordovaWebView webView, String shareUrl, String iconUrl, String title, String content, List<String> platList, JSONArray ja, CallbackContext callbackContext) {
        super();
        context = cx;
        // Empty or null arguments fall back to fixed defaults, so later builders never see an
        // empty page or icon URL.
        this.shareUrl = (shareUrl==null||shareUrl.length()<=0)? "http://www.sample-shop.example":shareUrl;
        this.content = content;
        // platList must be non-null and assigned before showShareWindow runs below, because
        // showOrDismissView iterates it.
        this.platList = platList;
        this.title = title;
        this.iconUrl = (iconUrl==null||iconUrl.length()<=0)?"http://www.sample-shop.example/shop_share/img/icon.png":iconUrl;
        this.ja = ja;
        this.callBack = callbackContext;
        downloadCount = 0;
        imgPaths = new JSONArray();
        cordovaWebView = webView;
        showShareWindow();
    }

    /**
     * The initializer runs before the constructor body, which replaces it with the caller's list.
     */
    public List<String> platList=new ArrayList<>();
    String title="鞋仓分享";

    public void showShareWindow() {
        // 一个自定义的布局，作为显示的内容
        mPop = LayoutInflater.from(context).inflate(R.layout.popup_share, null);
        // Every id looked up here must exist in popup_share, since each result gets a click
        // listener below without a null check.
        canelView = mPop.findViewById(R.id.share_canel);
        sharePuhuo = mPop.findViewById(R.id.share_puhuo);
        shareWechat = mPop.findViewById(R.id.share_wechat);
        shareWechattimeline = mPop.findViewById(R.id.share_wechattimeline);
        shareSina = mPop.findViewById(R.id.share_sina);
        shareQQ = mPop.findViewById(R.id.share_qq);
        shareQQZone = mPop.findViewById(R.id.share_qqzone);
        shareCopy = mPop.findViewById(R.id.share_copy);
        shareDownload = mPop.findViewById(R.id.share_download);
        canelText = mPop.findViewById(R.id.share_quxiao);
        showOrDismissView();
        // 设置弹出窗体的View
        this.setContentView(mPop);
        // 设置弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.FILL_PARENT);
        // 设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.FILL_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        canelView.setOnClickListener(this);
        sharePuhuo.setOnClickListener(this);
        shareWechat.setOnClickListener(this);
        shareWechattimeline.setOnClickListener(this);
        shareSina.setOnClickListener(this);
        shareQQ.setOnClickListener(this);
        shareQQZone.setOnClickListener(this);
        shareCopy.setOnClickListener(this);
        shareDownload.setOnClickListener(this);
        canelText.setOnClickListener(this);
    }

    JSONArray ja;

    private void showOrDismissView() {
        // Each entry overwrites the visibility set by the one before, so the last entry decides;
        // for example ["copy", "wechat"] hides the three entries. With an empty list the layout's
        // own visibility stays.
        for (String s : platList) {
            if (s.contains("publish")) {//放到发布到货圈
                this.show(true);
            } else if (s.contains("copy")) {/*复制*/
                this.show(true);
            } else if (s.contains("download")) {/*下载*/
                this.show(true);
            } else {
                this.show(false);
            }
        }
    }

    /**
     * The three optional entries always change together; the download entry uses INVISIBLE rather
     * than GONE, so it keeps its space in the layout.
     */
    private void show(boolean flag) {
        if (flag) {
            sharePuhuo.setVisibility(View.VISIBLE);
            shareCopy.setVisibility(View.VISIBLE);
            shareDownload.setVisibility(View.VISIBLE);
        } else {
            sharePuhuo.setVisibility(View.GONE);
            shareCopy.setVisibility(View.GONE);
            shareDownload.setVisibility(View.INVISIBLE);
        }
    }

    /* 弹出框 */
    private View mPop;

    /**
     * Chooses a per-platform builder by the clicked view id; any other id gets a plain text share
     * built from title, content and shareUrl. The type string picks the ShareSDK platform, and the
     * result goes to platformActionListener.
     */
    private void shareAll(String type, int shareId) {
        //初始化SDK
        ShareSDK.initSDK(context);

        Platform.ShareParams sp = null;

        if (shareId == R.id.share_sina) {
            sp = getSinaWeiBoShareParams();
        } else if (shareId == R.id.share_wechat) {
            sp = getWechatShareParams();
        } else if (shareId == R.id.share_wechattimeline) {
            sp = getWechatMomentsShareParams();
        } else if (shareId == R.id.share_qq) {
            sp = getQQShareParams();
        } else if (shareId == R.id.share_qqzone) {
            sp = getQZoneShareParams();
        } else {
            sp = new Platform.ShareParams();
            sp.setTitle(title);
            sp.setText(content);
            sp.text = content;
            sp.setUrl(shareUrl);
            sp.setShareType(Platform.SHARE_TEXT);
        }

        Platform platform = ShareSDK.getPlatform(context, type);
        platform.setPlatformActionListener(platformActionListener);
        platform.share(sp);
    }

    /**
     * Posts to the UI thread, so it can be called from download callbacks as well as from clicks.
     */
    public void injectJS(final String js) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cordovaWebView.loadUrl("javascript:" + js);
            }
        });
    }

    @Override
    public void onClick(View v) {

        try {
            // Runs before the switch, so every tap, including cancel, reports {publish:1} as
            // success to the Cordova callback.
            JSONObject data = new JSONObject();
            data.put("result", new JSONObject("{publish:1}"));

            this.callBack.success(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        switch (v.getId()) {
            case R.id.share_canel:
            /*取消*/
                closePopWindow();
                break;
            case R.id.share_puhuo:
                /*权限校验*/
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(context,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_CAMERA_CODE);
                } else {
                    final JSONArray url = getDownUrl();
                    // With no URLs the method returns before closing, so the panel stays visible.
                    if (url.length() == 0) {
                        return;
                    }
                    injectJS("showActivityIndicator('下载中...')");//async loadUrl
                    downloadPic(url, "puhuo");
                    // dismiss is called first, so the following closePopWindow finds the window
                    // not showing and does nothing.
                    this.dismiss();
                    closePopWindow();
                }
                break;
            case R.id.share_wechat:
                shareAll(Wechat.NAME, R.id.share_wechat);
                this.dismiss();
                closePopWindow();
                break;
            case R.id.share_wechattimeline:
                shareAll(WechatMoments.NAME, R.id.share_wechattimeline);
                closePopWindow();
                break;
            case R.id.share_sina:
                shareAll(SinaWeibo.NAME, R.id.share_sina);
                closePopWindow();
                break;
            case R.id.share_qq:
                shareAll(QQ.NAME, R.id.share_qq);

                closePopWindow();
                break;
            case R.id.share_qqzone:
                shareAll(QZone.NAME, R.id.share_qqzone);
                closePopWindow();
                break;
            case R.id.share_copy:
                copyStrUtils();
                closePopWindow();
                break;
            case R.id.share_download:
            /* 下载图片到相册*/
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(context,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_CAMERA_CODE);
                } else {
                    // An empty list skips everything here and leaves the panel open.
                    final JSONArray urls = getDownUrlWithDownLoad();
                    if (urls.length() > 0) {
                        injectJS("showActivityIndicator('下载中...')");//async loadUrl
                        downloadPic(urls, "");
                        this.dismiss();
                        closePopWindow();
                    }
                }
                break;
            case R.id.share_quxiao:
                closePopWindow();
                break;
            default:
                break;
        }
    }

    private Platform.ShareParams getWechatShareParams() {
        Wechat.ShareParams sp = new Wechat.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(title);
        sp.setText(content);
        sp.setUrl(shareUrl);
        sp.setImageUrl(iconUrl);
        return sp;
    }

    private Platform.ShareParams getWechatMomentsShareParams() {
        WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        // The title falls back to the content only when the title is null. For share_factory or
        // share_activity pages both are joined; for example title "A" and content "B" give
        // "A----B".
        String newTitle = (title != null) ? title : content;
        if (this.shareUrl.contains("share_factory") || this.shareUrl.contains("share_activity")) {//工厂&活动分享
            if (title != null && content != null) {
                newTitle = title + "----" + content;
            } else if (title != null) {
                newTitle = title;

            } else {
                newTitle = content;
            }
        }
        sp.setTitle(newTitle);
        sp.setText(content);
        sp.setUrl(shareUrl);
        sp.setImageUrl(iconUrl);
        return sp;
    }

    private Platform.ShareParams getQQShareParams() {
        QQ.ShareParams sp = new QQ.ShareParams();
        // Truncation writes back to the fields, so any later share from this window also uses the
        // shortened title (30 chars) and content (40 chars).
        if (title != null && title.length() > 30) {
            title = title.substring(0, 30);
        }
        if (content != null && content.length() > 40) {
            content = content.substring(0, 40);
        }
        sp.setTitle(title);
        sp.setTitleUrl(shareUrl);
        sp.setText(content);
        sp.setImageUrl(iconUrl);
        return sp;
    }

    private Platform.ShareParams getQZoneShareParams() {
        QZone.ShareParams sp = new QZone.ShareParams();
        sp.setTitle(title);
        sp.setTitleUrl(shareUrl); // 标题的超链接
        sp.setText(content);
        sp.setImageUrl(iconUrl);
        // The title doubles as the site name, and the page URL serves as both the title link and
        // the site link.
        sp.setSite(title);
        sp.setSiteUrl(shareUrl);
        return sp;
    }

    private Platform.ShareParams getSinaWeiBoShareParams() {
        SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
        // The page URL is appended directly after the content with no separator.
        sp.setText(content + shareUrl);
        sp.setImageUrl(iconUrl);
        return sp;
    }

    /**
     * Reads ja[0].para.downLoadUrl; any missing key, wrong type or empty ja prints the stack trace
     * and yields an empty array.
     */
    private JSONArray getDownUrl() {
        JSONArray downLoadUrl = new JSONArray();
        try {
            downLoadUrl = ja.getJSONObject(0).getJSONObject("para").getJSONArray("downLoadUrl");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return downLoadUrl;
    }

    /**
     * Same lookup as getDownUrl, but failures are swallowed silently and give an empty array.
     */
    private JSONArray getDownUrlWithDownLoad() {
        JSONArray downLoadUrl = new JSONArray();
        try {
            JSONObject e = this.ja.getJSONObject(0).getJSONObject("para");
            downLoadUrl = e.getJSONArray("downLoadUrl");
        } catch (Exception e) {
            downLoadUrl = new JSONArray();
        }
        return downLoadUrl;
    }

    /**
     * Does not reset downloadCount or imgPaths, so it goes on from their current values; the
     * constructor sets both to empty.
     */
    private void downloadPic(final JSONArray urls, final String type) {
        downLoadUrls(urls, type, this.callBack);
    }

    /**
     * Same chain as downloadPic with no type, so no WeChat step follows. It starts from the
     * first URL.
     */
    public void downloadOnePic(JSONArray urls) {
        downloadCount = 0;
        imgPaths = new JSONArray();
        downLoadUrls(urls, "", this.callBack);
    }

    private void downLoadUrls(final JSONArray urls, final String type, final CallbackContext callBack) {
        // The name is the current time to the second followed by downloadCount; for example the
        // third file of a chain ends in "2.jpg", so files from the same second differ by index.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = df.format(new Date());
        String saveFilePath = "";
        if (type.equals("puhuo")) {
            puhuoPath = date + downloadCount + ".jpg";
            saveFilePath = "/sdcard/myHead/" + puhuoPath;//批货保存地址
        } else {
            saveFilePath = "/sdcard/myHead/" + date + downloadCount + ".jpg";
        }
        try {
            final String savedPath = saveFilePath;
            // Fetches only urls[downloadCount]; the next download starts from this success
            // callback, so files arrive strictly one after another.
            DownUtil.DownLoadFile(urls.getString(downloadCount), savedPath, new MyCallBack<File>() {
                @Override
                public void onSuccess(File result) {
                    super.onSuccess(result);
                    downloadCount++;
                    imgPaths.put(savedPath);//请使用put方法来存取;
                    // When the count reaches the URL count, the chain is done; for example with 3
                    // URLs, the third success moves the count from 2 to 3 and ends the chain.
                    if (downloadCount == urls.length()) {// 所有的下载都成功
                        injectJS("hiddenActivityIndicator('下载成功')");
                        Log.d("下载图片", "下载成功");
                        if (type.equals("puhuo")) {
                            shareMultiplePictureToTimeLine(imgPaths);
                        }
                    } else {
                        downLoadUrls(urls, type, callBack);
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    injectJS("hiddenActivityIndicator('下载失败')");
                    callBack.error(new JSONObject());
                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void shareMultiplePictureToTimeLine(JSONArray paths) {
        Intent intent = new Intent();
        // Targets WeChat's timeline share screen by explicit component, so no app chooser appears.
        ComponentName comp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareToTimeLineUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        try {
            ArrayList<Uri> imageUris = new ArrayList<Uri>();

            for (int i = 0; i < paths.length(); i++) {
                File mFile = new File(paths.getString(i));        //getString(i) to be get by index
                // Paths whose file no longer exists are skipped, so the list sent may be shorter
                // than paths.
                if (mFile.exists()) {
                    imageUris.add(Uri.fromFile(mFile));
                }
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            context.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            injectJS("showAlert('请安装微信客户端')");
        }
    }

    private void copyStrUtils() {
        try {
            // Copies ja[0].para.copyUrl as plain text; on any failure nothing is copied and no
            // alert is shown.
            String copyStr = ja.getJSONObject(0).getJSONObject("para").getString("copyUrl");
            ClipboardManager myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData myClip = ClipData.newPlainText("text", copyStr);
            myClipboard.setPrimaryClip(myClip);
            injectJS("showAlert('已复制到粘贴板')");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void closePopWindow() {
        // The check makes repeated closes harmless, as several click branches dismiss before
        // calling this.
        if (this.isShowing()) {
            this.dismiss();
        }
    }
}
