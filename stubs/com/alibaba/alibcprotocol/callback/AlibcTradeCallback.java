// Stand-in for the Alibaba trade, login and auth SDK (a shop and sign-in service, not served).
package com.alibaba.alibcprotocol.callback;

public interface AlibcTradeCallback {
    void onSuccess(int resultCode, Object data);

    void onFailure(int errorCode, String msg);
}
