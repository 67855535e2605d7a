/*
 * Loads one native interstitial ad and shows it in a non-cancelable dialog once its image has
 * downloaded. execute parses the code id and image size and starts the load. On success, showAd
 * builds the dialog and assigns the view fields. bindDislikeAction and bindViewInteraction read
 * those fields, so they must run after that. loadAdImage shows the dialog only on an HTTP 200
 * image response. Events go to the callback stored by the latest execute call.
 */
package com.veldetra.plugin.tt;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.dsfy.qhjd.gf.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插屏广告
 */

public class TTNativeInteractionPlugin extends CordovaPlugin {
    /**
     * Shared AQuery for the logo and the first image load; loadAdImage uses a separate instance
     * for the load that opens the dialog.
     */
    private AQuery mAQuery;
    private CallbackContext callbackContext;

    private TTAdNative mTTAdNative;

    /**
     * Set by showAd from the newest dialog and read by the bind and image methods during the same
     * call.
     */
    private ImageView mAdImageView;
    private ViewGroup mRootView;
    private ImageView mCloseImageView;
    private TextView mDislikeView;
    private Dialog mAdDialog;

    @Override
    protected void pluginInitialize() {
        super.pluginInitialize();
        this.mTTAdNative = TTAdManagerHolder.get().createAdNative(this.cordova.getContext());
        this.mAQuery = new AQuery(cordova.getActivity());
    }

    /**
     * Returns true for every action; only show does anything.
     */
    @Override
    public boolean execute(String action, String args, CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
        // Defaults used when args fail to parse. Fields are read in order, so if codeId parses but
        // width is missing, the new codeId is kept and width and height stay 600.
        String codeId = "901121725";
        int width = 600;
        int height = 600;

        try {
            JSONObject jsonObject = new JSONObject(args);
            codeId = jsonObject.getString("codeId");
            width = jsonObject.getInt("width");
            height = jsonObject.getInt("height");
        } catch (JSONException e) {
            // Reports bad args with the callback kept open, then still loads with whatever values
            // were parsed.
            PluginResult result = new PluginResult(PluginResult.Status.ERROR, "参数错误");
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
        }

        if (action.equals("show")) {
            loadInteractionAd(codeId, width, height);
        }
        return true;
    }

