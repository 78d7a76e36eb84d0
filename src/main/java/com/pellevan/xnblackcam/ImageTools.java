package com.pellevan.xnblackcam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class ImageTools {

	/**
	 * Decodes the image at uri with the smallest power-of-two sample size that fits it in
	 * maxWidth by maxHeight; null when it can't be read.
	 */
	public static Bitmap loadBitmap(Context context, Uri uri, int maxWidth, int maxHeight) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(context, uri, options);
			if (options.outWidth <= 0 || options.outHeight <= 0) return null;
			options.inSampleSize = 1;
			while (options.outWidth / options.inSampleSize > maxWidth
					|| options.outHeight / options.inSampleSize > maxHeight) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			return decode(context, uri, options);
		} catch (IOException e) {
			return null;
		}
	}

	private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
