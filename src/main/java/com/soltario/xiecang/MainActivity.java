package com.soltario.xiecang;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.lmplugin.LMPlugin;

public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }

    // Cordova hands on only the request codes it gave out itself; LMPlugin asks with its own codes.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (LMPlugin.instance != null) {
            LMPlugin.instance.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }
}
