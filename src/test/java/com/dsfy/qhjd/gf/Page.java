package com.dsfy.qhjd.gf;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * What a web page does through Cordova's bridge: takes the plugin from the web view's
 * PluginManager, calls execute, and keeps the results that reach the page with their status: as in
 * Cordova's CallbackContext, none after the first result that does not keep the callback.
 */
class Page extends CallbackContext {
    final List<String> results = new ArrayList<>();
    private boolean done;

    private Page(CordovaWebView webView) {
        super("page", webView);
    }

    static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Page call(MainActivity activity, String service, String action, String args) throws Exception {
        CordovaWebView webView = ReflectionHelpers.getField(activity, "appView");
        Page page = new Page(webView);
        webView.getPluginManager().getPlugin(service).execute(action, args, page);
        return page;
    }

    /** Runs the main looper until done holds or five seconds have passed. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
    }

    @Override
    public void sendPluginResult(PluginResult result) {
        if (done) {
            return;
        }
        done = !result.getKeepCallback();
        results.add((result.getStatus() == PluginResult.Status.OK.ordinal() ? "OK " : "ERROR ")
                + result.getStrMessage());
    }
}
