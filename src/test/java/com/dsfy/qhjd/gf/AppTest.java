/*
 * Robolectric tests that drive the three ad plugins through Page, against the stub ad SDK. Each
 * test books its ads with TTAdSdk.book, calls a plugin, and runs the main looper until a result,
 * view or dialog appears, because the stub answers loads on the main thread and reads URLs on
 * background threads. A local HTTP server is started by the first setUp and then shared; it
 * answers every image, APK and video URL, and the path picks success, unknown length or 404.
 * Page.await stops silently after five seconds, so the assertions after each wait decide the
 * outcome.
 */
package com.dsfy.qhjd.gf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.sun.net.httpserver.HttpServer;
import com.veldetra.plugin.tt.TTAdManagerHolder;
import com.veldetra.plugin.tt.TTNativeBannerPlugin;
import com.veldetra.plugin.tt.TTNativeInteractionPlugin;
import com.veldetra.plugin.tt.TTRewardVideoPlugin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.cordova.CordovaWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Created only while null, so the first setUp starts it and later tests reuse it.
     */
    private static HttpServer server;
    private MainActivity activity;

    /** Serves a PNG at every path, chunked under /chunked, and 404 under /missing. */
    @Before
    public void setUp() throws Exception {
        if (server == null) {
            // A blank 60x20 PNG, the size that image() books; every path but /missing answers with
            // it, .apk and .mp4 included.
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB), "png", png);
            // Port 0 lets the system pick a free port; url() reads it back.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                boolean missing = path.startsWith("/missing");
                // Length -1 sends no body (the 404), and 0 sends a chunked one without
                // Content-Length, which a client reads as length -1; so /chunked.apk is the
                // unknown-size download and /a.png a fixed-length PNG.
                exchange.sendResponseHeaders(missing ? 404 : 200,
                        missing ? -1 : path.startsWith("/chunked") ? 0 : png.size());
                if (!missing) {
                    exchange.getResponseBody().write(png.toByteArray());
                }
                exchange.close();
            });
            server.start();
        }
        activity = Page.open();
    }

    private static String url(String path) {
        return "'http://127.0.0.1:" + server.getAddress().getPort() + path + "'";
    }

    /**
     * Books one ad titled with its own code id, so tests can check the shown title; fields is
     * spliced in raw, so book("b1", "banner", "interactionType:3") gives
     * {'b1':[{kind:'banner',title:'b1',interactionType:3}]}. A later call for the same id replaces
     * the earlier ads.
     */
    private static void book(String codeId, String kind, String fields) throws Exception {
        TTAdSdk.book("{'" + codeId + "':[{kind:'" + kind + "',title:'" + codeId + "'," + fields + "}]}");
    }

    /**
     * The PNG's real size, so the stub's TTImage.isValid holds: the URL is not empty and the width
     * and height are above 0.
     */
    private static String image(String path) {
        return "{url:" + url(path) + ",width:60,height:20}";
    }

    /**
     * Taken as the last child of the content view, so the strip must be the latest view added
     * there.
     */
    private FrameLayout strip() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (FrameLayout) content.getChildAt(content.getChildCount() - 1);
    }

    private Button creativeButton() {
        return strip().findViewById(R.id.btn_native_creative);
    }

    /** The texts that the creative button shows from now on. */
    private List<String> buttonTexts() {
        List<String> texts = new ArrayList<>();
        // Only changes after this call are seen, so the label set at show time is missing; each
        // text change adds one entry.
        creativeButton().addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                texts.add(s.toString());
            }
        });
        return texts;
    }

    private Page showBanner(String codeId) throws Exception {
        Page page = Page.call(activity, "TTNativeBannerPlugin", "show", "{codeId:'" + codeId + "'}");
        Page.await(() -> !page.results.isEmpty());
        return page;
    }

    private Page showInterstitial(String codeId) throws Exception {
        Page page = Page.call(activity, "TTNativeInteractionPlugin", "show",
                "{codeId:'" + codeId + "',width:600,height:300}");
        // Waits for a showing dialog, not a result; when the image fails no dialog opens, and this
        // returns after await's five seconds.
        Page.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return page;
    }

    private Page showReward(String videoPath) throws Exception {
        // Orientation 2 in both the booking and the args, because the stub matches a reward video
        // only when its orientation equals the slot's.
        book("r1", "reward", "videoUrl:" + url(videoPath) + ",orientation:2");
        Page page = Page.call(activity, "TTRewardVideoPlugin", "show", "{codeId:'r1',userId:'u1',orientation:2}");
        Page.await(() -> !page.results.isEmpty());
        return page;
    }

    @Test
    public void startInitialisesTheSdkAndRegistersThePlugins() {
        // The stub's getAdManager throws until init has run, so this proves that onCreate called
        // it.
        assertNotNull(TTAdManagerHolder.get());
        CordovaWebView webView = ReflectionHelpers.getField(activity, "appView");
        assertTrue(webView.getPluginManager().getPlugin("TTNativeBannerPlugin") instanceof TTNativeBannerPlugin);
        assertTrue(webView.getPluginManager().getPlugin("TTNativeInteractionPlugin") instanceof TTNativeInteractionPlugin);
        assertTrue(webView.getPluginManager().getPlugin("TTRewardVideoPlugin") instanceof TTRewardVideoPlugin);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void bannerShowFillsTheStripAndReportsShowAndClicks() throws Exception {
        book("b1", "banner", "description:'Desc',interactionType:3,image:" + image("/a.png")
                + ",icon:" + image("/i.png"));
        Page page = showBanner("b1");
        assertEquals(Arrays.asList("OK 广告b1展示"), page.results);
        assertEquals(1080, strip().getLayoutParams().width);
        assertEquals(351, strip().getLayoutParams().height);
        View ad = strip().getChildAt(0);
        assertEquals("b1", ((TextView) ad.findViewById(R.id.tv_native_ad_title)).getText().toString());
        assertEquals("Desc", ((TextView) ad.findViewById(R.id.tv_native_ad_desc)).getText().toString());
        assertEquals("查看详情", creativeButton().getText().toString());
        ImageView image = ad.findViewById(R.id.iv_native_image);
        ImageView icon = ad.findViewById(R.id.iv_native_icon);
        // The image and icon load asynchronously from the server.
        Page.await(() -> image.getDrawable() != null && icon.getDrawable() != null);
        assertNotNull(image.getDrawable());
        assertNotNull(icon.getDrawable());

        ad.performClick();
        creativeButton().performClick();
        // The clicks reach the list only because the show result kept the callback; Page drops
        // everything after a result that does not.
        assertEquals("OK 广告b1被点击", page.results.get(1));
        assertEquals("OK 广告b1被创意按钮被点击", page.results.get(2));

        book("b2", "banner", "interactionType:2");
        showBanner("b2");
        // b2 replaces b1 rather than adding a second ad.
        assertEquals(1, strip().getChildCount());
        assertEquals("b2", ((TextView) strip().findViewById(R.id.tv_native_ad_title)).getText().toString());
    }

    @Test
    public void bannerButtonFollowsTheInteractionType() throws Exception {
        book("b5", "banner", "interactionType:5");
        showBanner("b5");
        assertEquals("立即拨打", creativeButton().getText().toString());

        book("b1", "banner", "interactionType:1");
        Page page = showBanner("b1");
        // Type 1 is refused: the error is the first result and the button is hidden.
        assertEquals("ERROR 交互类型异常", page.results.get(0));
        assertEquals(View.GONE, creativeButton().getVisibility());
    }

    @Test
    public void bannerDislikeReasonEmptiesTheStripAndCancelKeepsIt() throws Exception {
        book("b1", "banner", "interactionType:3,dislike:['不喜欢']");
        showBanner("b1");
        View dislike = strip().findViewById(R.id.img_native_dislike);
        dislike.performClick();
        // Cancelling keeps the ad; picking the one booked reason, item 0, below removes it.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        assertEquals(1, strip().getChildCount());

        dislike.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
        assertEquals(0, strip().getChildCount());
    }

    @Test
    public void bannerDownloadAdButtonFollowsTheDownload() throws Exception {
        book("b4", "banner", "interactionType:4,downloadUrl:" + url("/app.apk"));
        showBanner("b4");
        assertEquals("开始下载", creativeButton().getText().toString());
        List<String> texts = buttonTexts();
        // For type 4, a creative click makes the stub download downloadUrl and report each chunk
        // and the end.
        creativeButton().performClick();
        Page.await(() -> texts.contains("点击安装"));
        // The small PNG arrives in one read, so there is one progress report at 100 percent
        // (current equals total), then the finish.
        assertEquals(Arrays.asList("下载中 percent: 100", "点击安装"), texts);
    }

    @Test
    public void downloadOfUnknownSizeShowsZeroPercentAndAFailedOneOffersARetry() throws Exception {
        book("b4", "banner", "interactionType:4,downloadUrl:" + url("/chunked.apk"));
        showBanner("b4");
        List<String> texts = buttonTexts();
        creativeButton().performClick();
        Page.await(() -> texts.contains("点击安装"));
        // No Content-Length, so total is -1 and progress shows 0 percent; only the first and last
        // texts are checked, as the chunk count varies.
        assertEquals("下载中 percent: 0", texts.get(0));
        assertEquals("点击安装", texts.get(texts.size() - 1));

        // Rebooking b4 replaces its ad; the 404 makes getInputStream throw, so the stub reports
        // onDownloadFailed.
        book("b4", "banner", "interactionType:4,downloadUrl:" + url("/missing.apk"));
        showBanner("b4");
        creativeButton().performClick();
        Page.await(() -> creativeButton().getText().toString().equals("重新下载"));
        assertEquals("重新下载", creativeButton().getText().toString());
    }

    @Test
    public void bannerCloseEmptiesTheStripAndKeepsItAttached() throws Exception {
        book("b1", "banner", "interactionType:3");
        showBanner("b1");
        Page.call(activity, "TTNativeBannerPlugin", "close", "{}");
        // close removes the ad but leaves the strip in the content view, so strip() still finds it
        // for the next show.
        assertEquals(0, strip().getChildCount());
        showBanner("b1");
        assertEquals(1, strip().getChildCount());
    }

    @Test
    public void bannerFailedLoadReportsTheMessageAndEmptiesTheStrip() throws Exception {
        book("b1", "banner", "interactionType:3");
        showBanner("b1");
        Page page = showBanner("nobody");
        // No ad is booked for code id nobody, so the stub's load fails and the earlier b1 ad goes.
        assertEquals(Arrays.asList("ERROR no ad for code id nobody"), page.results);
        assertEquals(0, strip().getChildCount());
    }

    @Test
    public void interstitialOpensOnceTheImageAnswersAndTheCloseIconDismissesIt() throws Exception {
        book("i1", "interstitial", "image:" + image("/a.png"));
        Page page = showInterstitial("i1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(Arrays.asList("OK 广告i1展示"), page.results);
        assertNotNull(((ImageView) dialog.findViewById(R.id.native_insert_ad_logo)).getDrawable());
        dialog.findViewById(R.id.native_insert_close_icon_img).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void interstitialShownTwiceOpensBothDialogsAndEachCloseIconDismissesItsOwn() throws Exception {
        book("i1", "interstitial", "image:" + image("/a.png"));
        // Not awaited: a second show follows, and the wait lasts until both dialogs are shown.
        Page.call(activity, "TTNativeInteractionPlugin", "show", "{codeId:'i1',width:600,height:300}");
        showInterstitial("i1");
        Page.await(() -> ShadowDialog.getShownDialogs().size() == 2);
        Dialog first = ShadowDialog.getShownDialogs().get(0);
        // Each close icon dismisses only its own dialog, leaving the other showing.
        first.findViewById(R.id.native_insert_close_icon_img).performClick();
        assertFalse(first.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void interstitialDislikeReasonAndImageClickDismissIt() throws Exception {
        book("i1", "interstitial", "image:" + image("/a.png") + ",dislike:['不喜欢']");
        showInterstitial("i1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.native_insert_dislike_text).performClick();
        // Picking a dislike reason dismisses the interstitial.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertFalse(dialog.isShowing());

        Page page = showInterstitial("i1");
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.native_insert_ad_img).performClick();
        // A click on the ad image counts as a creative click and closes the dialog.
        assertEquals("OK 广告i1被创意按钮被点击", page.results.get(1));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void interstitialImageAnswerOtherThan200KeepsTheDialogHidden() throws Exception {
        book("i1", "interstitial", "image:" + image("/missing.png"));
        Page page = showInterstitial("i1");
        // The image's 404 keeps the dialog from opening, and no result is sent.
        assertTrue(page.results.isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rewardVideoPlaysAndReportsCompletion() throws Exception {
        // The stub reads the video URL and reports completion; onAdShow adds no result, since
        // completion comes first.
        assertEquals(Arrays.asList("OK 激励视频播放完毕"), showReward("/v.mp4").results);
    }

    @Test
    public void rewardVideoPlaybackFailureReportsAnError() throws Exception {
        // The 404 ends the fetch with ok false, hence onVideoError.
        assertEquals(Arrays.asList("ERROR 激励视频出错"), showReward("/missing.mp4").results);
    }

    /** Nobody booked the default code ids, so each load then fails with the SDK's message. */
    @Test
    public void argsThatAreNotJsonReportAndTheDefaultsLoad() throws Exception {
        // Per row: the plugin, the prefix of its bad-args error, then its load error for the
        // default code id.
        String[][] calls = {
                {"TTNativeBannerPlugin", "ERROR 参数错误:", "ERROR no ad for code id 901121987"},
                {"TTNativeInteractionPlugin", "ERROR 参数错误", "ERROR no ad for code id 901121725,code=20001"},
                {"TTRewardVideoPlugin", "ERROR 参数错误", "ERROR no reward video for code id 901121365"}};
        for (String[] call : calls) {
            Page page = Page.call(activity, call[0], "show", "not json");
            // Both results arrive only if the bad-args error keeps the callback; otherwise Page
            // drops the second.
            Page.await(() -> page.results.size() == 2);
            assertTrue(page.results.get(0).startsWith(call[1]));
            assertEquals(call[2], page.results.get(1));
        }
    }
}
