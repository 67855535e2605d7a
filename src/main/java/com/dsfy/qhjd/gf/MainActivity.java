/*
 * Starts the ad SDK once through TTAdManagerHolder before Cordova loads launchUrl in the web view.
 */
package com.dsfy.qhjd.gf;

import android.os.Bundle;

import com.veldetra.plugin.tt.TTAdManagerHolder;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TTAdManagerHolder.init(this);
        loadUrl(launchUrl);
    }
}
