// Stand-in for the Alibaba trade, login and auth SDK (a shop and sign-in service, not served):
// the trade module's debug switch, kept as state.
package com.baichuan.nb_trade.core;

public class AlibcTradeBiz {
    public static boolean debug;

    public static void turnOnDebug() {
        debug = true;
    }

    public static void turnOffDebug() {
        debug = false;
    }
}
