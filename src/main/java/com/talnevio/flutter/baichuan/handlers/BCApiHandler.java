/*
 * Bridges Flutter method-channel calls to the Baichuan trade, login and auth SDKs. Most public
 * methods take a MethodChannel.Result and answer from an SDK callback with a map whose boolean
 * "status" tells success from failure. Failures are also sent through result.success, so the Dart
 * side must read "status" rather than expect an error. The constructor initializes Fresco and
 * silences SDK logging, and debug turns the logging back on. The open methods turn loosely typed
 * Flutter maps into SDK parameter objects through the private mapTo helpers, and
 * registerNavigateUrl and registerImage install hooks that send selected URLs back over the
 * channel and load images through ImageImpl.
 */
package com.talnevio.flutter.baichuan.handlers;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.alibclogin.AlibcLogin;
import com.alibaba.alibcprotocol.callback.AlibcLoginCallback;
import com.alibaba.alibcprotocol.callback.AlibcTradeCallback;
import com.alibaba.alibcprotocol.param.AlibcBizParams;
import com.alibaba.alibcprotocol.param.AlibcDegradeType;
import com.alibaba.alibcprotocol.param.AlibcShowParams;
import com.alibaba.alibcprotocol.param.AlibcTaokeParams;
import com.alibaba.alibcprotocol.param.OpenType;
import com.alibaba.alibctriver.AlibcImageCenter;
import com.alibaba.alibctriver.AlibcNavigateCenter;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.baichuan.nb_trade.AlibcTrade;
import com.baichuan.nb_trade.callback.AlibcTradeInitCallback;
import com.baichuan.nb_trade.core.AlibcTradeBiz;
import com.baichuan.nb_trade.core.AlibcTradeSDK;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.randy.alibcextend.auth.AuthCallback;
import com.randy.alibcextend.auth.TopAuth;
import com.uzmap.pkg.R;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class BCApiHandler {

    private static final String TAG = "BCApiHandler";
    /**
     * Passed to the SDK open calls and the auth dialog as is; asyncInit uses only its Application.
     */
    private Activity context;

    /**
     * Used only by the navigate hook, to call back into Dart.
     */
    private MethodChannel channel;

    /**
     * Fresco is initialized here because ImageImpl calls Fresco.getImagePipeline and
     * Fresco.newDraweeControllerBuilder, which need it first. SDK debug output and error logs
     * start switched off.
     */
    public BCApiHandler(Activity context, MethodChannel channel) {
        this.context = context;
        this.channel = channel;
        Fresco.initialize(context);
        AlibcTradeCommon.turnOffDebug();
        AlibcTradeBiz.turnOffDebug();
        AlibcTradeCommon.closeErrorLog();
    }

    /**
     * Reverses the constructor's logging switches, so it only has an effect when called after
     * construction.
     */
    public void debug() {
        AlibcTradeCommon.turnOnDebug();
        AlibcTradeCommon.openErrorLog();
        AlibcTradeBiz.turnOnDebug();
    }

    /**
     * Passes an empty config map; the 16 is only the map's initial capacity.
     */
    public void asyncInit(MethodChannel.Result result) {
        HashMap<String, Object> config = new HashMap<>(16);
        AlibcTradeSDK.init(context.getApplication(), config, new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
                AlibcLogger.i(TAG, "init sdk success");
                Log.d("baichuan", "==> baichuan init success");
                Map<String, Object> map = new HashMap<>();
                map.put("status",true);
                map.put("msg","SDK初始化成功");
                result.success(map);
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.d("baichuan", "==> baichuan init failed");
                AlibcLogger.e(TAG, "init sdk fail: code = " + code + ", msg = " + msg);
                Map<String, Object> map = new HashMap<>();
                map.put("status",false);
                map.put("msg",msg);
                // The failure code is sent as a String, so -1 arrives as "-1", while the login,
                // logout and open handlers send an int.
                map.put("code",""+code);
                result.success(map);
            }
        }, AlibcTradeSDK.InitStrategy.BEFORE_CALL_API);
    }

    public void setIsvVersion(String isvVersion) {
        AlibcTradeCommon.setIsvVersion(isvVersion);
    }

    /**
     * On success the session and accessToken from the callback are not forwarded; the reply
     * carries userInfo read from AlibcLogin once login has finished.
     */
    public void showLogin(MethodChannel.Result result) {
        AlibcLogin.getInstance().showLogin(new AlibcLoginCallback() {
            /**
             * 登录成功回调
             */
            @Override
            public void onSuccess(String session,String accessToken) {
                Map<String, Object> map = new HashMap<>();
                map.put("status",true);
                map.put("code",0);
                map.put("msg","登录成功");
                map.put("userInfo",AlibcLogin.getInstance().getUserInfo());
                result.success(map);
            }

            /**
             * 登录失败回调
             * @param code 错误码
             * @param msg 错信息
             */
            @Override
            public void onFailure(int code, String msg) {
                Map<String, Object> map = new HashMap<>();
                map.put("status",false);
                map.put("msg",msg);
                map.put("code",code);
                result.success(map);
            }
        });
    }

    /**
     * Shows the TopAuth dialog with the launcher icon, a fixed app name and the app key string
     * exactly as written. Here "code" is the String "0", not the int 0 that showLogin sends.
     */
    public void showAuth(MethodChannel.Result result){
        TopAuth.showAuthDialog(context, R.mipmap.ic_launcher,"示例应用","YOUR_APP_KEY",new AuthCallback(){
            @Override
            public void onSuccess(String accessToken, String expire) {
                Log.d("Ali", "==> top auth success, expire: "+expire);
                Map<String, Object> map = new HashMap<>();
                map.put("status",true);
                map.put("code","0");
                map.put("accessToken",accessToken);
                // A null expire becomes "", so the key is always present.
                map.put("expire",expire==null?"":expire);
                map.put("msg","Top Native授权成功");
                result.success(map);

            }

            @Override
            public void onError(String code, String message) {
                Map<String, Object> map = new HashMap<>();
                map.put("status",false);
                map.put("msg",message);
                map.put("code",code);
                map.put("accessToken","");
                map.put("expire","");
                result.success(map);
            }
        });

    }

    /**
     * The success reply reads userInfo after logout has completed, so it reflects the state after
     * logout.
     */
    public void logout(MethodChannel.Result result) {
        AlibcLogin.getInstance().logout(new AlibcLoginCallback() {
            /**
             * 退出成功回调
             */
            @Override
            public void onSuccess(String session,String accessToken) {
                Map<String, Object> map = new HashMap<>();
                map.put("status",true);
                map.put("code",0);
                map.put("msg","登出成功");
                map.put("userInfo",AlibcLogin.getInstance().getUserInfo());
                result.success(map);
            }

            /**
             * 退出失败回调
             * @param code 错误码
             * @param msg 错信息
             */
            @Override
            public void onFailure(int code, String msg) {
                Map<String, Object> map = new HashMap<>();
                map.put("status",false);
                map.put("msg",msg);
                map.put("code",code);

                // Empty userId and userNick keep the reply the same shape as the success path and
                // the not-logged-in reply of getUserInfo.
                Map<String, Object> info = new HashMap<>();
                info.put("userId","");
                info.put("userNick","");
                map.put("userInfo",info);
                result.success(map);
            }
        });
    }

    /**
     * Answers synchronously with no SDK callback. "status" is always true; the actual login state
     * is in "isLogin", and the message is picked from the same check.
     */
    public void isLogin(MethodChannel.Result result) {
        Map<String, Object> map = new HashMap<>();
        map.put("status",true);
        map.put("msg",AlibcLogin.getInstance().isLogin()?"淘宝已登录":"淘宝未登录");
        map.put("isLogin",AlibcLogin.getInstance().isLogin());
        result.success(map);
    }

    /**
     * Logged-out users get status false with code 0 and an empty userInfo, matching the shape of a
     * failed logout.
     */
    public void getUserInfo(MethodChannel.Result result) {
        if (AlibcLogin.getInstance().isLogin()){
            Map<String, Object> map = new HashMap<>();
            map.put("status",true);
            map.put("code",0);
            map.put("msg","获取成功");
            map.put("userInfo",AlibcLogin.getInstance().getUserInfo());
            result.success(map);
        }else {
            Map<String, Object> map = new HashMap<>();
            map.put("status",false);
            map.put("msg","淘宝未登录");
            map.put("code",0);
            Map<String, Object> info = new HashMap<>();
            info.put("userId","");
            info.put("userNick","");
            map.put("userInfo",info);
            result.success(map);
        }
    }

    /**
     * Each map goes through a mapTo helper; a null or empty map yields a default parameter object
     * because mapContainsKey returns false for it. extraParams goes to the SDK unconverted, and
     * the callback's data object is not sent back.
     */
    public void openByCode(String code,Map<String,Object> bizParams,Map showParams,Map<String,Object> taokeParams,Map extraParams,MethodChannel.Result result){
        AlibcTrade.openByCode(context,code,mapToAlibcBizParams(bizParams),mapToAlibcShowParams(showParams),
                mapToAlibcTaokeParams(taokeParams),extraParams,new AlibcTradeCallback(){
                    @Override
                    public void onSuccess(int resultCode, Object data) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("status",true);
                        map.put("code",resultCode);
                        map.put("msg","打开成功");
                        result.success(map);
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("status",false);
                        map.put("msg",msg);
                        map.put("code",errorCode);
                        result.success(map);
                    }
                });
    }

    /**
     * Like openByCode but without business parameters. The result is sent before the log line.
     */
    public void openByUrl(String url,Map showParams,Map<String,Object> taokeParams,Map extraParams, MethodChannel.Result result){
        AlibcTrade.openByUrl(context,url,mapToAlibcShowParams(showParams),mapToAlibcTaokeParams(taokeParams),extraParams,new AlibcTradeCallback(){
            @Override
            public void onSuccess(int resultCode, Object data) {
                Map<String, Object> map = new HashMap<>();
                map.put("status",true);
                map.put("code",resultCode);
                map.put("msg","打开成功");
                result.success(map);
                Log.d("baichuan", "==> open by url success");
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Map<String, Object> map = new HashMap<>();
                map.put("status",false);
                map.put("msg",msg);
                map.put("code",errorCode);
                result.success(map);
                Log.d("baichuan", "==> open by url failed "+msg);
            }
        });
    }

    /**
     * Same conversion and reply shape as openByUrl, through the SDK's common-trade entry point.
     */
    public void openCommonTradeUrl(String url,Map showParams,Map<String,Object> taokeParams,Map extraParams, MethodChannel.Result result){
        AlibcTrade.openCommonTradeUrl(context,url,mapToAlibcShowParams(showParams),mapToAlibcTaokeParams(taokeParams),extraParams,new AlibcTradeCallback(){
            @Override
            public void onSuccess(int resultCode, Object data) {
                Map<String, Object> map = new HashMap<>();
                map.put("status",true);
                map.put("code",resultCode);
                map.put("msg","打开成功");
                result.success(map);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Map<String, Object> map = new HashMap<>();
                map.put("status",false);
                map.put("msg",msg);
                map.put("code",errorCode);
                result.success(map);
            }
        });
    }

    /**
     * The interceptor claims only URLs that isFlutterNavigateUrl accepts and forwards them to
     * Dart. Returning false for the rest leaves them to the SDK.
     */
    public void registerNavigateUrl(){

        AlibcNavigateCenter.registerNavigateUrl(new AlibcNavigateCenter.IUrlNavigate() {
            @Override
            public boolean openUrl(Context context, String url) {
                if (!isFlutterNavigateUrl(url)) {
                    return false;
                }
                // Flutter's MethodChannel.invokeMethod must run on the platform main thread, so
                // the call is posted there. openUrl therefore returns true before Dart receives
                // the URL.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        channel.invokeMethod("registerNavigateUrl", url);
                    }

                });
                return true;
            }
        });
    }

    /**
     * Reads the "type" query parameter. Null or empty input is rejected, and any exception during
     * parsing also gives false.
     */
    private boolean isFlutterNavigateUrl(String url) {
        if (url == null || url.length() == 0) {
            return false;
        }
        try {
            // A leading "?" lets a bare query string parse. For example, "type=1&id=5" becomes
            // "?type=1&id=5", whose type is "1", so the result is true.
            if(!url.startsWith("?")){
                url = "?" + url;
            }
            Uri uri = Uri.parse(url);

            String target = uri.getQueryParameter("type");
            // This is an exact string match, so "01" or " 1" do not qualify.
            return "1".equals(target) || "2".equals(target);
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Depends on Fresco, which the constructor has already initialized.
     */
    public void registerImage(){
        AlibcImageCenter.registerImage(new ImageImpl());
    }

    /**
     * Values pass through String.valueOf, so numbers and strings both work. Absent or null keys
     * leave the SDK defaults in place.
     */
    private AlibcShowParams mapToAlibcShowParams(Map showParams){
        AlibcShowParams params = new AlibcShowParams();
        if (mapContainsKey(showParams,"backUrl")){
            params.setBackUrl(String.valueOf(showParams.get("backUrl")));
        }
        if (mapContainsKey(showParams,"degradeUrl")){
            params.setDegradeUrl(String.valueOf(showParams.get("degradeUrl")));
        }
        if (mapContainsKey(showParams,"title")){
            params.setTitle(String.valueOf(showParams.get("title")));
        }
        if (mapContainsKey(showParams,"clientType")){
            // A clientType of 1 or "1" selects tmall; any other present value, including "0",
            // selects taobao.
            if ("1".equals(String.valueOf(showParams.get("clientType")))){
                params.setClientType("tmall");
            }else {
                params.setClientType("taobao");
            }
        }
        if (mapContainsKey(showParams,"degradeType")){
            // Only "0" and "1" are mapped; any other value leaves the default degrade type, and
            // the same holds for openType below.
            String degradeType = String.valueOf(showParams.get("degradeType"));
            if ("0".equals(degradeType)){
                params.setDegradeType(AlibcDegradeType.H5);
            }else if ("1".equals(degradeType)){
                params.setDegradeType(AlibcDegradeType.Download);
            }
        }
        if (mapContainsKey(showParams,"openType")){
            String openType = String.valueOf(showParams.get("openType"));
            if ("0".equals(openType)){
                params.setOpenType(OpenType.Auto);
            }else if ("1".equals(openType)){
                params.setOpenType(OpenType.Native);
            }
        }
        return params;
    }

    /**
     * Values are cast rather than converted, so id, shopId and sellerId must arrive as Strings and
     * extParams as a Map.
     */
    private AlibcBizParams mapToAlibcBizParams(Map<String,Object> bizParams){
        AlibcBizParams params = new AlibcBizParams();
        if (mapContainsKey(bizParams,"id")){
            params.setId((String) bizParams.get("id"));
        }
        if (mapContainsKey(bizParams,"shopId")){
            params.setShopId((String) bizParams.get("shopId"));
        }
        if (mapContainsKey(bizParams,"sellerId")){
            params.setSellerId((String) bizParams.get("sellerId"));
        }
        if (mapContainsKey(bizParams,"extParams")){
            params.setExtParams((Map) bizParams.get("extParams"));
        }
        return params;
    }

    /**
     * The pid defaults to "" when absent because the constructor needs one. The other fields must
     * also arrive as Strings, with extParams as a Map.
     */
    private AlibcTaokeParams mapToAlibcTaokeParams(Map<String,Object> taokeParams){
        String pid = "";
        if (mapContainsKey(taokeParams,"pid")){
            pid = (String) taokeParams.get("pid");
        }
        AlibcTaokeParams params = new AlibcTaokeParams(pid);
        if (mapContainsKey(taokeParams,"subPid")){
            params.subPid = (String) taokeParams.get("subPid");
        }
        if (mapContainsKey(taokeParams,"unionId")){
            params.unionId = (String) taokeParams.get("unionId");
        }
        if (mapContainsKey(taokeParams,"relationId")){
            params.relationId = (String) taokeParams.get("relationId");
        }
        if (mapContainsKey(taokeParams,"materialSourceUrl")){
            params.materialSourceUrl = (String) taokeParams.get("materialSourceUrl");
        }
        if (mapContainsKey(taokeParams,"extParams")){
            params.extParams  = (Map) taokeParams.get("extParams");
        }
        return params;
    }

    /**
     * Returns false for a null map, a missing key or a key mapped to null, so a null value is
     * treated as absent.
     */
    private boolean mapContainsKey(Map map,String key){

        if (map!=null&&map.containsKey(key)&&map.get(key)!=null){
            return true;
        }
        return false;
    }
}
