// Stand-in for the Alibaba trade, login and auth SDK (a shop and sign-in service, not served).
package com.randy.alibcextend.auth;

public interface AuthCallback {
    void onSuccess(String accessToken, String expire);

    void onError(String code, String message);
}
