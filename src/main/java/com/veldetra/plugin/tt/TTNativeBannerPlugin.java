/*
 * Shows a single native banner ad from the ad SDK at the bottom of the Cordova activity and
 * reports its events to JavaScript. pluginInitialize creates the SDK client and, on the UI thread,
 * attaches one bottom-centred container sized from the screen width. execute then either loads an
 * ad into that container or empties it. A loaded ad is inflated from a layout and bound in
 * setAdData, and the SDK listeners send show and click results through the callback stored by the
 * latest execute call. The action button is kept in a field so the shared download listener writes
 * progress into whichever ad is current.
 */
package com.veldetra.plugin.tt;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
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

public class TTNativeBannerPlugin extends CordovaPlugin {
    private TTAdNative mTTAdNative;
    /**
     * The one container every ad goes into; it is added to the content view once and afterwards
     * only emptied or refilled, never removed.
     */
    private FrameLayout mBannerContainer;
    /**
     * Button of the ad now shown. mDownloadListener writes into it, so it is reassigned on each
     * bind and nulled before a new view is added and on destroy.
     */
    private Button mCreativeButton;

    /**
     * Callback of the most recent execute call. Every listener reads this field when its event
     * fires, so events from an earlier ad go to the newest caller.
     */
    private CallbackContext callbackContext;
    private AQuery mAQuery;
    /**
     * Size last applied to the container; loadBannerAd compares new sizes against these to decide
     * whether the layout params need updating.
     */
    private int x;
    private int y;

