/*
 * Application entry point that keeps a static reference to itself, tracks created activities
 * through lifecycle callbacks, and starts FlutterBoost with a native router and a lifecycle
 * listener. onCreate must run before getInstance returns non-null. The router forwards page
 * requests to RouteDispatcher, and the listener attaches a NativeViewFactory under
 * "plugins.test/view".
 */
package com.uzmap.pkg;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.Platform;
import com.idlefish.flutterboost.h_2;
import com.idlefish.flutterboost.interfaces.INativeRouter;

import io.flutter.embedding.android.FlutterView;
import io.flutter.plugin.common.g_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyApplication extends Application {

    /**
     * Null until onCreate runs, then holds this application.
     */
    public static MyApplication instance;

    /**
     * Activities that have been created and not yet destroyed, in creation order.
     */
    private List<Activity> activities = new ArrayList<>();

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Each call registers another callback, and onCreate calls it once.
     */
    public void registerActivityCallbacks() {
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                // A recreated activity arrives here as a new object, while its old instance is
                // removed on destroy.
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {

            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {

            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                // Removes the first matching entry; an activity that is not in the list leaves it
                // unchanged.
                activities.remove(activity);
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other setup so that getInstance works for code run later in onCreate.
        instance = this;
        registerActivityCallbacks();
        INativeRouter router = new INativeRouter() {
            @Override
            public void a(Context context, String url, Map<String, Object> urlParams, int requestCode, Map<String, Object> exts) {
                // Only url and urlParams are used; requestCode and exts are not passed on.
                RouteDispatcher.openPage(context, h_2.a(url, urlParams), urlParams);
            }
        };
        FlutterBoost.BoostLifecycleListener lifecycleListener = new FlutterBoost.BoostLifecycleListener() {
            @Override
            public void a() {
            }
            @Override
            public void b() {
            }
            @Override
            public void c() {
                // The string "plugins.test/view" is the key the NativeViewFactory is attached
                // under.
                FlutterBoost.j().f().n().g().a("plugins.test/view", new NativeViewFactory(g_2.b));
            }

            @Override
            public void d() {
            }
        };
        //自定义Platform 传递路由 Listener
        Platform platform = new FlutterBoost.b(this, router)
                .a(true)
                .a(FlutterBoost.b.o)
                .a(FlutterView.RenderMode.texture)  // 设置渲染模式
                .a(lifecycleListener)
                .a();
        // 初始化FlutterBoost
        FlutterBoost.j().a(platform);
    }

    /**
     * Returns the tracked list itself, so callers see later additions and removals.
     */
    public List<Activity> getActivities() {
        return activities;
    }
}
