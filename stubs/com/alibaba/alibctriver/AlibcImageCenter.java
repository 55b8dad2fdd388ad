// Stand-in for the Alibaba trade, login and auth SDK (a shop and sign-in service, not served):
// keeps the image loader that the app registers.
package com.alibaba.alibctriver;

import com.alibaba.triver.kit.api.proxy.IImageProxy;

public class AlibcImageCenter {
    private static IImageProxy imageProxy;

    public static void registerImage(IImageProxy proxy) {
        imageProxy = proxy;
    }

    public static IImageProxy getImageProxy() {
        return imageProxy;
    }
}
