package com.dsfy.qhjd.gf;

import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app with Robolectric as its host (see the README): opens MainActivity, books the ads
 * of the JSON file -Dapp.ads in the ad SDK stand-in, sends the call -Dapp.service, -Dapp.action,
 * -Dapp.args as Cordova's bridge does, and prints each result.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        MainActivity activity = Page.open();
        String service = System.getProperty("app.service");
        if (service == null) {
            System.out.println("MainActivity started; no call given");
            return;
        }
        String ads = System.getProperty("app.ads");
        if (ads != null) {
            TTAdSdk.book(new String(Files.readAllBytes(Paths.get(ads)), StandardCharsets.UTF_8));
        }
        Page page = Page.call(activity, service, System.getProperty("app.action", "show"),
                System.getProperty("app.args", "{}"));
        Page.await(() -> !page.results.isEmpty());
        System.out.println(page.results.isEmpty() ? "no result" : String.join("\n", page.results));
    }
}
