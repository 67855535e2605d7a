// Stand-in for the ad SDK's loader: it answers on the main thread from the booked ads.
package com.bytedance.sdk.openadsdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TTAdNative {
    static final int NO_AD = 20001;

    public interface NativeAdListener {
        void onError(int code, String message);

        void onNativeAdLoad(List<TTNativeAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public void loadNativeAd(final AdSlot slot, final NativeAdListener listener) {
        TTAdSdk.post(() -> {
            List<TTNativeAd> ads = new ArrayList<>();
            for (JSONObject ad : TTAdSdk.find(slot, slot.mNativeAdType == 1 ? "banner" : "interstitial")) {
                ads.add(new TTNativeAd(ad));
            }
            if (ads.isEmpty()) {
                listener.onError(NO_AD, "no ad for code id " + slot.mCodeId);
            } else {
                listener.onNativeAdLoad(ads);
            }
        });
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        TTAdSdk.post(() -> {
            List<JSONObject> ads = TTAdSdk.find(slot, "reward");
            if (ads.isEmpty()) {
                listener.onError(NO_AD, "no reward video for code id " + slot.mCodeId);
            } else {
                listener.onRewardVideoAdLoad(new TTRewardVideoAd(ads.get(0)));
                // Sent at once here, though nothing is downloaded; the SDK sends it after caching
                // the video file.
                listener.onRewardVideoCached();
            }
        });
    }
}
