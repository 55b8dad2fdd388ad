package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's Flutter plugins with the engine that the activity creates.
 */
public final class GeneratedPluginRegistrant {
  private static final String TAG = "GeneratedPluginRegistrant";

  public static void registerWith(FlutterEngine flutterEngine) {
    try {
      flutterEngine.getPlugins().add(new com.talnevio.flutter.vipsdk.VipSdkPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin flutter_vipsdk, com.talnevio.flutter.vipsdk.VipSdkPlugin", e);
    }
  }
}
