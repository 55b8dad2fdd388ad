// Stand-in for the Alibaba trade, login and auth SDK (a shop and sign-in service, not served):
// the auth dialog grants at once, with a local access token.
package com.randy.alibcextend.auth;

import android.app.Activity;

import java.util.UUID;

public class TopAuth {
    static final String EXPIRE_SECONDS = "2592000";

    public static void showAuthDialog(Activity activity, int iconRes, String appName, String appKey, AuthCallback callback) {
        if (activity == null || appKey == null || appKey.isEmpty()) {
            callback.onError("1", "invalid argument");
            return;
        }
        callback.onSuccess(UUID.randomUUID().toString(), EXPIRE_SECONDS);
    }
}
