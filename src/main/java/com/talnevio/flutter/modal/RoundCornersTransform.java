/*
 * A Glide transformation that center-crops the bitmap, then rounds each corner whose flag is false
 * and leaves a zero radius on each corner whose flag is true. key() builds one string from the
 * radius and the four flags, and that string drives the disk cache key, equals and hashCode. Glide
 * therefore treats two transforms with the same radius and flags as the same one.
 */
package com.talnevio.flutter.modal;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Crops a bitmap to the target's size, as centerCrop does, then rounds its corners by radius px.
 * A corner passed true to setNeedCorner keeps its square angle, so four false round all four
 * corners.
 */
public class RoundCornersTransform extends BitmapTransformation {
	private final float radius;
	private boolean leftTop;
	private boolean rightTop;
	private boolean leftBottom;
	private boolean rightBottom;

	public RoundCornersTransform(Context context, float radius) {
		this.radius = radius;
	}

	/**
	 * Call this before the transform is given to a request. The flags are part of key(), so
	 * changing them later also changes the cache key and the hash code.
	 */
	public void setNeedCorner(boolean leftTop, boolean rightTop, boolean leftBottom, boolean rightBottom) {
		this.leftTop = leftTop;
		this.rightTop = rightTop;
		this.leftBottom = leftBottom;
		this.rightBottom = rightBottom;
	}

	@Override
	protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
		Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
		// Glide's roundedCorners takes topLeft, topRight, bottomRight, bottomLeft, so rightBottom
		// comes third here, out of setNeedCorner's order.
		return TransformationUtils.roundedCorners(pool, cropped, leftTop ? 0 : radius, rightTop ? 0 : radius,
				rightBottom ? 0 : radius, leftBottom ? 0 : radius);
	}

	private String key() {
		// With radius 10 and flags false, true, false, false, the key is
		// "RoundCornersTransform:10.0:falsetruefalsefalse".
		return "RoundCornersTransform:" + radius + ":" + leftTop + rightTop + leftBottom + rightBottom;
	}

	@Override
	public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
		// The digest gets the key's UTF-8 bytes, so each radius and flag combination gets its own
		// disk cache entry.
		messageDigest.update(key().getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RoundCornersTransform && key().equals(((RoundCornersTransform) o).key());
	}

	@Override
	public int hashCode() {
		return key().hashCode();
	}
}
