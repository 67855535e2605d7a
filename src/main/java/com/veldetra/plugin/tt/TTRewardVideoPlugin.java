/*
 * Loads a rewarded video ad and plays it as soon as it loads, reporting to JavaScript only whether
 * playback completed or failed. execute parses the code id, user id and orientation, stores the
 * callback and, for show, calls loadAd. The load listener attaches the interaction listener and
 * then starts playback on the UI thread.
 */
package com.veldetra.plugin.tt;

import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class TTRewardVideoPlugin extends CordovaPlugin {

    private TTAdNative mTTAdNative;

    private CallbackContext callbackContext;

    @Override
    protected void pluginInitialize() {
        super.pluginInitialize();
        this.mTTAdNative = TTAdManagerHolder.get().createAdNative(this.cordova.getContext());
    }

    @Override
    public boolean execute(String action, String args, CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
        // Defaults used when args fail to parse. Fields are read in order, so a failure after
        // codeId keeps the parsed codeId with the default userId and orientation.
        String codeId = "901121365";
        String userId = "user123";
        int orientation = 1;
        try {
            JSONObject jsonObject = new JSONObject(args);
            codeId = jsonObject.getString("codeId");

            userId = jsonObject.getString("userId");
            orientation = jsonObject.getInt("orientation");

        } catch (JSONException e) {
            // Reports bad args with the callback kept open, then still loads with whatever values
            // were parsed.
            PluginResult result = new PluginResult(PluginResult.Status.ERROR, "参数错误");
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
        }

        if (action.equals("show")) {
            loadAd(codeId, userId, orientation);
        }
        return true;
    }


    private void loadAd(String codeId, String userId, int orientation) {
        Log.d("xxxxxx", "loadAd: 加载？？？？");
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setUserID(userId)//用户id
                .setOrientation(orientation)//期望视频的播放方向
                .build();
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("xxxxxx", "onError: " + message);
                // error() finishes the callback, so a load failure is the last result for this
                // call.
                callbackContext.error(message);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // Attached before the show call below, so playback events reach it from the start.
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {

                    }

                    @Override
                    public void onAdVideoBarClick() {

                    }

                    @Override
                    public void onAdClose() {

                    }

                    @Override
                    public void onVideoComplete() {
                        // success() here and error() below each end the callback, so only the
                        // first of completion or error reaches JavaScript; show, click, close and
                        // reward events send nothing.
                        callbackContext.success("激励视频播放完毕");
                    }

                    @Override
                    public void onVideoError() {
                        callbackContext.error("激励视频出错");
                    }

                    @Override
                    public void onRewardVerify(boolean b, int i, String s) {

                    }
                });
                // Showing needs the activity and runs on the UI thread.
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ad.showRewardVideoAd(cordova.getActivity());
                    }
                });
            }

            @Override
            public void onRewardVideoCached() {

            }
        });
    }

}
