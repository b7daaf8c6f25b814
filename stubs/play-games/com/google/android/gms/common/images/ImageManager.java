// Stand-in for Google Play game services (not served by any registry here): loads the image at a
// Uri through the ContentResolver and hands it to the listener, or null where it can't.
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.InputStream;

public class ImageManager {
	public interface OnImageLoadedListener {
		void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
	}

	private final Context context_;

	private ImageManager(Context context) {
		context_ = context;
	}

	public static ImageManager create(Context context) {
		return new ImageManager(context);
	}

	public void loadImage(OnImageLoadedListener listener, Uri uri) {
		Drawable drawable = null;
		if (uri != null) {
			try (InputStream in = context_.getContentResolver().openInputStream(uri)) {
				drawable = Drawable.createFromStream(in, uri.toString());
			} catch (Exception e) {
				drawable = null;
			}
		}
		listener.onImageLoaded(uri, drawable, true);
	}
}
