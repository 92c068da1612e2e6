/*
 * Draws a background bitmap stretched to fill the view, then a thin black bar that pivots about a
 * point near the bottom centre. makePath builds the bar once, and setAngle stores a rotation and
 * calls invalidate so onDraw repaints with it.
 */
package com.PelbeRo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

class AdvView extends	View {

	private	Paint	mPaint = new Paint();
	private	Path	mPath = new Path();
	private	boolean	mAnimate;
	private	float	mValues = 0;
	private	int		iXSize = 3;
	private	int		iYSize = 150;
	private	Bitmap bk;
	private String	TAG = "AdvView";


	// called when inflated from a layout XML
	public AdvView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.v("myring","AdvView 2 called ");
		bk = BitmapFactory.decodeResource(getResources(), R.drawable.record_bg);
		makePath();

	}
	
	public AdvView(Context context) {
		super(context);
		Log.v("myring","AdvView 1 called ");
		bk = BitmapFactory.decodeResource(getResources(), R.drawable.record_bg);
		makePath();
	}

	private void makePath()
	{
		// The rectangle is 2 * iXSize = 6 units wide, centred on x = 0, and runs iYSize = 150
		// units in positive y from the origin, which is its pivot.
		mPath.moveTo(-iXSize, 0);
		mPath.lineTo(iXSize, 0);
		mPath.lineTo(iXSize, iYSize);
		mPath.lineTo(-iXSize, iYSize);
		mPath.lineTo(-iXSize, 0);
		mPath.close();
		setAngle (-90.0f);
	}

	public void setAngle(float fAngle )
	{
		// 180 is added before storing, so the initial -90 becomes a 90-degree canvas rotation,
		// which turns the downward-pointing bar to point left.
		this.mValues = fAngle + 180.0f;
		Log.v("myring","setAngle fAngle = "+fAngle);
		invalidate();
	}
	
	protected void onDraw(Canvas canvas) 
	{
		Paint paint = mPaint;
		Log.v("myring","onDraw fAngle = "+mValues);
		canvas.drawBitmap(bk,
				new Rect(0, 0, bk.getWidth(), bk.getHeight()),
				new RectF(0, 0, getWidth(), getHeight()),
				paint);
		
		paint.setAntiAlias(true);
		paint.setColor(android.graphics.Color.BLACK);
		paint.setStyle(Paint.Style.FILL);

		int w = getWidth();
		int h = getHeight();
		int cx = w / 2;
		int cy = h - 10;

		// Translating before rotating makes the path turn about its own origin, placed at (cx,
		// cy).
		canvas.translate(cx, cy);
		canvas.rotate(mValues);
		canvas.drawPath(mPath, mPaint);
	}
}
