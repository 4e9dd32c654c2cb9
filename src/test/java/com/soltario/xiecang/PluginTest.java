/*
 * Calls each non-share plugin action as the page does and checks the JSON answered, activities
 * started, scripts injected, files under /sdcard and requests the local server logged. Permission
 * prompts and the camera, album, crop and scanner screens are answered by feeding results back to
 * MainActivity in the order a user meets them.
 */
package com.soltario.xiecang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import cn.sharesdk.framework.Platform;

import com.alipay.sdk.app.PayTask;
import com.google.zxing.client.android.decode.CaptureActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.apache.cordova.PluginResult;
import org.apache.cordova.PluginResult.Status;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The plugin's actions other than ThirdShare, each as the page calls it. */
public class PluginTest extends AppTest {

    @After
    public void signOutAndUnpay() {
        // Clears the signed-in user and the paid answer some tests set, so each test starts
        // unsigned and unpaid.
        Platform.signIn(null);
        PayTask.answerPaid(false);
    }

    IntentForResult nextForResult() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Grants the permission on the application so later checks pass, then hands MainActivity the
     * pending request's result as RESULT_OK (-1) with the names and grant extras; MainActivity
     * forwards it to the plugin.
     */
    void answerPermission(String permission) {
        Intent request = nextForResult().intent;
        shadowOf(activity.getApplication()).grantPermissions(permission);
        shadowOf(activity).receiveResult(request, -1, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
    }

    /** ChoosePic as the page calls it, then a tap on the picture window's button. */
    Answer choosePic(String imgUrl, String imgType, int button) throws Exception {
        Answer answer = exec("ChoosePic", "[{imgUrl:'" + imgUrl + "',imgType:'" + imgType + "'}]");
        // The picture window is the latest PopupWindow the application recorded, so this must
        // follow right after the exec that opened it.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(button).performClick();
        return answer;
    }

    @Test
    public void chooseLocationAnswersThePickedPlace() throws Exception {
        Answer answer = exec("ChooseLocation", "[]");
        // Taps items 1, 1 and 0 in the three lists that open in turn; the answer must hold the
        // matching province, city and district.
        for (int item : new int[]{1, 1, 0}) {
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(item);
        }
        assertEquals("{\"province\":\"广东省\",\"city\":\"深圳市\",\"district\":\"南山区\"}",
                answer.last(Status.OK).getJSONObject("data").toString());
    }

    @Test
    public void thirdLoginAnswersTheWechatUser() throws Exception {
        installWechat();
        // Wechat is installed but no user is signed in, so this first call must fail; after
        // Platform.signIn the user map must come back under data.
        assertEquals("登录失败", exec("ThirdLogin", "[]").last(Status.ERROR).getString("errorReason"));
        HashMap<String, Object> user = new HashMap<>();
        user.put("nickname", "小鞋");
        Platform.signIn(user);
        assertEquals("小鞋", exec("ThirdLogin", "[]").last(Status.OK).getJSONObject("data").getString("nickname"));
    }

    @Test
    public void withoutWechatLoginAndWechatPayAnswerAnError() throws Exception {
        // Without installWechat both login and Wechat pay must fail with the same errorReason.
        assertEquals("请安装微信客户端", exec("ThirdLogin", "[]").last(Status.ERROR).getString("errorReason"));
        assertEquals("请安装微信客户端", exec("Pay", "[{platform:'wechatpay',para:{}}]").last(Status.ERROR).getString("errorReason"));
    }

    @Test
    public void qiYuServiceOpensTheServiceScreen() throws Exception {
        // The args map onto the started screen's extras: title stays title, urlString becomes
        // sourceUri and sessionTitle becomes sourceTitle.
        exec("QiYuService", "[{title:'客服',urlString:'http://s/p',sessionTitle:'商品'}]");
        Intent service = nextStarted();
        assertEquals("客服", service.getStringExtra("title"));
        assertEquals("http://s/p", service.getStringExtra("sourceUri"));
        assertEquals("商品", service.getStringExtra("sourceTitle"));
    }

    @Test
    public void alipayAnswersSuccessOnlyFor9000() throws Exception {
        // Unpaid by default, so the first order must fail; after answerPaid(true) the same order
        // must answer datas "success".
        assertEquals("订单支付失败", exec("Pay", "[{platform:'alipay',para:'order'}]").last(Status.ERROR).getString("errorReason"));
        PayTask.answerPaid(true);
        Answer paid = exec("Pay", "[{platform:'alipay',para:'order'}]");
        assertEquals("success", paid.last(Status.OK).getJSONObject("data").getString("datas"));
    }

    @Test
    public void wechatPayHandsTheRequestToWechat() throws Exception {
        installWechat();
        // prepayid and package must reach the intent for the Wechat package as prepayId and
        // packageValue.
        exec("Pay", "[{platform:'wechatpay',para:{appid:'a',partnerid:'p',prepayid:'pp',noncestr:'n',timestamp:'1',sign:'s',package:'Sign=WXPay'}}]");
        Intent pay = nextStarted();
        assertEquals("com.tencent.mm", pay.getPackage());
        assertEquals("pp", pay.getStringExtra("prepayId"));
        assertEquals("Sign=WXPay", pay.getStringExtra("packageValue"));
    }

    @Test
    public void scanAnswersTheScannedText() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Answer answer = exec("Scan", "[]");
        // Lets main-looper work due within the next 100 ms run, so the scanner start has been
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent scan = nextForResult().intent;
        // The scanner is launched with the plugin's own intent; its form's first child takes the
        // text and the second submits it.
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("http://s/q");
        form.getChildAt(1).performClick();
        // The scanner's result code and intent go back to MainActivity, and the text must return
        // as the first item of the data array.
        shadowOf(activity).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("http://s/q", answer.last(Status.OK).getJSONArray("data").getString(0));
    }

