package com.veldetra.plugin.tt;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Initialises the ad SDK once for the app and hands its TTAdManager to the plugins.
 */
public class TTAdManagerHolder {
    // The app's id and name on the ad platform.
    private static final String APP_ID = "5000000";
    private static final String APP_NAME = "qhjd";

    private static boolean sInit;

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context) {
        if (!sInit) {
            TTAdSdk.init(context, new TTAdConfig.Builder().appId(APP_ID).appName(APP_NAME).build());
            sInit = true;
        }
    }
}
