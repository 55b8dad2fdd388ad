/*
 * Sends each method on the crash plugin's channel in turn from one activity and checks the
 * answers: true for the setup, version and logging calls and for onKillProcess, the Android
 * release string for getPlatformVersion, and exactly one answer for getOaid.
 */
package com.umeng.crash.plugin;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import com.lanvavia.MainActivity;
import com.lanvavia.RecordingResult;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UmengCrashPluginTest {
    private static final String CHANNEL = "umeng.crash.plugin";

    @Test
    public void eachMethodAnswersFromTheSdk() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        Map<String, Object> keys = Map.of("appKey", "5f0000000000000000000000", "channel", "test");

        // preInit runs before init, and both take the same appKey and channel map.
        assertEquals(true, RecordingResult.send(messenger, CHANNEL, "preInit", keys).answer());
        assertEquals(true, RecordingResult.send(messenger, CHANNEL, "init", keys).answer());
        assertEquals(true, RecordingResult.send(messenger, CHANNEL, "setAppVersion",
                Map.of("version", "1.0", "subVersion", "1", "buildId", "100")).answer());
        assertEquals(true, RecordingResult.send(messenger, CHANNEL, "generateCustomLog",
                Map.of("e", "custom error", "type", "flutter")).answer());
        assertEquals("Android " + Build.VERSION.RELEASE,
                RecordingResult.send(messenger, CHANNEL, "getPlatformVersion", null).answer());
        RecordingResult oaid = RecordingResult.send(messenger, CHANNEL, "getOaid", null);
        // getOaid may answer later, so the test waits and then checks that it answered exactly
        // once.
        RecordingResult.waitFor(oaid::answered);
        assertEquals(1, oaid.answers.size());
        assertEquals(true, RecordingResult.send(messenger, CHANNEL, "onKillProcess", null).answer());
    }
}
