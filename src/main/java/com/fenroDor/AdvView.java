/*
 * Draws a gauge: a background bitmap stretched over the whole view, with a thin black needle on
 * top. The needle path is built once at construction. setAngle stores a rotation and redraws, and
 * onDraw turns the canvas by that rotation about a pivot near the bottom centre.
 */
package com.fenroDor;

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
import android.util.Log;
import android.view.View;

class AdvView extends View {
	private float mValues = 0;

	private Paint mPaint = new Paint();

	private boolean mAnimate;

	private Path mPath = new Path();

	private int iXSize = 3;
	private int iYSize = 150;

	private String TAG = "AdvView";

	private Bitmap bk;

	public AdvView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		Log.v("myring", "AdvView 2 called ");
		this.bk = BitmapFactory.decodeResource(this.getResources(),R.drawable.record_bg);
		makePath();
	}

	public AdvView(Context context) {
		super(context);
		
		Log.v("myring", "AdvView 1 called ");
		this.bk = BitmapFactory.decodeResource(this.getResources(),R.drawable.record_bg);
		makePath();
	}

	/**
	 * The needle is a rectangle 6 wide and 150 long running from the origin along positive y, so
	 * it pivots at one narrow end.
	 */
	private void makePath() {

		this.mPath.moveTo(-this.iXSize, 0);
		this.mPath.lineTo(this.iXSize, 0);
		this.mPath.lineTo(this.iXSize, this.iYSize);
		this.mPath.lineTo(-this.iXSize, this.iYSize);
		this.mPath.lineTo(-this.iXSize, 0);
		this.mPath.close();
		setAngle(-90);
	}

	public void setAngle(float angle) {

		// With the 180 offset, 0 points the needle straight up, -90 points it left and 90 points
		// it right.
		this.mValues = angle + 180;

		Log.v("myring", "setAngle fAngle = " + angle);
		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {

    
		Paint paint = mPaint;

		Log.v("myring", "onDraw fAngle = " + this.mValues);
		
		canvas.drawBitmap(this.bk,new Rect(0, 0, this.bk.getWidth(),this.bk.getHeight()),
				         new RectF(0,0,this.getWidth(),this.getHeight()),paint);
		
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		int w = getWidth();
		int h = getHeight();
		int cx = w / 2;
		int cy = h - 10;

		// For example, a 300x200 view pivots at (150, 190).
		canvas.translate(cx, cy);

		canvas.rotate(mValues);
		canvas.drawPath(mPath, mPaint);
		
	}

}
