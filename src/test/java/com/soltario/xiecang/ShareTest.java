/*
 * Opens the share popup through ThirdShare and checks each button: which optional buttons the
 * platform list shows, the intent each network button starts, copy, and the download and publish
 * chains that fetch pictures from the local server. share keeps the newest Answer in a field so
 * click can check that every button, cancel included, answers publish 1 before the next started
 * activity is read.
 */
package com.soltario.xiecang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;

/** ThirdShare: the share popup and what each of its buttons does. */
public class ShareTest extends AppTest {
    /**
     * Replaced by each share call; click and the waits read whichever is current.
     */
    Answer answer;

    SharePopupWindow share(String platforms, String para) throws Exception {
        answer = exec("ThirdShare", "[{platform:" + platforms + ",para:" + para + "}]");
        // The popup is the latest PopupWindow the application recorded, cast to SharePopupWindow
        // to reach its button fields.
        return (SharePopupWindow) shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    Intent click(SharePopupWindow popup, int id) throws Exception {
        popup.getContentView().findViewById(id).performClick();
        // Expected at once for every button; the activity is read afterwards and is null for
        // buttons such as cancel that start none.
        assertEquals("{\"result\":{\"publish\":1}}", answer.last(PluginResult.Status.OK).toString());
        return nextStarted();
    }

    @Test
    public void thirdShareShowsThePopupAndCancelClosesIt() throws Exception {
        // One round per cancel id; each round opens a new popup and both ids must close it.
        for (int cancel : new int[]{R.id.share_canel, R.id.share_quxiao}) {
            SharePopupWindow popup = share("['wechat']", "{title:'T'}");
            assertTrue(popup.isShowing());
            click(popup, cancel);
            assertFalse(popup.isShowing());
        }
    }

    @Test
    public void theLastPlatformDecidesTheOptionalButtons() throws Exception {
        // Only the last platform decides: an empty list shows sharePuhuo, a list ending in copy
        // shows shareDownload, and one ending in wechat hides sharePuhuo and shareCopy and makes
        // shareDownload INVISIBLE, which keeps its space in the layout.
        SharePopupWindow popup = share("[]", "{}");
        assertEquals(View.VISIBLE, popup.sharePuhuo.getVisibility());
        popup = share("['wechat','copy']", "{}");
        assertEquals(View.VISIBLE, popup.shareDownload.getVisibility());
        popup = share("['copy','wechat']", "{}");
        assertEquals(View.GONE, popup.sharePuhuo.getVisibility());
        assertEquals(View.GONE, popup.shareCopy.getVisibility());
        assertEquals(View.INVISIBLE, popup.shareDownload.getVisibility());
    }

    @Test
    public void eachPlatformGetsItsOwnShareParams() throws Exception {
        // Title and text are 45 characters each, so the cuts show: moments joins both with ----
        // uncut, while share_qq cuts the title to 30 and the text to 40.
        String para = "{shareUrl:'http://s/share_factory/1',title:'" + "t".repeat(45) + "',text:'" + "c".repeat(45)
                + "',shareIcon:'http://s/i.png'}";
        Intent wechat = click(share("['wechat']", para), R.id.share_wechat);
        assertEquals("com.tencent.mm", wechat.getPackage());
        assertEquals("Wechat", wechat.getStringExtra("platform"));
        assertEquals("http://s/share_factory/1", wechat.getStringExtra("url"));
        assertEquals("http://s/i.png", wechat.getStringExtra("imageUrl"));
        Intent moments = click(share("['wechat']", para), R.id.share_wechattimeline);
        assertEquals("t".repeat(45) + "----" + "c".repeat(45), moments.getStringExtra("title"));
        Intent qq = click(share("['wechat']", para), R.id.share_qq);
        assertEquals("t".repeat(30), qq.getStringExtra("title"));
        assertEquals("c".repeat(40), qq.getStringExtra("text"));
        assertEquals("com.tencent.mobileqq", click(share("['wechat']", para), R.id.share_qqzone).getPackage());
        // share_sina sends the text with a fixed site link appended straight after it.
        Intent weibo = click(share("['wechat']", "{text:'C'}"), R.id.share_sina);
        assertEquals("Chttp://www.sample-shop.example", weibo.getStringExtra(Intent.EXTRA_TEXT));
        // click reads the answer field, so a new Answer is set before building a popup by hand
        // with null strings and empty lists; its share_qq must still reach the package
        // share_qqzone uses.
        answer = new Answer();
        SharePopupWindow untitled = new SharePopupWindow(activity, webView.getCordovaWebView(), null, null, null, null,
                new ArrayList<String>(), new JSONArray(), answer);
        assertEquals("com.tencent.mobileqq", click(untitled, R.id.share_qq).getPackage());
    }

    @Test
    public void copyPutsTheLinkOnTheClipboard() throws Exception {
        click(share("['copy']", "{copyUrl:'http://s/c'}"), R.id.share_copy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://s/c", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("javascript:showAlert('已复制到粘贴板')", js());
    }

    @Test
    public void downloadSavesEachPictureInOrder() throws Exception {
        String url = server();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The pictures are fetched one after another, and the saved files must hold /a then /b,
        // matching the list order.
        click(share("['download']", "{downLoadUrl:['" + url + "/a','" + url + "/b']}"), R.id.share_download);
        await(() -> js().contains("hiddenActivityIndicator"));
        assertEquals("javascript:hiddenActivityIndicator('下载成功')", js());
        assertEquals(Arrays.asList("/a", "/b"), savedPictures());
    }

    @Test
    public void aFailedDownloadEndsTheChainWithAnError() throws Exception {
        String url = server();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(share("['download']", "{downLoadUrl:['" + url + "/missing','" + url + "/b']}"), R.id.share_download);
        // Two results: publish 1 from the click, then the error; the chain must stop at the 404,
        // so /b is never requested.
        await(() -> answer.results.size() == 2);
        answer.last(PluginResult.Status.ERROR);
        assertEquals("javascript:hiddenActivityIndicator('下载失败')", js());
        assertEquals(Arrays.asList("GET /missing"), requests);
    }

    @Test
    public void publishSendsTheSavedPicturesToMoments() throws Exception {
        String url = server();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(share("['publish']", "{downLoadUrl:['" + url + "/a','" + url + "/b']}"), R.id.share_puhuo);
        // Publishing waits for both downloads, so the send to the moments screen is awaited rather
        // than read at once.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent moments = nextStarted();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, moments.getAction());
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", moments.getComponent().getClassName());
        ArrayList<Uri> pictures = moments.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, pictures.size());
        assertEquals(Arrays.asList("/a", "/b"), savedPictures());
    }

    @Test
    public void publishWithoutWechatAlertsInsteadOfCrashing() throws Exception {
        String url = server();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // checkActivities(true) makes startActivity throw when nothing resolves the intent, so the
        // plugin must catch that and alert instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        click(share("['publish']", "{downLoadUrl:['" + url + "/a']}"), R.id.share_puhuo);
        await(() -> js().contains("showAlert"));
        assertEquals("javascript:showAlert('请安装微信客户端')", js());
    }

    @Test
    public void downloadOnePicSavesThePicturesEachTime() throws Exception {
        String url = server();
        SharePopupWindow popup = share("['download']", "{}");
        for (String picture : new String[]{"/a", "/b"}) {
            // The page is reset first so the wait can't match the previous round's success script;
            // downloadOnePic is called directly on the same popup twice.
            webView.loadUrl("about:blank");
            popup.downloadOnePic(new JSONArray("['" + url + picture + "']"));
            await(() -> js().contains("hiddenActivityIndicator('下载成功')"));
            assertTrue(savedPictures().contains(picture));
        }
    }
}
