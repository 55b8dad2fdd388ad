// Stand-in for the Alibaba trade, login and auth SDK (a shop and sign-in service, not served):
// init keeps the config and answers through its callback.
package com.baichuan.nb_trade.core;

import android.app.Application;

import com.baichuan.nb_trade.callback.AlibcTradeInitCallback;

import java.util.HashMap;
import java.util.Map;

public class AlibcTradeSDK {
    private static Map<String, Object> config;

    public enum InitStrategy {
        BEFORE_CALL_API
    }

    public static void init(Application application, HashMap<String, Object> config, AlibcTradeInitCallback callback,
            InitStrategy strategy) {
        if (application == null) {
            callback.onFailure(101, "application is null");
            return;
        }
        AlibcTradeSDK.config = new HashMap<>(config);
        callback.onSuccess();
    }
}
