/*
 * Launches MainActivity under Robolectric and plays the Dart side of its Flutter engine. It sends
 * calls on four channels in a fixed order and prints how each call ends. It first grants location
 * permission and turns on both location providers. Every call except getLocation goes through
 * call, which sends through RecordingResult, runs the main looper until an answer arrives, and
 * then prints it. getLocation goes through MibelioLocationPluginTest.locate instead, which keeps
 * feeding a GPS fix until the plugin answers. init is sent on the location channel before
 * getLocation, because that test shows getLocation answering error "100" before init.
 */
package com.lanvavia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;

import com.mibelio.location.MibelioLocationPluginTest;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The README's start command: launches MainActivity and plays the Dart side, sending a call on
 * each registered channel and printing what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        // setup drives the activity through create, start and resume, so its Flutter engine exists
        // before the messenger is taken from it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        // The location calls below run with these grants and with both providers on;
        // MibelioLocationPluginTest shows that isOpenGPS answers false only when both providers
        // are off.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The shadow of the activity's LocationManager lets the run switch providers and inject
        // fixes.
        ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        call(messenger, "flutter_vipsdk", "init", Map.of("appKey", "demo-key", "openId", "demo-user"));
        call(messenger, "flutter_vipsdk", "updateOpenId", Map.of("openId", "other-user"));
        call(messenger, "flutter_vipsdk", "isInstalled", null);
        call(messenger, "flutter_vipsdk", "openUrl", Map.of("url", "https://example.com/item"));
        // A method the plugin doesn't handle ends in notImplemented, which print shows as "not
        // implemented".
        call(messenger, "flutter_vipsdk", "unknown", null);

        String location = "mibelio/flutter.location.method";
        call(messenger, location, "init", null);
        call(messenger, location, "isOpenGPS", null);
        call(messenger, location, "enableGPS", null);
        // the device's GPS gives a fix in Beijing
        print(location, "getLocation", MibelioLocationPluginTest.locate(messenger, locations,
                MibelioLocationPluginTest.fix(39.9087, 116.3975)));

        String crash = "umeng.crash.plugin";
        // The same key map serves both preInit and init.
        Map<String, Object> keys = Map.of("appKey", "demo-app-key", "channel", "demo");
        call(messenger, crash, "preInit", keys);
        call(messenger, crash, "init", keys);
        call(messenger, crash, "setAppVersion", Map.of("version", "1.0", "subVersion", "1", "buildId", "100"));
        call(messenger, crash, "generateCustomLog", Map.of("e", "custom error", "type", "flutter"));
        call(messenger, crash, "getOaid", null);
        call(messenger, crash, "getPlatformVersion", null);
        call(messenger, crash, "onKillProcess", null);

        String baichuan = "com.talnevio.flutter/baichuan";
        call(messenger, baichuan, "asyncInit", null);
        call(messenger, baichuan, "debug", null);
        // Unlike the other calls, this one passes a bare string as its arguments, not a map.
        call(messenger, baichuan, "setIsvVersion", "2.0.1");
        call(messenger, baichuan, "registerNavigateUrl", null);
        call(messenger, baichuan, "registerImage", null);
        call(messenger, baichuan, "showLogin", null);
        call(messenger, baichuan, "isLogin", null);
        call(messenger, baichuan, "getUserInfo", null);
        call(messenger, baichuan, "showAuth", null);
        call(messenger, baichuan, "openByUrl", Map.of("detailUrl", "https://example.com/item?id=1",
                "showParams", Map.of("clientType", "1"), "taokeParams", Map.of("pid", "mm_1_2_3")));
        call(messenger, baichuan, "openByCode", Map.of("suiteCode", "detail", "bizParams", Map.of("id", "42")));
        call(messenger, baichuan, "openCommonTradeUrl", Map.of("commonUrl", ""));
        call(messenger, baichuan, "logout", null);
    }

    /** Waits for answers that the plugins send later, from the SDKs' own threads. */
    private static void call(BinaryMessenger messenger, String channel, String method, Object arguments)
            throws InterruptedException {
        RecordingResult result = RecordingResult.send(messenger, channel, method, arguments);
        // waitFor gives up after its step limit, so a call that never answers is still printed;
        // with no answer, error or notImplemented, print shows the empty list "[]".
        RecordingResult.waitFor(result::answered);
        print(channel, method, result);
    }

    private static void print(String channel, String method, RecordingResult result) {
        // notImplemented is checked first, then the error code, then the answer list; the error
        // message is never printed. For example, a call answered with success(true) prints
        // "flutter_vipsdk init -> [true]".
        String answer = result.notImplemented ? "not implemented"
                : result.errorCode != null ? "error " + result.errorCode : String.valueOf(result.answers);
        System.out.println(channel + " " + method + " -> " + answer);
    }
}
