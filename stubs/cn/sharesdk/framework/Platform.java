// Stand-in for ShareSDK's Platform (a share and sign-in service, not served on Maven Central).
// share() hands the share to the platform's app as an ACTION_SEND intent carrying the platform's name and
// every param that was set. There is no sign-in service here: showUser() answers with an error, unless a
// test's own call to signIn() gave it a user's info.
package cn.sharesdk.framework;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    private static HashMap<String, Object> signedInUser;

    private final Context context;
    private final String name;
    private PlatformActionListener listener;

    Platform(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public static void signIn(HashMap<String, Object> userInfo) {
        signedInUser = userInfo;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * The listener's onComplete fires as soon as the intent starts, with an empty result map;
     * ShareSDK itself reports completion only once the platform says the share went through.
     */
    public void share(ShareParams sp) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .setPackage(name.startsWith("Wechat") ? "com.tencent.mm"
                        : name.equals("SinaWeibo") ? "com.sina.weibo" : "com.tencent.mobileqq")
                .putExtra("platform", name).putExtra(Intent.EXTRA_TEXT, sp.text).putExtra("text", sp.text)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (Map.Entry<String, Object> e : sp.params.entrySet()) {
            if (e.getValue() instanceof Integer) {
                intent.putExtra(e.getKey(), (int) (Integer) e.getValue());
            } else {
                intent.putExtra(e.getKey(), (String) e.getValue());
            }
        }
        try {
            context.startActivity(intent);
            if (listener != null) {
                listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
            }
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(this, ACTION_SHARE, e);
            }
        }
    }

    /**
     * The account argument is ignored here, whereas ShareSDK uses it to choose whose info to
     * fetch.
     */
    public void showUser(String account) {
        if (signedInUser != null) {
            listener.onComplete(this, ACTION_USER_INFOR, signedInUser);
        } else {
            listener.onError(this, ACTION_USER_INFOR, new IllegalStateException("no sign-in service"));
        }
    }

    public static class ShareParams {
        public String text;
        final HashMap<String, Object> params = new HashMap<>();

        public void setTitle(String title) {
            params.put("title", title);
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            params.put("url", url);
        }

        public void setTitleUrl(String titleUrl) {
            params.put("titleUrl", titleUrl);
        }

        public void setImageUrl(String imageUrl) {
            params.put("imageUrl", imageUrl);
        }

        public void setSite(String site) {
            params.put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            params.put("siteUrl", siteUrl);
        }

        public void setShareType(int shareType) {
            params.put("shareType", shareType);
        }
    }
}
