/*
 * Adds four plugins to the engine's plugin registry in order: baichuan, location, crash, then
 * vipsdk. Each addition sits in its own try/catch. If one plugin fails to construct or attach, the
 * failure is logged under TAG and the others still register.
 */
package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's Flutter plugins with the engine that the activity creates.
 */
public final class GeneratedPluginRegistrant {
  private static final String TAG = "GeneratedPluginRegistrant";

  public static void registerWith(FlutterEngine flutterEngine) {
    // A plugin whose add throws is skipped, so its channel has no handler. MainActivityTest shows
    // that a call on a channel with no handler comes back notImplemented.
    try {
      flutterEngine.getPlugins().add(new com.talnevio.flutter.baichuan.BaichuanPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin baichuan, com.talnevio.flutter.baichuan.BaichuanPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.mibelio.location.MibelioLocationPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin mibelio_location, com.mibelio.location.MibelioLocationPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.umeng.crash.plugin.UmengCrashPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin umeng_crash, com.umeng.crash.plugin.UmengCrashPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.talnevio.flutter.vipsdk.VipSdkPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin flutter_vipsdk, com.talnevio.flutter.vipsdk.VipSdkPlugin", e);
    }
  }
}
