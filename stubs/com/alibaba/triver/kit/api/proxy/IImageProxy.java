// Stand-in for the Alibaba trade, login and auth SDK (a shop and sign-in service, not served):
// the image loader that the SDK's pages load their images through.
package com.alibaba.triver.kit.api.proxy;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface IImageProxy {
    void setImageUrl(ImageView imageView, String url, ImageStrategy imageStrategy);

    void loadImage(String url, ImageStrategy imageStrategy, ImageListener imageListener);

    class ImageStrategy {
    }

    interface ImageListener {
        void onImageFinish(Drawable drawable);
    }
}
