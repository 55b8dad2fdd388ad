// Stand-in for the Alibaba trade, login and auth SDK (a shop and sign-in service, not served).
package com.alibaba.alibcprotocol.callback;

public interface AlibcLoginCallback {
    void onSuccess(String session, String accessToken);

    void onFailure(int code, String msg);
}
