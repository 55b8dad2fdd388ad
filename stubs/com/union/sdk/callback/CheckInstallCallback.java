// Stand-in for the VIP union SDK (not served): the answer of UnionSdk.isVipAppInstalled.
package com.union.sdk.callback;

public interface CheckInstallCallback {
    void isInstalled(boolean installed);
}
