/*
 * Exercises the trade plugin through its Flutter method channel on a real MainActivity engine
 * under Robolectric. Calls go through RecordingResult.send on the activity's binary messenger, and
 * call() casts the answer to a map. The tests cover initialisation flags written to
 * AlibcTradeCommon's static fields, a login and logout round trip, authorisation, and how
 * openByUrl and openByCode turn their argument maps into the extras and URI of the started
 * activity. They also cover how registered navigate URLs are routed back to Dart, and the image
 * loader registered into AlibcImageCenter.
 */
package com.talnevio.flutter.baichuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.alibaba.alibctriver.AlibcImageCenter;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvavia.MainActivity;
import com.lanvavia.RecordingResult;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class BaichuanPluginTest {
    /**
     * Every send in this class uses this name, so it must match the channel the plugin listens on.
     */
    private static final String CHANNEL = "com.talnevio.flutter/baichuan";
    private MainActivity activity;
    private BinaryMessenger messenger;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    private Map<?, ?> call(String method, Object arguments) {
        // The answer is cast to a map, so this helper fits only methods that reply with one; the
        // others go through RecordingResult directly.
        return (Map<?, ?>) RecordingResult.send(messenger, CHANNEL, method, arguments).answer();
    }

    /**
     * Sends openByUrl with fixed taoke parameters, a pid and a nested extParams map, asserts
     * status true and returns the page the activity started.
     */
    private Intent openByUrl(String url, Map<String, Object> showParams) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("detailUrl", url);
        arguments.put("showParams", showParams);
        arguments.put("taokeParams", Map.of("pid", "mm_1_2_3", "extParams", Map.of("sellerId", "9")));
        assertEquals(true, call("openByUrl", arguments).get("status"));
        // Robolectric removes the intent from its queue on this read, so a later read sees only
        // newer starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void asyncInitDebugAndIsvVersion() {
        // asyncInit answers a status map, while debug and setIsvVersion only have to answer; their
        // effects are read back from AlibcTradeCommon's static fields.
        assertEquals(true, call("asyncInit", null).get("status"));
        assertTrue(RecordingResult.send(messenger, CHANNEL, "debug", null).answered());
        assertTrue(RecordingResult.send(messenger, CHANNEL, "setIsvVersion", "2.0.1").answered());
        assertTrue(AlibcTradeCommon.debug && AlibcTradeCommon.errorLog);
        assertEquals("2.0.1", AlibcTradeCommon.isvVersion);
        // Method names are matched with case: asyncinit is answered as not implemented.
        assertTrue(RecordingResult.send(messenger, CHANNEL, "asyncinit", null).notImplemented);

    }

    @Test
    public void loginSessionRoundTrip() {
        // isLogin is false before showLogin; afterwards getUserInfo must answer the same user map
        // that showLogin returned.
        assertEquals(false, call("isLogin", null).get("isLogin"));
        Map<?, ?> login = call("showLogin", null);
        assertEquals(true, login.get("status"));
        Map<?, ?> user = (Map<?, ?>) login.get("userInfo");
        assertNotNull(user.get("userId"));
        assertNotNull(user.get("userNick"));
        assertEquals(true, call("isLogin", null).get("isLogin"));
        assertEquals(user, call("getUserInfo", null).get("userInfo"));

        assertEquals(true, call("logout", null).get("status"));
        assertEquals(false, call("isLogin", null).get("isLogin"));
        // After logout, getUserInfo answers status false with empty-string ids rather than nulls.
        Map<?, ?> loggedOut = call("getUserInfo", null);
        assertEquals(false, loggedOut.get("status"));
        assertEquals(Map.of("userId", "", "userNick", ""), loggedOut.get("userInfo"));
    }

    @Test
    public void showAuthAnswersTheAccessToken() {
        Map<?, ?> auth = call("showAuth", null);
        assertEquals(true, auth.get("status"));
        // The code comes back as the string 0, not as a number.
        assertEquals("0", auth.get("code"));
        assertTrue(((String) auth.get("accessToken")).length() > 0);
    }

    @Test
    public void openByUrlOpensThePageWithItsParamsAndAnEmptyUrlFails() {
        Intent page = openByUrl("https://example.com/item?id=1", Map.of("clientType", "1", "openType", "1",
                "degradeType", "0", "title", "商品"));
        // Given mapping: clientType 1 becomes tmall, openType 1 becomes Native and degradeType 0
        // becomes H5, while the title passes through unchanged.
        assertEquals(Uri.parse("https://example.com/item?id=1"), page.getData());
        assertEquals("tmall", page.getStringExtra("clientType"));
        assertEquals("Native", page.getStringExtra("openType"));
        assertEquals("H5", page.getStringExtra("degradeType"));
        assertEquals("商品", page.getStringExtra("title"));
        assertEquals("mm_1_2_3", page.getStringExtra("pid"));
        // pid becomes its own string extra, while the nested extParams map arrives as the
        // serializable taokeExtParams extra.
        assertEquals(Map.of("sellerId", "9"), page.getSerializableExtra("taokeExtParams"));

        // Only detailUrl is sent here; an empty URL answers status false.
        Map<String, Object> empty = new HashMap<>();
        empty.put("detailUrl", "");
        assertEquals(false, call("openByUrl", empty).get("status"));
    }

    @Test
    public void showParamsMappingRules() {
        // A HashMap copy is needed because Map.of rejects null values and backUrl must be null.
        // Numbers work as well as strings: clientType 0 gives taobao, openType 2 gives Auto and
        // degradeType 1 gives Download.
        Map<String, Object> showParams = new HashMap<>(Map.of("clientType", 0, "openType", "2", "degradeType", 1));
        showParams.put("backUrl", null);
        Intent page = openByUrl("https://example.com/a", showParams);
        assertEquals("taobao", page.getStringExtra("clientType"));
        assertEquals("Auto", page.getStringExtra("openType"));
        assertEquals("Download", page.getStringExtra("degradeType"));
        assertNull(page.getStringExtra("backUrl"));

        // openByCode puts bizParams into the started page's URI as query parameters, so id 42 is
        // read back from it.
        Map<String, Object> code = Map.of("suiteCode", "detail", "bizParams", Map.of("id", "42"));
        assertEquals(true, call("openByCode", code).get("status"));
        assertEquals("42", shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("id"));
    }

    @Test
    public void registeredNavigateUrlsOfType1Or2GoToDart() {
        List<MethodCall> toDart = new ArrayList<>();
        // Records what the plugin sends to Dart on this channel; the handler never answers.
        messenger.setDartHandler(CHANNEL, (call, result) -> toDart.add(call));
        assertTrue(RecordingResult.send(messenger, CHANNEL, "registerNavigateUrl", null).answered());

        call("openCommonTradeUrl", Map.of("commonUrl", "https://example.com/page?type=1&id=5"));
        // Idling the main looper runs anything posted to it before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, toDart.size());
        assertEquals("registerNavigateUrl", toDart.get(0).method);
        assertEquals("https://example.com/page?type=1&id=5", toDart.get(0).arguments);
        // A type=1 URL goes to Dart with the whole URL as argument and starts no page.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A type=3 URL is not routed: the count stays at one and a page is started instead.
        call("openCommonTradeUrl", Map.of("commonUrl", "https://example.com/page?type=3"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, toDart.size());
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // Fresco decodes into a reused bitmap, which needs real graphics
    public void registeredImageLoaderHandsALocalImageDecodedToItsListener() throws Exception {
        // Installs the plugin's loader as the proxy that AlibcImageCenter hands out below.
        assertTrue(RecordingResult.send(messenger, CHANNEL, "registerImage", null).answered());
        File file = new File(activity.getCacheDir(), "image.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A one-element array lets the listener lambda write the result.
        Drawable[] loaded = {null};
        AlibcImageCenter.getImageProxy().loadImage(Uri.fromFile(file).toString(), null, drawable -> loaded[0] = drawable);
        RecordingResult.waitFor(() -> loaded[0] != null);
        // Width 30 shows the listener got the decoded source bitmap at its own size.
        assertEquals(30, ((BitmapDrawable) loaded[0]).getBitmap().getWidth());

        // An empty URL on a SimpleDraweeView must go through without an exception.
        AlibcImageCenter.getImageProxy().setImageUrl(new SimpleDraweeView(activity), "", null);
        ImageView view = new ImageView(activity);
        AlibcImageCenter.getImageProxy().setImageUrl(view, Uri.fromFile(file).toString(), null);
        RecordingResult.waitFor(() -> view.getDrawable() != null);
        // what the view and the listener were given outlives Fresco's cache
        Fresco.getImagePipeline().clearMemoryCaches();
        assertFalse(((BitmapDrawable) view.getDrawable()).getBitmap().isRecycled());
        assertFalse(((BitmapDrawable) loaded[0]).getBitmap().isRecycled());
    }
}
