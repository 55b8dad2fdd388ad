// Stand-in for the fluwx plugin's holder of the WeChat API (fluwx is not served): holds the real
// IWXAPI that the app registers, as fluwx does when Dart registers the app.
package com.jarvan.fluwx.handlers;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public final class WXAPiHandler {
    public static final WXAPiHandler INSTANCE = new WXAPiHandler();

    private IWXAPI wxApi;

    private WXAPiHandler() {
    }

    /** Makes the API with WeChat's own factory and registers the app id with it. */
    public boolean registerApp(Context context, String appId) {
        wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, false);
        return wxApi.registerApp(appId);
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }
}
