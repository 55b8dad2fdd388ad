// Stand-in for the Alibaba trade, login and auth SDK (a shop and sign-in service, not served).
package com.baichuan.nb_trade.callback;

public interface AlibcTradeInitCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
