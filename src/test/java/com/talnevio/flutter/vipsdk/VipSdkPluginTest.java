/*
 * Tests the flutter_vipsdk channel plugin under Robolectric by sending calls through
 * RecordingResult and reading either the error code or the answer. Set-up clears the SDK's static
 * config before each activity is built, so an init in one test cannot make updateOpenId succeed in
 * another. The tests cover argument checks on init, updateOpenId before and after init, the
 * installed-package check, and openUrl. openUrl answers false until the package manager resolves a
 * view intent for the URL, and true afterwards.
 */
package com.talnevio.flutter.vipsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.lanvavia.MainActivity;
import com.union.sdk.UnionSdk;
import com.lanvavia.RecordingResult;

import io.flutter.plugin.common.BinaryMessenger;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VipSdkPluginTest {
    private static final String CHANNEL = "flutter_vipsdk";
    private MainActivity activity;
    private BinaryMessenger messenger;

    @Before
    public void launch() throws ReflectiveOperationException {
        // the SDK keeps its config in a static, which outlives one test
        Field config = UnionSdk.class.getDeclaredField("config");
        config.setAccessible(true);
        // A static field, so the target object is null.
        config.set(null, null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    private RecordingResult call(String method, Map<String, Object> arguments) {
        return RecordingResult.send(messenger, CHANNEL, method, arguments);
    }

    @Test
    public void initWithoutAppKeyOrOpenIdIsRejected() {
        // A missing appKey and an empty openId are both rejected with INVALID_ARGUMENT.
        assertEquals("INVALID_ARGUMENT", call("init", Map.of("openId", "user")).errorCode);
        assertEquals("INVALID_ARGUMENT", call("init", Map.of("appKey", "key", "openId", "")).errorCode);
    }

    @Test
    public void updateOpenIdBeforeInitFailsAndAfterInitSucceeds() {
        assertEquals("UPDATE_OPEN_ID_FAILED", call("updateOpenId", Map.of("openId", "other")).errorCode);

        // Init's own answer is not checked; only the following updateOpenId must succeed with a
        // null answer.
        call("init", Map.of("appKey", "key", "openId", "user"));
        RecordingResult update = call("updateOpenId", Map.of("openId", "other"));
        assertNull(update.errorCode);
        assertNull(update.answer());
    }

    @Test
    public void isInstalledAnswersWhetherTheVipAppIsInstalled() {
        // Nothing is installed yet, so the answer is false.
        assertEquals(false, call("isInstalled", null).answer());

        PackageInfo vipApp = new PackageInfo();
        vipApp.packageName = "com.achievo.vipshop";
        shadowOf(activity.getPackageManager()).installPackage(vipApp);
        assertEquals(true, call("isInstalled", null).answer());
    }

    @Test
    public void openUrlStartsAViewIntentWhenAnActivityTakesIt() {
        // An empty url gives INVALID_ARGUMENT, and a valid one answers false while nothing
        // resolves its view intent.
        assertEquals("INVALID_ARGUMENT", call("openUrl", new HashMap<>(Map.of("url", ""))).errorCode);
        assertEquals(false, call("openUrl", Map.of("url", "https://example.com/item")).answer());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/item"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Registers a handler for exactly this view intent, after which openUrl answers true and
        // starts it with the same URI.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, browser);
        assertEquals(true, call("openUrl", Map.of("url", "https://example.com/item")).answer());
        assertEquals(view.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }
}
