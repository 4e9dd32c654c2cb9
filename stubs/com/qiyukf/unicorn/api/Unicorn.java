// Stand-in for QiYu's Unicorn (a customer-service server, not served on Maven Central). No service server is
// reached: openServiceActivity opens the service screen by an intent carrying the title and the source.
package com.qiyukf.unicorn.api;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Unicorn {

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        Intent intent = new Intent("com.qiyukf.unicorn.action.SERVICE").putExtra("title", title)
                .putExtra("sourceUri", source.uri).putExtra("sourceTitle", source.title)
                .putExtra("sourceCustom", source.custom);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("Unicorn", "no service screen", e);
        }
    }
}