    @Test
    public void scanOpensTheScannerOnceTheCameraIsGranted() throws Exception {
        // No camera grant this time: the scanner may start only once the prompt is answered.
        exec("Scan", "[]");
        answerPermission(Manifest.permission.CAMERA);
        assertEquals(CaptureActivity.class.getName(), nextForResult().intent.getComponent().getClassName());
    }

    @Test
    public void takePhotoStartsTheCameraOnceGranted() throws Exception {
        // No grant either; the test ends at the camera start, so the upload URL is never
        // contacted.
        choosePic("http://127.0.0.1:9/upload", "demand", R.id.first);
        answerPermission(Manifest.permission.CAMERA);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, nextForResult().intent.getAction());
    }

    @Test
    public void choosePicUploadsThePhoto() throws Exception {
        String url = server();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Answer answer = choosePic(url + "/upload", "demand", R.id.first);
        Intent camera = nextForResult().intent;
        assertEquals(MediaScanner.PHOTO, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // A 4×3 PNG is written where the photo is expected before the camera result arrives; only
        // the bytes matter, not the .jpg name.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", new File("/sdcard/xcimg/xcimage.jpg"));
        shadowOf(activity).receiveResult(camera, -1, new Intent());
        // The answer must join the URL from the server's upload reply with the picture's 4 by 3
        // size, and the first request must be a multipart form with a pictures part.
        assertEquals("{\"url\":\"http:\\/\\/127.0.0.1\\/u.png\",\"width\":4,\"height\":3}",
                answer.last(Status.OK).getJSONObject("data").toString());
        assertTrue(requests.get(0).contains("name=\"pictures\""));
    }

    @Test
    public void aHeaderPictureIsCroppedSavedAndUploaded() throws Exception {
        String url = server();
        // With storage mounted and the album button chosen, the storage prompt comes before the
        // album; its content URI then leads to a crop asking for 150-wide output.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Answer answer = choosePic(url + "/upload", "header", R.id.second);
        answerPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent album = nextForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        shadowOf(activity).receiveResult(album, -1, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = nextForResult().intent;
        assertEquals(150, crop.getIntExtra("outputX", 0));
        // The crop's 150×150 bitmap must be saved as myHead/xiecang.jpg and its width reported in
        // the answer.
        shadowOf(activity).receiveResult(crop, -1, new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
        assertEquals(150, answer.last(Status.OK).getJSONObject("data").getInt("width"));
        assertTrue(new File("/sdcard/myHead/xiecang.jpg").exists());
    }

    @Test
    public void aCroppedPhotoIsUploadedOnceItIsSaved() throws Exception {
        String url = server();
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Camera variant of the header flow: camera and crop results arrive first and the storage
        // prompt only after them, so saving and uploading must wait for that grant.
        Answer answer = choosePic(url + "/upload", "header", R.id.first);
        shadowOf(activity).receiveResult(nextForResult().intent, -1, new Intent());
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(nextForResult().intent, -1, new Intent().putExtra("data", cropped));
        answerPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(150, answer.last(Status.OK).getJSONObject("data").getInt("width"));
        byte[] saved = java.nio.file.Files.readAllBytes(new File("/sdcard/myHead/xiecang.jpg").toPath());
        // Both sides use ISO-8859-1, as server() does for bodies, so the saved JPEG bytes match
        // the request one to one.
        assertTrue(requests.get(0).contains(new String(saved, java.nio.charset.StandardCharsets.ISO_8859_1)));
    }

    @Test
    public void infoAnswersVersionPushAndToken() throws Exception {
        assertEquals("{\"version\":\"1.0\",\"ifPush\":true,\"token\":\"\"}",
                exec("OtherFunc", "[{func:'info'}]").last(Status.OK).getJSONObject("data").toString());
    }

    @Test
    public void closeAndOpenPushAreSaved() throws Exception {
        // closePush answers an empty object, and info must report ifPush false until openPush
        // turns it back on.
        assertEquals("{}", exec("OtherFunc", "[{func:'closePush'}]").last(Status.OK).toString());
        assertEquals(false, exec("OtherFunc", "[{func:'info'}]").last(Status.OK).getJSONObject("data").get("ifPush"));
        exec("OtherFunc", "[{func:'openPush'}]");
        assertEquals(true, exec("OtherFunc", "[{func:'info'}]").last(Status.OK).getJSONObject("data").get("ifPush"));
    }

    @Test
    public void downloadImgSavesItsPictureEachTime() throws Exception {
        String url = server();
        // Two rounds prove a second download works after the first; the echoing server makes each
        // file's content its own path.
        for (String picture : new String[]{"/a", "/b"}) {
            assertEquals("{}", exec("OtherFunc", "[{func:'downloadImg',info:'" + url + picture + "'}]").last(Status.OK).toString());
            // read before the main looper runs, or a quick download has already hidden the indicator
            assertEquals("javascript:showActivityIndicator('下载中...')", shadowOf(webView).getLastLoadedUrl());
            // The hide script is injected once the download has finished, so waiting for it is
            // waiting for the file.
            await(() -> js().contains("hiddenActivityIndicator"));
            assertEquals("javascript:hiddenActivityIndicator('下载成功')", js());
            assertTrue(savedPictures().contains(picture));
        }
    }

    @Test
    public void safariOpensTheUrlInsideOrOutside() throws Exception {
        // Without inner the URL opens through ACTION_VIEW outside the app; with inner:1
        // WebActivity starts, built here from that intent to read what its WebView loaded.
        exec("OtherFunc", "[{func:'safari',url:'http://s/x'}]");
        Intent outside = nextStarted();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://s/x", outside.getDataString());
        exec("OtherFunc", "[{func:'safari',url:'http://s/y',inner:1}]");
        WebActivity inside = Robolectric.buildActivity(WebActivity.class, nextStarted()).setup().get();
        WebView page = (WebView) ((ViewGroup) inside.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://s/y", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void registerEventRecordsTheEvent() throws Exception {
        exec("OtherFunc", "[{func:'registerEvent',eventName:'buy'}]");
        assertEquals("event buy", ShadowLog.getLogsForTag("MobclickAgent").get(0).msg);
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() throws Exception {
        assertEquals("{}", exec("OtherFunc", "[{func:'copy',info:'abc'}]").last(Status.OK).toString());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("abc", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("javascript:showAlert('已复制到粘贴板')", js());
    }

    @Test
    public void anUnknownFuncAnswersAnError() throws Exception {
        // An unknown func is answered with an error whose errorReason sits under data.
        assertEquals("{\"data\":{\"errorReason\":\"错误\"}}", exec("OtherFunc", "[{func:'x'}]").last(Status.ERROR).toString());
    }

    @Test
    public void publicCallsBuildSignAndTellTheVersion() throws Exception {
        // The arguments come as partner, seller, subject, body, fee and trade number, yet the
        // string must order them partner, seller_id, out_trade_no, subject, body, total_fee, each
        // value quoted.
        String order = plugin.getOrderInfo("P", "S", "T", "D", "0.01", "O1", "http://s/n");
        assertTrue(order.startsWith("partner=\"P\"&seller_id=\"S\"&out_trade_no=\"O1\"&subject=\"T\"&body=\"D\"&total_fee=\"0.01\""));
        // A fresh RSA key; its private key encodes as PKCS#8, the form sign expects once
        // Base64-encoded.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String sign = plugin.sign(order, Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()));
        // The signature must verify with the public half over the same UTF-8 bytes of the order.
        Signature verify = Signature.getInstance("SHA1withRSA");
        verify.initVerify(keys.getPublic());
        verify.update(order.getBytes("UTF-8"));
        assertTrue(verify.verify(Base64.getDecoder().decode(sign)));
        assertEquals("sign_type=\"RSA\"", plugin.getSignType());
        assertEquals("1.0", plugin.getAppVersionName(activity));
    }
}
