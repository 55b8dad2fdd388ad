// Stand-in for the Alibaba trade, login and auth SDK (a shop and sign-in service, not served):
// keeps the handler that the app registers to take page URLs before the SDK opens them.
package com.alibaba.alibctriver;

import android.content.Context;

public class AlibcNavigateCenter {
    private static IUrlNavigate urlNavigate;

    public static void registerNavigateUrl(IUrlNavigate navigate) {
        urlNavigate = navigate;
    }

    /** True when the registered handler took the URL. */
    public static boolean navigate(Context context, String url) {
        return urlNavigate != null && urlNavigate.openUrl(context, url);
    }

    public interface IUrlNavigate {
        boolean openUrl(Context context, String url);
    }
}
