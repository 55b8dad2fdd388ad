/*
 * Checks WeChatAuthRelay against an intent built with the WeChat SDK's own classes.
 * weChatReturnIntent writes a SendAuth.Resp into the SDK's bundle and lets MMessageActV2 start the
 * entry activity from a context that reports the WeChat package. It then captures that started
 * intent and wraps it in an outer intent under FLAG_PAYLOAD_FROM_WECHAT and KEY_FLUWX_EXTRA. The
 * tests check that dispatchIfNeeded sends onAuthResponse to Dart on the fluwx channel only after
 * the app is registered, and that the payload is recognised and removed from a copy.
 */
package com.uzmap.pkg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.jarvan.fluwx.handlers.WXAPiHandler;
import com.lanvavia.MainActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeChatAuthRelayTest {

    /** The intent that WeChat sends back to the app after a SendAuth request, made with its SDK. */
    private static Intent weChatReturnIntent() {
        Application app = RuntimeEnvironment.getApplication();
        SendAuth.Resp resp = new SendAuth.Resp();
        // errCode 0, code and state are each read back later from the Dart arguments.
        resp.errCode = 0;
        resp.code = "auth-code";
        resp.state = "state-1";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXEntryActivity";
        args.bundle = new Bundle();
        // The token key and value come from the SDK's own constants rather than literals.
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        resp.toBundle(args.bundle);
        // MMessageActV2 gets a context whose package name reads com.tencent.mm instead of the
        // app's.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        // The wrapper passes startActivity on to the application, so the started intent is read
        // from the application's shadow.
        Intent wxIntent = shadowOf(app).getNextStartedActivity();

        // The captured intent and the flag ride on an outer intent as extras.
        Intent outer = new Intent(Intent.ACTION_MAIN);
        outer.putExtra("FLAG_PAYLOAD_FROM_WECHAT", true);
        outer.putExtra("KEY_FLUWX_EXTRA", wxIntent);
        return outer;
    }

    private static List<MethodCall> dispatch(FlutterEngine engine, Intent intent) {
        List<MethodCall> toDart = new ArrayList<>();
        // Records the calls sent to Dart on the fluwx channel; nothing answers them.
        engine.getDartExecutor().getBinaryMessenger().setDartHandler("com.jarvanmo/fluwx",
                (call, result) -> toDart.add(call));
        WeChatAuthRelay.dispatchIfNeeded(engine, intent);
        return toDart;
    }

    @Test
    public void authResponseReachesDart() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = weChatReturnIntent();

        // Before registerApp, dispatching the intent sends nothing to Dart.
        assertTrue(dispatch(activity.getFlutterEngine(), intent).isEmpty());

        WXAPiHandler.INSTANCE.registerApp(activity, "wx-app-id");
        // After registration, the same intent yields exactly one onAuthResponse call.
        List<MethodCall> toDart = dispatch(activity.getFlutterEngine(), intent);
        assertEquals(1, toDart.size());
        assertEquals("onAuthResponse", toDart.get(0).method);
        Map<?, ?> response = (Map<?, ?>) toDart.get(0).arguments;
        assertEquals(0, response.get("errCode"));
        assertEquals("auth-code", response.get("code"));
        assertEquals("state-1", response.get("state"));
    }

    @Test
    public void payloadIsRecognisedAndStrippedFromACopy() {
        Intent intent = weChatReturnIntent();
        assertTrue(WeChatAuthRelay.isWeChatReturnIntent(intent));
        // The copy loses both extras while the original keeps them.
        Intent copy = WeChatAuthRelay.withoutWeChatPayload(intent);
        assertFalse(copy.hasExtra("FLAG_PAYLOAD_FROM_WECHAT"));
        assertFalse(copy.hasExtra("KEY_FLUWX_EXTRA"));
        assertFalse(WeChatAuthRelay.isWeChatReturnIntent(copy));
        assertTrue(intent.hasExtra("KEY_FLUWX_EXTRA"));

        Intent plain = new Intent(Intent.ACTION_VIEW);
        assertFalse(WeChatAuthRelay.isWeChatReturnIntent(plain));
        // An intent without the payload gives null rather than a copy.
        assertNull(WeChatAuthRelay.withoutWeChatPayload(plain));
    }
}