    private void loadInteractionAd(String codeId, int width, int height) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(width, height)
                .setNativeAdType(2)//设置为插屏广告
                .build();
        this.mTTAdNative.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {

            @Override
            public void onError(int code, String message) {
                if (callbackContext != null) {
                    // error() closes the callback, so no later events reach JavaScript for this
                    // call.
                    callbackContext.error(message + ",code=" + code);
                }
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> list) {
                // Only the first ad is shown.
                if (list.get(0) == null) {
                    return;
                }
                showAd(list.get(0));
            }
        });
    }

    /**
     * Builds a new dialog on every show and replaces the field. The dialog is not cancelable, so
     * only the close icon, a dislike reason or an ad click closes it. It is shown by loadAdImage,
     * not here. The handlers keep this dialog, not the field, which a later show replaces.
     */
    private void showAd(TTNativeAd ad) {
        mAdDialog=new Dialog(cordova.getContext(),R.style.native_insert_dialog);
        final Dialog adDialog = mAdDialog;
        mAdDialog.setCancelable(false);
        mAdDialog.setContentView(R.layout.native_insert_ad_layout);
        mRootView = mAdDialog.findViewById(R.id.native_insert_ad_root);
        mAdImageView = mAdDialog.findViewById(R.id.native_insert_ad_img);

        // Minimum width and height are a third of the screen width and the maximum width is the
        // full width: on a 1080-pixel screen, 360 minimum and 1080 maximum. If the display metrics
        // are null, all three are 0.
        int imgStandardWidth = 0;
        final DisplayMetrics dm = cordova.getActivity().getResources().getDisplayMetrics();
        if (dm != null) {
            imgStandardWidth = dm.widthPixels;
        }
        int imgStandardHeight = imgStandardWidth / 3;
        mAdImageView.setMaxWidth(imgStandardWidth);
        mAdImageView.setMinimumWidth(imgStandardHeight);
        mAdImageView.setMinimumHeight(imgStandardHeight);

        mCloseImageView = mAdDialog.findViewById(R.id.native_insert_close_icon_img);
        mDislikeView = mAdDialog.findViewById(R.id.native_insert_dislike_text);

        mAQuery.id(mAdDialog.findViewById(R.id.native_insert_ad_logo)).image(ad.getAdLogo());

        mCloseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adDialog.dismiss();
            }
        });

        this.bindDislikeAction(ad);
        this.bindViewInteraction(ad);

        this.loadAdImage(ad);

    }

    /**
     * Choosing a dislike reason dismisses this call's dialog. If there is no dislike dialog, a
     * click on the text view does nothing.
     */
    private void bindDislikeAction(TTNativeAd ad) {
        final Dialog adDialog = mAdDialog;
        final TTAdDislike ttAdDislike = ad.getDislikeDialog(this.cordova.getActivity());
        if (ttAdDislike != null) {
            ttAdDislike.setDislikeInteractionCallback(new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int i, String s) {
                    adDialog.dismiss();
                }

                @Override
                public void onCancel() {

                }
            });
        }
        mDislikeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ttAdDislike != null) {
                    ttAdDislike.showDislikeDialog();
                }
            }
        });
    }

    private void bindViewInteraction(TTNativeAd ad) {
        final Dialog adDialog = mAdDialog;
        // Both lists hold only the image view.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(mAdImageView);

        List<View> creativeViews = new ArrayList<>();
        creativeViews.add(mAdImageView);

        // Either kind of click reports first and then closes the dialog. A show event only
        // reports, and keeps the callback for the clicks.
        ad.registerViewForInteraction(mRootView, clickViews, creativeViews, mDislikeView, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                if (ttNativeAd != null && callbackContext != null) {
                    callbackContext.success("广告" + ttNativeAd.getTitle() + "被点击");
                }

                adDialog.dismiss();
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                if (ttNativeAd != null && callbackContext != null) {
                    callbackContext.success("广告" + ttNativeAd.getTitle() + "被创意按钮被点击");
                }

                adDialog.dismiss();
            }

            @Override
            public void onAdShow(TTNativeAd ttNativeAd) {
                if (ttNativeAd != null && callbackContext != null) {
                    PluginResult result = new PluginResult(PluginResult.Status.OK, "广告" + ttNativeAd.getTitle() + "展示");
                    result.setKeepCallback(true);
                    callbackContext.sendPluginResult(result);
                }
            }
        });
    }



    /**
     * Loads the first image twice: first into the view through the shared AQuery when the image is
     * valid, then through a new AQuery whose callback opens the dialog. The second load skips the
     * validity check.
     */
    private void loadAdImage(TTNativeAd ad) {
        TTImage image;
        if (ad.getImageList() != null && !ad.getImageList().isEmpty()) {
            image = ad.getImageList().get(0);
            if (image != null && image.isValid()) {
                mAQuery.id(mAdImageView).image(image.getImageUrl());
            }
        }

        // With no images the dialog is never shown and nothing is reported.
        if (ad.getImageList() == null || ad.getImageList().isEmpty()) {
            return;
        }
        image = ad.getImageList().get(0);
        int width = image.getWidth();
        String imageUrl = image.getImageUrl();

        // 图片加载成功后再显示弹窗
        final Dialog adDialog = mAdDialog;
        AQuery aQuery = new AQuery(cordova.getContext());
        // The two true flags turn on memory and file caching, width is the target width for the
        // decoded bitmap, and 0 is passed as the fallback resource.
        aQuery.id(mAdImageView).image(imageUrl, true, true, width, 0, new BitmapAjaxCallback() {
            @Override
            protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                // super.callback puts the bitmap into the image view before the dialog is shown.
                super.callback(url, iv, bm, status);
                // Any other status, such as a failed download, leaves the dialog hidden and sends
                // no result.
                if (status.getCode() == 200) {
                    cordova.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adDialog.show();
                        }
                    });
                }
            }
        });
    }


}