    @Override
    protected void pluginInitialize() {
        super.pluginInitialize();
        this.mTTAdNative = TTAdManagerHolder.get().createAdNative(this.cordova.getContext());
        this.mBannerContainer = new FrameLayout(this.cordova.getContext());

        // View work must run on the UI thread. Until this runnable has run, the container has no
        // layout params and loadBannerAd skips resizing.
        this.cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mAQuery = new AQuery(cordova.getActivity());
                ViewGroup contentView = cordova.getActivity().findViewById(android.R.id.content);
                mBannerContainer.setLayoutParams(getBannerLayoutParams() );

                contentView.addView(mBannerContainer);

            }
        });

    }

    /**
     * Full screen width by the derived banner height, pinned to the bottom centre; it also stores
     * that size in x and y as a side effect.
     */
    private FrameLayout.LayoutParams getBannerLayoutParams(){
        x = this.getDefBannerX();
        y = this.getDefBannerY();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(x,y);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        return params;
    }

    private int getDefBannerX(){
        Point point = new Point();
        cordova.getActivity().getWindowManager().getDefaultDisplay().getSize(point);
       return point.x;
    }
    /**
     * Keeps a fixed 600:195 width-to-height ratio from the screen width: a width of 1080 gives
     * 1080 / 600 * 195 = 351, and 720 gives 234. Float division keeps the fraction until rounding.
     */
    private int getDefBannerY(){
        Point point = new Point();
        cordova.getActivity().getWindowManager().getDefaultDisplay().getSize(point);
        Log.i("[screensize]","" + point.x + "|y=" + Math.round(point.x / 600F * 195 ));
        return Math.round(point.x / 600F * 195 );
    }

    @Override
    public boolean execute(String action, String args, CallbackContext callbackContext) {
        // Default used when args lack codeId or fail to parse.
        String codeId = "901121987";

        try {
            JSONObject jsonObject = new JSONObject(args);
            codeId = jsonObject.getString("codeId");
            Log.i("[TTBanner]","codeId: "+codeId);

        } catch (JSONException e) {
            // The error is sent with the callback kept open and execution goes on with the default
            // id, so a show still loads an ad.
            PluginResult result = new PluginResult(PluginResult.Status.ERROR, "参数错误:" + e);
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
        }


        // Stored before dispatch so the load listeners started below report to this call.
        this.callbackContext = callbackContext;
        if (action.equals("show")) {

            // Screen size is read again on every show, so a changed display width, for example
            // after rotation, resizes the container.
            loadBannerAd(codeId,getDefBannerX(),getDefBannerY());
        }else if(action.equals("close")){
            this.cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only empties the container; no result is sent for close.
                    mBannerContainer.removeAllViews();
                }
            });
        }
        return true;
    }


    /**
     *  加载广告
     */
    private void loadBannerAd(String codeId,int x,int y){

        // Null until pluginInitialize's UI runnable has set the params; then no resize happens and
        // x and y stay unchanged, so a later show retries.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mBannerContainer.getLayoutParams();
        Log.i("[layoutParam]","layoutParams: " + layoutParams);
        if(x != this.x){
            if (layoutParams != null){
                this.x = x;
                layoutParams.width = x;
            }
        }
        if(y != this.y){
            if (layoutParams != null){
                this.y = y;
                layoutParams.height = y;
            }
        }

        // Asks for a single ad with images sized to the current banner box.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(this.getDefBannerX(), this.getDefBannerY())
                .setNativeAdType(1)//设置为Banner广告
                .setAdCount(1)
                .build();

        this.mTTAdNative.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int code, String message) {
                // error() ends the Cordova callback, so later show or click events for this call
                // are dropped.
                if(callbackContext != null){
                    callbackContext.error(message);
                }
                // Clears any previous ad so a failed load leaves no stale banner.
                mBannerContainer.removeAllViews();
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> list) {
                // Only the first ad in the list is used.
                if(list.get(0) == null){
                    return ;
                }


                // Inflated with the container as parent but not attached, so it can be configured
                // before it is added below.
                View nativeView = LayoutInflater.from(cordova.getContext()).inflate(R.layout.native_ad, mBannerContainer, false);

                if(nativeView == null){
                    return;
                }

                // Drops the old ad's button; the shared download listener then writes nowhere
                // until setAdData assigns the new one.
                if(mCreativeButton != null){
                    mCreativeButton = null;

                }

                // Keeps at most one ad in the container.
                mBannerContainer.removeAllViews();

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                );
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

                nativeView.setLayoutParams(layoutParams);


                mBannerContainer.addView(nativeView);
                setAdData(nativeView,list.get(0));

            }
        });

    }

    /**
     * Fills title, description, main image and icon, sets up the action button by interaction
     * type, and registers the view with the SDK for show and click events. Images load
     * asynchronously through AQuery.
     */
    private void setAdData(final View nativeView, TTNativeAd ad){
        TextView tvTitle = nativeView.findViewById(R.id.tv_native_ad_title);
        tvTitle.setText(ad.getTitle());

        //绑定描述
        TextView tvDesc = nativeView.findViewById(R.id.tv_native_ad_desc);
        tvDesc.setText(ad.getDescription());

        //dislike设置
        ImageView dislike = nativeView.findViewById(R.id.img_native_dislike);
        bindDislikeAction(ad,dislike);

        //绑定图片
        TTImage image;
        // Only the first image is used, and only when it is valid; otherwise the image view keeps
        // its layout default.
        if(ad.getImageList() != null && !ad.getImageList().isEmpty()){
            image = ad.getImageList().get(0);
            if(image != null && image.isValid()){
                mAQuery.id(nativeView.findViewById(R.id.iv_native_image)).image(image.getImageUrl());
            }
        }


        //绑定logo
        image = ad.getIcon();
        if(image != null && image.isValid()){
            ImageOptions options = new ImageOptions();
            mAQuery.id(nativeView.findViewById(R.id.iv_native_icon)).image(image.getImageUrl(),options);
        }

        mCreativeButton = nativeView.findViewById(R.id.btn_native_creative);
        int interactionType =ad.getInteractionType();
        // Any interaction type other than 2 to 5 hides the button and reports an error with the
        // callback kept open, but the view is still registered below.
        switch (interactionType){
            case 4: // 下载类
                ad.setActivityForDownloadApp(cordova.getActivity());
                mCreativeButton.setVisibility(View.VISIBLE);
                ad.setDownloadListener(mDownloadListener); // 注册下载监听器
                break;
            case 5: // 拨打电话
                mCreativeButton.setVisibility(View.VISIBLE);
                mCreativeButton.setText("立即拨打");
                break;
            case 3: // 落地页
            case 2: // 浏览器
                mCreativeButton.setVisibility(View.VISIBLE);
                mCreativeButton.setText("查看详情");
                break;
            default:
                mCreativeButton.setVisibility(View.GONE);
                if(callbackContext != null){
                    PluginResult result = new PluginResult(PluginResult.Status.ERROR, "交互类型异常");
                    result.setKeepCallback(true);
                    callbackContext.sendPluginResult(result);
                }

        }

        List<View> creativeViewList = new ArrayList<>();
        creativeViewList.add(nativeView);
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(mCreativeButton);

        // The whole ad view is passed as the first list and the button as the second, together
        // with the dislike icon. Each result keeps the callback open so show and click events can
        // all reach JavaScript.
        ad.registerViewForInteraction((ViewGroup) nativeView, creativeViewList, clickViewList, dislike, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                if(ttNativeAd != null && callbackContext != null){
                    PluginResult result = new PluginResult(PluginResult.Status.OK, "广告"+ttNativeAd.getTitle()+"被点击");
                    result.setKeepCallback(true);
                    callbackContext.sendPluginResult(result);
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                if(ttNativeAd != null && callbackContext != null){
                    PluginResult result = new PluginResult(PluginResult.Status.OK, "广告"+ttNativeAd.getTitle()+"被创意按钮被点击");
                    result.setKeepCallback(true);
                    callbackContext.sendPluginResult(result);
                }
            }

            @Override
            public void onAdShow(TTNativeAd ttNativeAd) {
                if(ttNativeAd != null && callbackContext != null){
                    Log.i("[TTBanner]","onshow");
                    PluginResult result = new PluginResult(PluginResult.Status.OK, "广告"+ttNativeAd.getTitle()+"展示");
                    result.setKeepCallback(true);
                    callbackContext.sendPluginResult(result);
                }
            }
        });

    }

    /**
     * The dislike dialog may be null, and then a click on the icon does nothing. Choosing a reason
     * empties the container, so the banner is gone until the next show.
     */
    private void bindDislikeAction(TTNativeAd ad,View dislikeView){
        final TTAdDislike ttAdDislike = ad.getDislikeDialog(cordova.getActivity());
        if(ttAdDislike != null){
            ttAdDislike.setDislikeInteractionCallback(new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String s) {
                    //移除
                    mBannerContainer.removeAllViews();
                }

                @Override
                public void onCancel() {

                }
            });
        }

        dislikeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ttAdDislike != null){
                    ttAdDislike.showDislikeDialog();
                }
            }
        });
    }


    /**
     * 设置下载监听器
     */
    private final TTAppDownloadListener mDownloadListener = new TTAppDownloadListener() {
        @Override
        public void onIdle() {
            if(mCreativeButton != null){
                mCreativeButton.setText("开始下载");
            }
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            if(mCreativeButton != null){
                if(totalBytes <= 0L){
                    mCreativeButton.setText("下载中 percent: 0");
                }else{
                    // Multiplies before dividing in long arithmetic to get an integer percent: 512
                    // of 2048 bytes gives 51200 / 2048 = 25. The totalBytes check above avoids
                    // division by zero.
                    mCreativeButton.setText("下载中 percent: " + currBytes * 100L / totalBytes);
                }
            }
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            if(mCreativeButton != null){
                if(totalBytes <= 0L){
                    mCreativeButton.setText("下载暂停 percent: 0");
                }else{
                    // Same percent calculation as onDownloadActive.
                    mCreativeButton.setText("下载暂停 percent: " + currBytes * 100L / totalBytes);
                }
            }
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            if(mCreativeButton != null){
                mCreativeButton.setText("重新下载");
            }
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            if(mCreativeButton != null){
                mCreativeButton.setText("点击打开");
            }
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            if(mCreativeButton != null){
                mCreativeButton.setText("点击安装");
            }
        }
    };



    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mCreativeButton != null){
            mCreativeButton = null;
        }
    }
}
