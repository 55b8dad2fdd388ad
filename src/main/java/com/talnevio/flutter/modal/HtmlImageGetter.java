package com.talnevio.flutter.modal;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.util.Log;

/**
 * Resolves the images of HTML text from local files (a path or a file:// uri), at their own size.
 * An image that can't be read gives null, which Html shows as its placeholder.
 */
public class HtmlImageGetter implements Html.ImageGetter {
	private final Context context;
	private final String tag;

	public HtmlImageGetter(Context context, String tag) {
		this.context = context;
		this.tag = tag;
	}

	@Override
	public Drawable getDrawable(String source) {
		String path = source != null && source.startsWith("file://") ? Uri.parse(source).getPath() : source;
		BitmapDrawable drawable = new BitmapDrawable(context.getResources(), path);
		if (drawable.getBitmap() == null) {
			Log.w(tag, "no image at " + source);
			return null;
		}
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		return drawable;
	}
}
