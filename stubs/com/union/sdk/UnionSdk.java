// Stand-in for the VIP union SDK (not served): keeps the config, asks the PackageManager whether
// the VIP app is installed, and opens pages with an ACTION_VIEW intent.
package com.union.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.union.sdk.callback.CheckInstallCallback;
import com.union.sdk.model.UnionInitConfig;

public final class UnionSdk {
    static final String VIP_APP_PACKAGE = "com.achievo.vipshop";

    private static boolean debug;
    private static UnionInitConfig config;

    private UnionSdk() {
    }

    public static void setDebug(boolean debug) {
        UnionSdk.debug = debug;
    }

    public static void init(Context context, UnionInitConfig config) {
        UnionSdk.config = config;
    }

    public static void updateOpenId(String openId) {
        if (config == null) {
            throw new IllegalStateException("UnionSdk is not initialised");
        }
        config.openId = openId;
    }

    public static void isVipAppInstalled(Context context, CheckInstallCallback callback) {
        boolean installed;
        try {
            context.getPackageManager().getPackageInfo(VIP_APP_PACKAGE, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        callback.isInstalled(installed);
    }

    /** True when an activity takes the url and has been started. */
    public static boolean jumpPageByUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }
}
