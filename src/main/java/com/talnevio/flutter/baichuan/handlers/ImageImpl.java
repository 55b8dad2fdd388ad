/*
 * Implements the image proxy that the trade SDK calls, loading URLs through Fresco. setImageUrl
 * either gives a DraweeView a Fresco controller or, for a plain ImageView, fetches the decoded
 * image and sets a copy of its bitmap. loadImage fetches the same way and hands the listener a
 * BitmapDrawable built from a copy. Both require Fresco to be initialized first, which
 * BCApiHandler's constructor does, and neither reads the ImageStrategy. Fetch callbacks run
 * through UiThreadImmediateExecutorService, so views and listeners are reached on the UI thread.
 */
package com.talnevio.flutter.baichuan.handlers;

import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.alibaba.triver.kit.api.proxy.IImageProxy;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.internal.Preconditions;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

public class ImageImpl implements IImageProxy {

    @Override
    public void setImageUrl(final ImageView imageView, String url, ImageStrategy imageStrategy) {
        // For a null or empty url nothing is fetched and the view stays unchanged.
        if (TextUtils.isEmpty(url)) return;
        ImageRequest imageRequest = ImageRequest.fromUri(url);
        // A DraweeView gets a controller, so Fresco manages the image's lifetime itself and no
        // bitmap is copied.
        if (imageView instanceof DraweeView){
            // Each override only defers to the base class, so the listener adds no behavior of its
            // own.
            BaseControllerListener listener = new BaseControllerListener<ImageInfo>(){
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    super.onFailure(id, throwable);
                }

                @Override
                public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                    super.onIntermediateImageSet(id, imageInfo);
                }
            };

            // setAutoPlayAnimations(true) makes an animated image start playing as soon as it is
            // set.
            AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true).setControllerListener(listener).setUri(imageRequest.getSourceUri()).setImageRequest(imageRequest).build();
            ((DraweeView<?>) imageView).setController(draweeController);
        }else{
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            // The fresh Object only tags this request for the pipeline.
            Object callerContext = new Object();
            DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, callerContext);
            dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                @Override
                protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> closeableReferenceDataSource) {
                    // The subscriber owns the reference from getResult, so the finally below
                    // closes it on every path. The view gets a copy of the bitmap, which stays
                    // valid once Fresco reuses or recycles its own.
                    CloseableReference<CloseableImage> closeable = closeableReferenceDataSource.getResult();
                    if(closeable !=null){
                        try{
                            // If the reference is no longer valid, checkState throws, and the
                            // finally still closes it.
                            Preconditions.checkState(CloseableReference.isValid(closeable));
                            CloseableImage closeableImage = closeable.get();
                            // Only static bitmaps are handled. Any other image type is logged, and
                            // the view stays unchanged.
                            if (closeableImage instanceof CloseableStaticBitmap){
                                CloseableStaticBitmap closeableStaticBitmap = (CloseableStaticBitmap)closeableImage;
                                Bitmap bitmap = closeableStaticBitmap.getUnderlyingBitmap();
                                imageView.setImageBitmap(bitmap.copy(bitmap.getConfig(), false));
                            }else{// 不应该发生这种情况
                                Log.w("ImageImpl", "Unrecognized image class: " + closeableImage);
                            }
                        }finally{
                            closeable.close();
                        }
                    }
                }

                // On failure the view is left as it was, with nothing logged.
                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

                }
            }, UiThreadImmediateExecutorService.getInstance());
        }
    }

    @Override
    public void loadImage(String url, ImageStrategy imageStrategy, final ImageListener imageListener) {
        if(!TextUtils.isEmpty(url)){
            ImageRequest imageRequest = ImageRequest.fromUri(url);

            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            Object callerContext = new Object();
            DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, callerContext);
            dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                @Override
                public void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> closeableReferenceDataSource) {
                    // The subscriber owns this reference and the finally below releases it.
                    CloseableReference<CloseableImage> closeable = closeableReferenceDataSource.getResult();
                    if(closeable !=null){
                        try{
                            // An invalid reference throws here before any listener call, and the
                            // reference is still closed.
                            Preconditions.checkState(CloseableReference.isValid(closeable));
                            CloseableImage closeableImage = closeable.get();
                            if (closeableImage instanceof CloseableStaticBitmap){
                                CloseableStaticBitmap closeableStaticBitmap = (CloseableStaticBitmap)closeableImage;

                                // With no listener the image is decoded and then dropped. The
                                // listener gets a copy, which outlives the reference closed below.
                                if (imageListener != null) {
                                    Bitmap bitmap = closeableStaticBitmap.getUnderlyingBitmap();
                                    imageListener.onImageFinish(new BitmapDrawable(bitmap.copy(bitmap.getConfig(), false)));
                                }
                            }else{// 不应该发生这种情况
                                // The listener gets no callback, as on a failure.
                                Log.w("ImageImpl", "Unrecognized image class: " + closeableImage);
                            }
                        }finally{
                            closeable.close();
                        }
                    }
                }

                @Override
                public void onFailureImpl(DataSource dataSource) {
                    // Only a log line is written. The listener is not notified, so a caller
                    // waiting on onImageFinish gets no answer.
                    Log.w("onFailureImpl", "fail");
                }
            }, UiThreadImmediateExecutorService.getInstance());
        }

    }
}
