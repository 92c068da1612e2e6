/*
 * Shows a stretched background image with a thin black bar drawn over it, swung about a pivot near
 * the bottom centre. Both constructors load the image and build the bar's outline once. Each call
 * to setAngle stores a rotation and triggers a redraw, and onDraw paints the image and then the
 * rotated bar.
 */
package com.jaldatra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

class AdvView extends View {
	private float mValues = 0;
	private Paint mPaint = new Paint();
	private Path mPath = new Path();
	private boolean mAnimate;
	private Bitmap bk;

	/**
	 * Half-width and length of the bar in pixels, so the bar is 6 px wide and 150 px long.
	 */
	private int iXSize = 3;
	private int iYSize = 150;

	private String TAG = "AdvView";
	
	public AdvView(Context context, AttributeSet attrs) {
		super(context, attrs);
		android.util.Log.v("myring", "AdvView 2 called ");
		bk = BitmapFactory.decodeResource( getResources(),
	            R.drawable.record_bg );
		makePath();
	}

	public AdvView(Context context) {
		super(context);
		android.util.Log.v("myring", "AdvView 1 called ");
		bk = BitmapFactory.decodeResource( getResources(),
	            R.drawable.record_bg );
		makePath();
	}

	/**
	 * Builds a rectangle from (-3, 0) to (3, 150), centred on the x axis so that rotation swings
	 * it about its base end. It then sets a starting angle of -90.
	 */
	private void makePath() {

		mPath.moveTo(-iXSize, 0);
		mPath.lineTo(iXSize, 0);
		mPath.lineTo(iXSize, iYSize);
		mPath.lineTo(-iXSize, iYSize);
		mPath.lineTo(-iXSize, 0);
		mPath.close();

		setAngle(-90);
	}

	public void setAngle(float fAngle) {
		// The 180-degree offset turns the bar, which is built pointing down, to point up at an
		// input of 0. On screen, -90 gives a rotation of 90 and the bar points left, and 90 gives
		// 270 and it points right.
		mValues = 180 + fAngle;
		android.util.Log.v("myring", "setAngle fAngle = " + fAngle);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = mPaint;

		android.util.Log.v("myring", "onDraw fAngle = " + mValues);
	    canvas.drawBitmap(bk,
	                      new Rect(0, 0, bk.getWidth(), bk.getHeight()),
	                      new RectF(0, 0, getWidth(), getHeight()), paint);
	    
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);

		int w = getWidth();
		int h = getHeight();
		int cx = w / 2;
		// The pivot sits 10 px above the bottom edge, centred horizontally.
		int cy = h-10;

		canvas.translate(cx, cy);

		// Rotation is applied after the translation, so the bar turns about the pivot rather than
		// the view's corner.
		canvas.rotate(mValues);

		canvas.drawPath(mPath, mPaint);
	}
}
