/*
 * Exposes a single method channel whose calls are routed by name to a BCApiHandler built for the
 * current activity. Calls such as asyncInit, showLogin, showAuth, logout, the open* pages, isLogin
 * and getUserInfo hand the Result to the handler to answer. debug, setIsvVersion,
 * registerNavigateUrl and registerImage are answered with success(null) right after the handler
 * returns. Unknown names get notImplemented.
 */
package com.talnevio.flutter.baichuan;

import com.talnevio.flutter.baichuan.handlers.BCApiHandler;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class BaichuanPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

  private static final String CHANNEL_NAME = "com.talnevio.flutter/baichuan";

  /**
   * Created in onAttachedToEngine and passed to every BCApiHandler, so the engine attach must come
   * before the activity attach.
   */
  private MethodChannel channel;

  /**
   * Set only in onAttachedToActivity; each named method below dereferences it, so those calls
   * depend on an activity having been attached first.
   */
  private BCApiHandler bcApiHandler;

  @Override
  public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), CHANNEL_NAME);
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    // Matching is exact and case-sensitive. Each branch returns on a match, and since the names
    // are distinct, the order of the checks does not change behaviour.
    String method = call.method;

    // 调试
    if(method.equals("debug")) {
      bcApiHandler.debug();
      result.success(null);
      return;
    }

    // 初始化
    if(method.equals("asyncInit")){
      bcApiHandler.asyncInit(result);
      return;
    }

    // isv版本号
    if(method.equals("setIsvVersion")) {
      // The argument is a bare string rather than a map; any other non-null type throws
      // ClassCastException here.
      bcApiHandler.setIsvVersion((String) call.arguments);
      result.success(null);
      return;
    }

    // 登录
    if(method.equals("showLogin")) {
      bcApiHandler.showLogin(result);
      return;
    }

    // 授权
    if(method.equals("showAuth")) {
      bcApiHandler.showAuth(result);
      return;
    }

    // 退出登录
    if(method.equals("logout")) {
      bcApiHandler.logout(result);
      return;
    }

    // 通过suiteCode打开页面
    if(method.equals("openByCode")) {
      // The open* calls read named entries from a map argument; trackParams is typed as String to
      // String, while the other parameter maps carry Object values.
      final String suiteCode = call.argument("suiteCode");
      final Map<String, Object> bizParams = call.argument("bizParams");
      final Map<String, Object> showParams = call.argument("showParams");
      final Map<String, Object> taokeParams = call.argument("taokeParams");
      final Map<String, String> trackParams = call.argument("trackParams");
      bcApiHandler.openByCode(suiteCode, bizParams, showParams, taokeParams, trackParams, result);
      return;
    }

    // 通过URL打开详情
    if(method.equals("openByUrl")) {
      final String detailUrl = call.argument("detailUrl");
      final Map<String, Object> showParams = call.argument("showParams");
      final Map<String, Object> taokeParams = call.argument("taokeParams");
      final Map<String, String> trackParams = call.argument("trackParams");
      bcApiHandler.openByUrl(detailUrl, showParams, taokeParams, trackParams, result);
      return;
    }

    // 通过url打开页面
    if(method.equals("openCommonTradeUrl")) {
      final String commonUrl = call.argument("commonUrl");
      final Map<String, Object> showParams = call.argument("showParams");
      final Map<String, Object> taokeParams = call.argument("taokeParams");
      final Map<String, String> trackParams = call.argument("trackParams");
      bcApiHandler.openCommonTradeUrl(commonUrl, showParams, taokeParams, trackParams, result);
      return;
    }

    // 注册url导航处理器
    if(method.equals("registerNavigateUrl")) {
      // The reply is sent only after the handler call returns without throwing.
      bcApiHandler.registerNavigateUrl();
      result.success(null);
      return;
    }

    // 是否登录状态
    if(method.equals("isLogin")) {
      bcApiHandler.isLogin(result);
      return;
    }

    // 获取用户信息
    if(method.equals("getUserInfo")) {
      bcApiHandler.getUserInfo(result);
      return;
    }

    // 注册图片
    if(method.equals("registerImage")) {
      bcApiHandler.registerImage();
      result.success(null);
      return;
    }

    result.notImplemented();
  }

  @Override
  public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
    // Only the call handler is cleared; the channel and bcApiHandler fields keep their references.
    channel.setMethodCallHandler(null);
  }

  @Override
  public void onAttachedToActivity(ActivityPluginBinding binding) {
    // A new handler is built for each activity attach, and for the activity that a configuration
    // change recreates. The detach callbacks leave the previous handler in place.
    this.bcApiHandler = new BCApiHandler(binding.getActivity(), channel);
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {

  }

  @Override
  public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
    onAttachedToActivity(binding);
  }

  @Override
  public void onDetachedFromActivity() {

  }
}
