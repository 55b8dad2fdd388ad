/*
 * Robolectric tests of the location plugin over its channel. @Before starts a fresh MainActivity
 * and keeps its app, its messenger and a shadow of its LocationManager. fix builds a GPS Location
 * and locate pushes it until getLocation is answered. assertCarries compares the answer map with
 * the fix. The tests cover init before getLocation with one answer per call, the isOpenGPS
 * provider rule, the settings intent from enableGPS, and unknown methods. StartApp reuses fix and
 * locate.
 */
package com.mibelio.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.lanvavia.MainActivity;
import com.lanvavia.RecordingResult;

import io.flutter.plugin.common.BinaryMessenger;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class MibelioLocationPluginTest {
    /**
     * StartApp uses the same channel name.
     */
    private static final String CHANNEL = "mibelio/flutter.location.method";
    private Application app;
    private BinaryMessenger messenger;
    private ShadowLocationManager locations;

    @Before
    public void launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = activity.getApplication();
        messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        // The tests use this shadow to switch providers on and off and to inject fixes.
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    private RecordingResult call(String method) {
        // Every call made through this helper passes null arguments.
        return RecordingResult.send(messenger, CHANNEL, method, null);
    }

    /** A device's GPS fix, with the satellite count that the SDK reads from its extras. */
    public static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // assertCarries compares accuracy, altitude, bearing and speed exactly with these values.
        fix.setAccuracy(8);
        fix.setAltitude(44);
        fix.setBearing(180);
        fix.setSpeed(2.5f);
        Bundle extras = new Bundle();
        extras.putInt("satellites", 9);
        fix.setExtras(extras);
        return fix;
    }

    /**
     * Sends getLocation and, once the SDK has registered its request, gives the fix each second
     * until the SDK answers, as a device's GPS does.
     */
    public static RecordingResult locate(BinaryMessenger messenger, ShadowLocationManager locations, Location fix)
            throws InterruptedException {
        RecordingResult location = RecordingResult.send(messenger, CHANNEL, "getLocation", null);
        // This sleep is real time; the main looper's clock does not move during it.
        Thread.sleep(1000);
        for (int i = 0; i < 1500 && !location.answered(); i++) {
            Thread.sleep(20);
            // Each round restamps the fix with the current wall time and elapsed time before
            // pushing it, so every pushed fix carries a fresh time.
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            locations.simulateLocation(fix);
            // Each round moves the looper's clock one second on, which delivers the pushed fix.
            // The round cap of 1500 matches RecordingResult.waitFor.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return location;
    }

    private static void assertCarries(Location fix, Object answer) {
        Map<?, ?> map = (Map<?, ?>) answer;
        assertEquals(0, map.get("errorCode"));
        // assertEquals(Object, Object) boxes the fix's float and double values. The map must
        // therefore hold a Float for accuracy, bearing and speed and a Double for altitude, or the
        // values won't be equal.
        assertEquals(fix.getAccuracy(), map.get("accuracy"));
        assertEquals(fix.getAltitude(), map.get("altitude"));
        assertEquals(fix.getBearing(), map.get("bearing"));
        assertEquals(fix.getSpeed(), map.get("speed"));
        // Latitude and longitude only need to match within 0.01 degree.
        assertEquals(fix.getLatitude(), (Double) map.get("latitude"), 0.01);
        assertEquals(fix.getLongitude(), (Double) map.get("longitude"), 0.01);
    }

    @Test
    public void getLocationNeedsInitThenAnswersEachCallOnceWithItsOwnFix() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // before init the SDK refuses to make a client
        assertEquals("100", call("getLocation").errorCode);

        // After init the plugin answers true.
        assertEquals(true, call("init").answer());
        Location first = fix(39.9087, 116.3975);
        RecordingResult firstCall = locate(messenger, locations, first);
        assertCarries(first, firstCall.answer());

        // two minutes on, so that the SDK does not answer the last fix again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        Location second = fix(22.5431, 114.0579);
        RecordingResult secondCall = locate(messenger, locations, second);
        assertCarries(second, secondCall.answer());
        // The first call still holds exactly one answer after the second fix, so a later fix
        // doesn't reach an earlier call.
        assertEquals(1, firstCall.answers.size());
    }

    @Test
    public void isOpenGpsIsFalseOnlyWhenBothProvidersAreOff() {
        // With both providers off the answer is false. Turning network on alone makes it true.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals(false, call("isOpenGPS").answer());
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertEquals(true, call("isOpenGPS").answer());
    }

    @Test
    public void enableGpsOpensLocationSettingsAsANewTask() {
        assertEquals(true, call("enableGPS").answer());
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // Masking checks that FLAG_ACTIVITY_NEW_TASK is set, whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // A method the plugin doesn't handle is notImplemented.
        assertTrue(call("unknown").notImplemented);
    }
}
