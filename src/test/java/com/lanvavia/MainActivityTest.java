/*
 * Launches MainActivity and checks routing on the engine's messenger. A registered plugin answers
 * vipsdk init with true. A method it doesn't handle is notImplemented, and so is any call on a
 * channel with no handler. Each assertion follows its send directly, so these answers arrive
 * before send returns.
 */
package com.lanvavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startRegistersThePluginsThatAnswerOnTheirChannels() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();

        RecordingResult init = RecordingResult.send(messenger, "flutter_vipsdk", "init",
                Map.of("appKey", "key", "openId", "user"));
        assertEquals(true, init.answer());

        assertTrue(RecordingResult.send(messenger, "flutter_vipsdk", "unknown", null).notImplemented);
        assertTrue(RecordingResult.send(messenger, "no.such.channel", "init", null).notImplemented);
    }
}
