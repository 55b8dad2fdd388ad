/*
 * Connects a Flutter method channel named "flutter_vipsdk" to static UnionSdk calls.
 * onAttachedToEngine keeps the application context and registers this object as the channel's
 * handler. onMethodCall sends four method names to private handlers, and each handler checks its
 * arguments, calls the SDK and answers the Result with a value or an error code. The activity
 * field follows the ActivityAware callbacks, and openUrl prefers it over the application context.
 * Detaching from the engine removes the handler and clears both contexts.
 */
package com.talnevio.flutter.vipsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.union.sdk.UnionSdk;
import com.union.sdk.callback.CheckInstallCallback;
import com.union.sdk.model.UnionInitConfig;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

public class VipSdkPlugin implements FlutterPlugin, MethodCallHandler, ActivityAware {
  /**
   * Set in onAttachedToEngine and nulled on engine detach, so a repeated detach skips the
   * unregister step.
   */
  private MethodChannel channel;
  private Context applicationContext;
  /**
   * Null while no activity is attached, including the gap during a configuration change.
   */
  private Activity activity;

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {
    applicationContext = binding.getApplicationContext();
    channel = new MethodChannel(binding.getBinaryMessenger(), "flutter_vipsdk");
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onMethodCall(MethodCall call, Result result) {
    switch (call.method) {
      case "init":
        init(call, result);
        break;
      case "updateOpenId":
        updateOpenId(call, result);
        break;
      case "isInstalled":
        isInstalled(result);
        break;
      case "openUrl":
        openUrl(call, result);
        break;
      default:
        // Any other method name lands here, so Dart can tell an unsupported call apart from a
        // failed one.
        result.notImplemented();
        break;
    }
  }

  private void init(MethodCall call, Result result) {
    String appKey = call.argument("appKey");
    String openId = call.argument("openId");
    // isEmpty rejects both a missing argument (null) and an empty string.
    if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(openId)) {
      result.error("INVALID_ARGUMENT", "appKey and openId are required", null);
      return;
    }

    try {
      // Boolean.TRUE.equals treats an absent or non-boolean "debug" as false instead of unboxing
      // null.
      UnionSdk.setDebug(Boolean.TRUE.equals(call.argument("debug")));

      UnionInitConfig config = new UnionInitConfig();
      config.appKey = appKey;
      config.openId = openId;
      // The config takes this flag as a string: true gives "1", and false or absent gives "0".
      config.isVendorUser = Boolean.TRUE.equals(call.argument("isVendorUser")) ? "1" : "0";
      // accessToken is optional, and a missing one is passed as "".
      config.accessToken = valueOrEmpty(call.argument("accessToken"));

      UnionSdk.init(applicationContext, config);
      result.success(true);
    } catch (Throwable e) {
      result.error("INIT_FAILED", e.getMessage(), null);
    }
  }

  private void updateOpenId(MethodCall call, Result result) {
    String openId = call.argument("openId");
    if (TextUtils.isEmpty(openId)) {
      result.error("INVALID_ARGUMENT", "openId is required", null);
      return;
    }

    try {
      UnionSdk.updateOpenId(openId);
      result.success(null);
    } catch (Throwable e) {
      result.error("UPDATE_OPEN_ID_FAILED", e.getMessage(), null);
    }
  }

  private void isInstalled(Result result) {
    try {
      // The reply is sent only from inside the callback, so the Dart call completes when the SDK
      // invokes it.
      UnionSdk.isVipAppInstalled(applicationContext, new CheckInstallCallback() {
        @Override
        public void isInstalled(boolean installed) {
          result.success(installed);
        }
      });
    } catch (Throwable e) {
      result.error("CHECK_INSTALL_FAILED", e.getMessage(), null);
    }
  }

  private void openUrl(MethodCall call, Result result) {
    String url = call.argument("url");
    if (TextUtils.isEmpty(url)) {
      result.error("INVALID_ARGUMENT", "url is required", null);
      return;
    }

    // The attached activity is used when present. Otherwise the application context is used, which
    // is null only after engine detach.
    Context context = activity != null ? activity : applicationContext;
    if (context == null) {
      // A missing context gives false, not an error.
      result.success(false);
      return;
    }

    try {
      result.success(UnionSdk.jumpPageByUrl(context, url));
    } catch (Throwable e) {
      result.error("OPEN_URL_FAILED", e.getMessage(), null);
    }
  }

  private static String valueOrEmpty(String value) {
    return value == null ? "" : value;
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    if (channel != null) {
      channel.setMethodCallHandler(null);
      channel = null;
    }
    // Both contexts are dropped so that a detached plugin holds no Android references.
    activity = null;
    applicationContext = null;
  }

  @Override
  public void onAttachedToActivity(ActivityPluginBinding binding) {
    activity = binding.getActivity();
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    activity = null;
  }

  @Override
  public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
    activity = binding.getActivity();
  }

  @Override
  public void onDetachedFromActivity() {
    activity = null;
  }
}
