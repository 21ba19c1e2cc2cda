/*
 * Lets a Bitmap be used wherever a Drawable is taken: layouts size it through getIntrinsicWidth
 * and getIntrinsicHeight, which read the bitmap, and draw only offsets the bitmap by the bounds.
 */
package com.pelnevio.hainguyen273.app2card;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Draws one bitmap at the top left of its bounds, at the bitmap's own size.
 */
public class FastBitmapDrawable extends Drawable {
	private Bitmap mBitmap;

	public FastBitmapDrawable(Bitmap b) {
		mBitmap = b;
	}

	@Override
	public void draw(Canvas canvas) {
		// A null Paint draws with default settings, and setAlpha and setColorFilter store nothing,
		// so alpha and colour filters never reach this call.
		canvas.drawBitmap(mBitmap, getBounds().left, getBounds().top, null);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getIntrinsicWidth() {
		return mBitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mBitmap.getHeight();
	}
}
