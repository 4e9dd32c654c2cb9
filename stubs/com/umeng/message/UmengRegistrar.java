// Stand-in for Umeng's registrar (a push server, not served on Maven Central): with no push server there is
// no registration id.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

    public static String getRegistrationId(Context context) {
        return "";
    }
}
