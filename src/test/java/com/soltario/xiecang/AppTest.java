/*
 * Base for the app's Robolectric tests: each test boots MainActivity, finds the WebView and
 * LMPlugin Cordova created, and drives the plugin through exec. Answer collects what the plugin
 * sends back, await and js pump the main looper so posted work and injected scripts land, and
 * server starts a loopback HTTP server whose requests are logged. Setup empties the two picture
 * folders first, so files from an earlier test can't satisfy a later assertion.
 */
package com.soltario.xiecang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.lmplugin.LMPlugin;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as it runs (MainActivity, Cordova, the LMPlugin that Cordova made) and serves files on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Set afresh in startApp before every test; webView is Cordova's view in the content frame and
     * plugin the instance its plugin manager holds.
     */
    MainActivity activity;
    SystemWebView webView;
    LMPlugin plugin;
    private HttpServer server;
    /**
     * Synchronized because the server handler adds entries on its own thread while the test thread
     * reads them.
     */
    final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startApp() {
        // Only files are deleted, not the folders; listFiles gives null for a folder not made yet,
        // hence the empty array.
        for (String dir : new String[]{"/sdcard/myHead", "/sdcard/xcimg"}) {
            File[] files = new File(dir).listFiles();
            for (File f : files == null ? new File[0] : files) {
                f.delete();
            }
        }
        // setup() drives create, start, resume and visible, so Cordova has built its WebView and
        // loaded its plugins when this returns.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = (SystemWebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Looked up by the service name the page uses, so tests call the very instance the page
        // would.
        plugin = (LMPlugin) webView.getCordovaWebView().getPluginManager().getPlugin("LMPlugin");
        shadowOf(activity).setCurrentFocus(webView); // the WebView holds focus on a device
        // Registers MediaScanner for the media authority, so resolver calls the plugin makes for
        // media reach it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** The device's media provider: Android asks it for a content URI of the camera's file:// output. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Both call and choosePicUploadsThePhoto use this one URI, so a test can check the camera
         * was told to write to it.
         */
        static final Uri PHOTO = Uri.parse("content://media/external/images/media/1");

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, PHOTO);
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The page's cordova.exec("LMPlugin", action, args). */
    Answer exec(String action, String args) throws Exception {
        // The Answer is made before execute so results sent during the call and later from other
        // threads land in one list.
        Answer answer = new Answer();
        plugin.execute(action, new JSONArray(args), answer);
        return answer;
    }

    class Answer extends CallbackContext {
        final List<PluginResult> results = new ArrayList<>();

        Answer() {
            super("LMPlugin1", webView.getCordovaWebView());
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            // success and error on a CallbackContext both end in this method, so one override
            // keeps both.
            results.add(result);
        }

        /**
         * Waits until a result exists, then checks the newest: getStatus is an int, so it is
         * compared with the Status ordinal, and the message doubles as the failure text.
         */
        JSONObject last(PluginResult.Status status) throws Exception {
            await(() -> !results.isEmpty());
            PluginResult result = results.get(results.size() - 1);
            assertEquals(result.getMessage(), status.ordinal(), result.getStatus());
            return new JSONObject(result.getMessage());
        }
    }

    /** The last script that the plugin injected into the page. */
    String js() {
        // Draining the main looper first lets loadUrl calls the plugin posted reach the WebView
        // before its last URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    void await(BooleanSupplier done) throws InterruptedException {
        // At most 300 turns of 20 ms, about 6 seconds; each turn idles the main looper so
        // callbacks posted by background downloads run.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    void installWechat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** GET /x answers the bytes of "/x"; /missing answers 404; POST /upload answers an avatar URL. */
    String server() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // ISO-8859-1 maps every byte to one char, so tests can search the body for a file's
            // raw bytes.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            requests.add(exchange.getRequestMethod() + " " + path + (body.isEmpty() ? "" : " " + body));
            // Any path but /upload is echoed back as the body, so a downloaded file's contents
            // name the URL it came from; paths starting with /missing still get 404.
            byte[] reply = (path.equals("/upload") ? "{data:{avatarUrls:'http://127.0.0.1/u.png'}}" : path)
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(path.startsWith("/missing") ? 404 : 200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The pictures saved under /sdcard/myHead/, in name order: their contents. */
    List<String> savedPictures() throws Exception {
        List<String> saved = new ArrayList<>();
        File[] files = new File("/sdcard/myHead").listFiles((dir, name) -> name.endsWith(".jpg"));
        java.util.Arrays.sort(files);
        for (File f : files) {
            // Read as UTF-8; with the echoing server each entry is a path such as "/a".
            saved.add(new String(java.nio.file.Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        }
        return saved;
    }
}
