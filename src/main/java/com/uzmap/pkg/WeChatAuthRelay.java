/*
 * Detects host intents that carry a nested WeChat callback Intent under a fluwx extra, and hands
 * that inner Intent to the WeChat SDK so auth responses reach Dart. isWeChatReturnIntent and
 * withoutWeChatPayload let a caller detect the payload and strip it, while dispatchIfNeeded
 * unwraps it through readWeChatCallbackIntent and forwards each SendAuth response as an
 * onAuthResponse call. The SDK API object comes from fluwx's shared handler, so dispatch returns
 * early while that object is still null.
 */
package com.uzmap.pkg;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.jarvan.fluwx.handlers.WXAPiHandler;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Relays WeChat SENDAUTH callbacks ({@link com.tencent.mm.opensdk.modelmsg.SendAuth.Resp}) carried
 * inside a host intent to the Dart side over the fluwx method channel.
 */
public final class WeChatAuthRelay {

    private static final String FLAG_PAYLOAD_FROM_WECHAT = "FLAG_PAYLOAD_FROM_WECHAT";
    private static final String KEY_FLUWX_EXTRA = "KEY_FLUWX_EXTRA";
    private static final String FLUWX_CHANNEL = "com.jarvanmo/fluwx";
    private static final String TAG = "WeChatAuthRelay";

    private WeChatAuthRelay() {
    }

    /**
     * Returns true whenever the boolean flag is set, even if the nested Intent extra is missing.
     */
    public static boolean isWeChatReturnIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        if (intent.getBooleanExtra(FLAG_PAYLOAD_FROM_WECHAT, false)) {
            return true;
        }
        return readWeChatCallbackIntent(intent) != null;
    }

    /**
     * Returns null rather than the input for non-WeChat intents; otherwise it edits a copy, so the
     * caller's Intent keeps both extras.
     */
    public static Intent withoutWeChatPayload(Intent intent) {
        if (!isWeChatReturnIntent(intent)) {
            return null;
        }
        Intent copy = new Intent(intent);
        copy.removeExtra(FLAG_PAYLOAD_FROM_WECHAT);
        copy.removeExtra(KEY_FLUWX_EXTRA);
        return copy;
    }

    private static Intent readWeChatCallbackIntent(Intent intent) {
        // The nested Intent is read only when the flag is true, so an extra without the flag is
        // ignored.
        if (intent == null || !intent.getBooleanExtra(FLAG_PAYLOAD_FROM_WECHAT, false)) {
            return null;
        }
        // The typed getParcelableExtra overload exists only from API 33; older releases must use
        // the untyped call, which yields null if the extra is absent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return intent.getParcelableExtra(KEY_FLUWX_EXTRA, Intent.class);
        }
        return intent.getParcelableExtra(KEY_FLUWX_EXTRA);
    }

    /**
     * Forwards an auth callback from the WeChat return Intent to the Dart side over the same channel fluwx uses.
     */
    public static void dispatchIfNeeded(FlutterEngine engine, Intent outerIntent) {
        if (engine == null || outerIntent == null) {
            return;
        }
        Intent wxIntent = readWeChatCallbackIntent(outerIntent);
        if (wxIntent == null) {
            return;
        }
        IWXAPI api = WXAPiHandler.INSTANCE.getWxApi();
        if (api == null) {
            Log.w(TAG, "dispatchIfNeeded: wxApi is null, fluwx may not be registered yet");
            return;
        }
        // A new channel is built on each dispatch, under fluwx's channel name on this engine's
        // messenger, so fluwx's Dart side receives the call.
        final MethodChannel channel = new MethodChannel(
                engine.getDartExecutor().getBinaryMessenger(),
                FLUWX_CHANNEL);
        IWXAPIEventHandler handler = new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {
            }

            @Override
            public void onResp(BaseResp resp) {
                // Only auth responses are forwarded; any other response type is dropped without
                // logging.
                if (!(resp instanceof SendAuth.Resp)) {
                    return;
                }
                SendAuth.Resp r = (SendAuth.Resp) resp;
                // The keys match the SendAuth.Resp field names, and any of the string values may
                // be null.
                Map<String, Object> m = new HashMap<>();
                m.put("errCode", r.errCode);
                m.put("errStr", r.errStr);
                m.put("code", r.code);
                m.put("state", r.state);
                m.put("lang", r.lang);
                m.put("country", r.country);
                m.put("openId", r.openId);
                m.put("url", r.url);
                m.put("type", resp.getType());
                Log.i(TAG, "forward onAuthResponse errCode=" + r.errCode);
                channel.invokeMethod("onAuthResponse", m);
            }
        };
        // Exceptions from the SDK are logged and swallowed, so a bad payload never propagates to
        // the caller.
        try {
            api.handleIntent(wxIntent, handler);
        } catch (Exception e) {
            Log.e(TAG, "handleIntent failed", e);
        }
    }
}
