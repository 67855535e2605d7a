// Stand-in for the ad SDK's reward video: "showing" it reads the booked "videoUrl", then reports
// the reward ("rewardAmount", "rewardName"); no video is played.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import org.json.JSONObject;

public class TTRewardVideoAd {
    private final JSONObject mAd;
    private RewardAdInteractionListener mListener;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);
    }

    TTRewardVideoAd(JSONObject ad) {
        mAd = ad;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    /**
     * The activity is ignored and no player opens; the SDK plays the video in an activity of its
     * own.
     */
    public void showRewardVideoAd(Activity activity) {
        mListener.onAdShow();
        TTAdSdk.fetch(mAd.optString("videoUrl"), new TTAdSdk.Fetch() {
            @Override
            public void onProgress(long total, long current) {
            }

            @Override
            public void onEnd(long total, long current, boolean ok) {
                if (ok) {
                    mListener.onVideoComplete();
                    mListener.onRewardVerify(true, mAd.optInt("rewardAmount"), mAd.optString("rewardName"));
                    mListener.onAdClose();
                } else {
                    mListener.onVideoError();
                }
            }
        });
    }
}
