package com.lanvavia;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: launches MainActivity and plays the Dart side, sending a call on
 * each registered channel and printing what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();

        call(messenger, "flutter_vipsdk", "init", Map.of("appKey", "demo-key", "openId", "demo-user"));
        call(messenger, "flutter_vipsdk", "updateOpenId", Map.of("openId", "other-user"));
        call(messenger, "flutter_vipsdk", "isInstalled", null);
        call(messenger, "flutter_vipsdk", "openUrl", Map.of("url", "https://example.com/item"));
        call(messenger, "flutter_vipsdk", "unknown", null);
    }

    private static void call(BinaryMessenger messenger, String channel, String method, Object arguments) {
        RecordingResult result = RecordingResult.send(messenger, channel, method, arguments);
        String answer = result.notImplemented ? "not implemented"
                : result.errorCode != null ? "error " + result.errorCode : String.valueOf(result.answers);
        System.out.println(channel + " " + method + " -> " + answer);
    }
}
