// Stand-in for the ad SDK's dislike dialog: a plain list of the ad's booked reasons.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.AlertDialog;

import org.json.JSONArray;

public class TTAdDislike {
    private final Activity mActivity;
    private final String[] mReasons;
    private DislikeInteractionCallback mCallback;

    public interface DislikeInteractionCallback {
        void onSelected(int position, String reason);

        void onCancel();
    }

    TTAdDislike(Activity activity, JSONArray reasons) {
        mActivity = activity;
        mReasons = new String[reasons == null ? 0 : reasons.length()];
        for (int i = 0; i < mReasons.length; i++) {
            mReasons[i] = reasons.optString(i);
        }
    }

    public void setDislikeInteractionCallback(DislikeInteractionCallback callback) {
        mCallback = callback;
    }

    public void showDislikeDialog() {
        new AlertDialog.Builder(mActivity)
                .setItems(mReasons, (dialog, which) -> mCallback.onSelected(which, mReasons[which]))
                .setOnCancelListener(dialog -> mCallback.onCancel())
                .show();
    }
}
