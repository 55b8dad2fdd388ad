/*
 * Connects a Flutter method channel named "umeng.crash.plugin" to the Umeng common, analytics and
 * crash SDKs on Android. When attached to the engine, it keeps the application context and
 * registers itself as the channel's handler. Each incoming call is dispatched by its method name.
 * Its string arguments are read and passed to the matching SDK call, and the Dart side receives
 * true, the OAID, or a platform string. The preInit, init, onKillProcess and getOaid branches all
 * rely on the context saved at attach time.
 */
package com.umeng.crash.plugin;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;
import com.umeng.umcrash.UMCrash;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * UmengCrashPlugin
 */
public class UmengCrashPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {


    /**
     * Application context taken from the engine binding and handed to every SDK call that needs a
     * Context; detaching does not clear it.
     */
    Context mContext;
    private MethodChannel channel;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        mContext = flutterPluginBinding.getApplicationContext();
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "umeng.crash.plugin");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // Removing the handler stops later channel messages from reaching this instance once the
        // engine has detached.
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Each branch replies exactly once, either synchronously or, for getOaid, from a callback,
        // so the Dart future always completes unless the SDK never calls back.
        if ("preInit".equals(call.method)) {
            /**
             * 初始化common库
             * 参数1:上下文
             * 参数2:【友盟+】 AppKey
             * 参数3:【友盟+】 Channel，即渠道名称。
             */
            UMConfigure.setLogEnabled(com.umeng.umcrash.BuildConfig.DEBUG);
            // A key absent from the call's arguments reads as null and is passed on to the SDK as
            // null.
            String appKey = call.argument("appKey");
            String channel = call.argument("channel");

            UMConfigure.preInit(mContext, appKey, channel);
            result.success(true);
        } else if ("init".equals(call.method)) {
            String appKey = call.argument("appKey");
            String channel = call.argument("channel");
            String pushSecret = call.argument("pushSecret");
            // The device type is fixed to phone here, whatever the Dart side sends; pushSecret may
            // be null when the caller omits it.
            UMConfigure.init(mContext, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, pushSecret);
            result.success(true);
        } else if ("setAppVersion".equals(call.method)) {
            String version = call.argument("version");
            String subVersion = call.argument("subVersion");
            String buildId = call.argument("buildId");

            UMCrash.setAppVersion(version, subVersion, buildId);
            result.success(true);
        } else if ("generateCustomLog".equals(call.method)) {
            String e = call.argument("e");
            String type = call.argument("type");

            UMCrash.generateCustomLog(e, type);
            result.success(true);
        } else if ("onKillProcess".equals(call.method)) {
            MobclickAgent.onKillProcess(mContext);
            result.success(true);
        } else if ("getOaid".equals(call.method)) {
            // The reply is sent from the listener rather than before returning, so the Dart future
            // completes only when the SDK delivers the OAID.
            UMConfigure.getOaid(mContext, new OnGetOaidListener() {
                @Override
                public void onGetOaid(final String oaid) {
                    result.success(oaid);
                }
            });
        } else if (call.method.equals("getPlatformVersion")) {
            // On a device whose release string is "13", the reply is "Android 13".
            result.success("Android " + Build.VERSION.RELEASE);
        } else {
            // Any method name not matched above is reported back to Dart as not implemented.
            result.notImplemented();
        }
    }
}
