// Stand-in for the Alibaba trade, login and auth SDK (a shop and sign-in service, not served):
// the debug and error-log switches and the ISV version, kept as state.
package com.alibaba.baichuan.trade.common;

public class AlibcTradeCommon {
    public static boolean debug;
    public static boolean errorLog = true;
    public static String isvVersion;

    public static void turnOnDebug() {
        debug = true;
    }

    public static void turnOffDebug() {
        debug = false;
    }

    public static void openErrorLog() {
        errorLog = true;
    }

    public static void closeErrorLog() {
        errorLog = false;
    }

    public static void setIsvVersion(String version) {
        isvVersion = version;
    }
}
