/*
 * Loads images from the app's assets and wraps them in drawables whose target density is scaled
 * from the display density. The display density is read once and kept in a static field that all
 * later calls share.
 */
package com.drararo.advideo.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class BitmapLoader {
	private static Map cache = new HashMap();
	private static int density;

	public static Bitmap loadBitmap(Context context, String fileName) {
		Bitmap b;
		try (InputStream in = context.getAssets().open(fileName)) {
			b = BitmapFactory
					.decodeStream(in);
			cache.put(fileName, b);
		} catch (IOException ex) {
			// If the asset cannot be opened, a blank 50x50 bitmap is returned instead, and it is
			// not cached.
			b = Bitmap.createBitmap(50, 50, Bitmap.Config.RGB_565);
		}

		return b;
	}

	public static Drawable loadDrawable(Context context, String fileName) {
		Bitmap b = loadBitmap(context, fileName);
		return createScaledDrawable(context, b);
	}

	public static Drawable createScaledDrawable(Context context, Bitmap b) {
		// Zero means the density has not been read yet, so the display lookup happens only on the
		// first call.
		if (density == 0) {
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager wmgr = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			wmgr.getDefaultDisplay().getMetrics(metrics);

			density = metrics.densityDpi;
		}
		// For example, at 320 dpi the target density is 320 * (320 / 240) = 426.67, truncated to
		// 426; at 240 dpi it stays 240, and at 160 dpi it becomes 106.
		BitmapDrawable dr = new BitmapDrawable(b);
		// Target density scaled relative to 240 dpi
		dr.setTargetDensity((int) (density * (density * 1.0f / 240.0f)));

		return dr;

	}

}
