// Stand-in for the ad SDK's native ad: a booked ad's fields, its clicks and show, its dislike
// reasons and, for a download ad (interaction type 4), the download of its "downloadUrl".
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class TTNativeAd {
    private final JSONObject mAd;
    private TTAppDownloadListener mDownloadListener;

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    TTNativeAd(JSONObject ad) {
        mAd = ad;
    }

    public String getTitle() {
        return mAd.optString("title");
    }

    public String getDescription() {
        return mAd.optString("description");
    }

    public List<TTImage> getImageList() {
        JSONObject image = mAd.optJSONObject("image");
        return image == null ? null : Collections.singletonList(new TTImage(image));
    }

    public TTImage getIcon() {
        JSONObject icon = mAd.optJSONObject("icon");
        return icon == null ? null : new TTImage(icon);
    }

    /** A plain grey placeholder for the ad platform's logo. */
    public Bitmap getAdLogo() {
        Bitmap logo = Bitmap.createBitmap(32, 16, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.GRAY);
        return logo;
    }

    public int getInteractionType() {
        return mAd.optInt("interactionType");
    }

    public void setActivityForDownloadApp(Activity activity) {
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        mDownloadListener = listener;
        listener.onIdle();
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           View dislikeView, final AdInteractionListener listener) {
        for (View view : clickViews) {
            view.setOnClickListener(v -> listener.onAdClicked(v, this));
        }
        for (View view : creativeViews) {
            view.setOnClickListener(v -> {
                listener.onAdCreativeClick(v, this);
                if (getInteractionType() == 4) {
                    download();
                }
            });
        }
        if (container.isAttachedToWindow()) {
            TTAdSdk.post(() -> listener.onAdShow(this));
        } else {
            container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    view.removeOnAttachStateChangeListener(this);
                    listener.onAdShow(TTNativeAd.this);
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                }
            });
        }
    }

    public TTAdDislike getDislikeDialog(Activity activity) {
        return new TTAdDislike(activity, mAd.optJSONArray("dislike"));
    }

    /**
     * Downloads only to count bytes: no file is saved or installed here, unlike the SDK, which
     * saves and installs the app.
     */
    private void download() {
        final String url = mAd.optString("downloadUrl");
        final String fileName = url.substring(url.lastIndexOf('/') + 1);
        final String appName = mAd.optString("appName");
        TTAdSdk.fetch(url, new TTAdSdk.Fetch() {
            @Override
            public void onProgress(long total, long current) {
                mDownloadListener.onDownloadActive(total, current, fileName, appName);
            }

            @Override
            public void onEnd(long total, long current, boolean ok) {
                if (ok) {
                    mDownloadListener.onDownloadFinished(total, fileName, appName);
                } else {
                    mDownloadListener.onDownloadFailed(total, current, fileName, appName);
                }
            }
        });
    }
}
