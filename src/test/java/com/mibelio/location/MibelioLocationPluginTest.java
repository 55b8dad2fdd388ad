package com.mibelio.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.lanvavia.MainActivity;
import com.lanvavia.RecordingResult;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class MibelioLocationPluginTest {
    private static final String CHANNEL = "mibelio/flutter.location.method";
    private Application app;
    private BinaryMessenger messenger;
    private ShadowLocationManager locations;

    @Before
    public void launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = activity.getApplication();
        messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    private RecordingResult call(String method) {
        return RecordingResult.send(messenger, CHANNEL, method, null);
    }

    @Test
    public void getLocationNeedsInitThenAnswersOneMapFromTheSdk() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // before init the SDK refuses to make a client
        assertEquals("100", call("getLocation").errorCode);

        assertEquals(true, call("init").answer());
        RecordingResult location = call("getLocation");
        RecordingResult.waitFor(location::answered);
        // Robolectric's device has no cell or WiFi data and no network: the SDK answers its failure map
        Map<?, ?> map = (Map<?, ?>) location.answer();
        assertEquals(24, map.size());
        assertTrue(map.get("errorCode") instanceof Integer && map.get("latitude") instanceof Double);
    }

    @Test
    public void isOpenGpsIsFalseOnlyWhenBothProvidersAreOff() {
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
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertTrue(call("unknown").notImplemented);
    }
}
