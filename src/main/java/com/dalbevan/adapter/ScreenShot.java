/*
 * Renders the activity's whole window, decor included, into a new bitmap that the caller receives.
 */
package com.dalbevan.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 截取当前界面
 */
public class ScreenShot {

	public static Bitmap takeScreenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		// Sizes are raised to at least 1 because createBitmap rejects zero, so a view not yet laid
		// out gives a blank 1x1 image.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
