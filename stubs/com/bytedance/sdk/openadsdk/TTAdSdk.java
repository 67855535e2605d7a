// Stand-in for the ad SDK, which no registry serves: it serves the ads that a caller booked with
// book() in place of the ad server, and reads their creatives' URLs in place of its downloader.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TTAdSdk {
    private static final Map<String, JSONArray> BOOKED = new HashMap<>();
    private static TTAdManager sAdManager;

    public static void init(Context context, TTAdConfig config) {
        sAdManager = new TTAdManager();
    }

    public static TTAdManager getAdManager() {
        if (sAdManager == null) {
            throw new IllegalStateException("TTAdSdk.init has not been called");
        }
        return sAdManager;
    }

    /**
     * Stand-in only: books the ads of a JSON object that maps code ids to arrays of ads, each with
     * its "kind" (banner, interstitial or reward) and the fields that TTNativeAd and
     * TTRewardVideoAd read.
     */
    public static void book(String json) throws JSONException {
        JSONObject ads = new JSONObject(json);
        for (Iterator<String> ids = ads.keys(); ids.hasNext(); ) {
            String codeId = ids.next();
            BOOKED.put(codeId, ads.getJSONArray(codeId));
        }
    }

    /** The ads booked for the slot's code id of that kind (reward videos of its orientation). */
    static List<JSONObject> find(AdSlot slot, String kind) {
        List<JSONObject> found = new ArrayList<>();
        JSONArray ads = BOOKED.get(slot.mCodeId);
        for (int i = 0; ads != null && i < ads.length() && found.size() < slot.mAdCount; i++) {
            JSONObject ad = ads.optJSONObject(i);
            if (ad != null && kind.equals(ad.optString("kind"))
                    && (!kind.equals("reward") || ad.optInt("orientation", 1) == slot.mOrientation)) {
                found.add(ad);
            }
        }
        return found;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    interface Fetch {
        void onProgress(long total, long current);

        void onEnd(long total, long current, boolean ok);
    }

    /** Reads url on a background thread and reports each chunk and the end on the main thread. */
    static void fetch(final String url, final Fetch fetch) {
        new Thread(() -> {
            long total = -1;
            long current = 0;
            boolean ok;
            try {
                URLConnection connection = new URL(url).openConnection();
                total = connection.getContentLengthLong();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        current += n;
                        final long read = current, length = total;
                        post(() -> fetch.onProgress(length, read));
                    }
                }
                ok = true;
            } catch (IOException e) {
                ok = false;
            }
            final long read = current, length = total;
            final boolean end = ok;
            post(() -> fetch.onEnd(length, read, end));
        }).start();
    }
}
