/*
 * Draws a grain texture stretched over the whole view, with its opacity set by setGrain; at the
 * default of 0 nothing is visible.
 */
package com.pellevan.xnblackcam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class TqSe extends View {

	private Bitmap mBitmap;
	private int mGrain = 0;

	{
		mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.grain);
	}
	
	public TqSe(Context context) {
		super(context);
	}

	public TqSe(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * value becomes the paint alpha, so 0 to 255 runs from invisible to fully opaque, and
	 * invalidate redraws with it.
	 */
	public void setGrain(int value) {
	    mGrain=value;
	    invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		Paint paint = new Paint();
	    paint.setColor(Color.BLACK);
		// Nothing is drawn if the texture failed to decode or has been recycled.
		if(mBitmap != null && !mBitmap.isRecycled()) {
			Rect drect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
			paint.setAlpha(mGrain);
			canvas.drawBitmap(mBitmap, null, drect, paint);
		}
	}

}
