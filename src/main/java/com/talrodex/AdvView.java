/*
 * Draws a background bitmap stretched over the whole view, then a thin black bar rotated about a
 * point near the bottom centre. Both constructors load the bitmap and build the bar, which also
 * sets the starting angle; setAngle stores a new rotation and requests a redraw.
 */
package com.talrodex;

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

class AdvView extends View {
	private boolean mAnimate;
	private float mValues = 0F;
	private Paint mPaint;
	private Path mPath;
	private int iXSize;
	private int iYSize;
	private Bitmap bk;
	private String TAG = "AdvView";

	public AdvView(Context context) {
		super(context);
		mPaint = new Paint();
		mPath = new Path();
		iXSize = 3;
		iYSize = 150;
		Log.v("myring", "AdvView 1 called ");
		bk = BitmapFactory.decodeResource(getResources(), R.drawable.record_bg);
		makePath();
	}

	public AdvView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPath = new Path();
		iXSize = 3;
		iYSize = 150;
		Log.v("myring", "AdvView 2 called ");
		bk = BitmapFactory.decodeResource(getResources(), R.drawable.record_bg);
		makePath();
	}

	/**
	 * The bar spans x from -3 to 3 and y from 0 to 150, pointing down from the origin, so rotation
	 * turns it about its top end.
	 */
	private void makePath() {
		mPath.moveTo(-iXSize, 0F);
		mPath.lineTo(iXSize, 0F);
		mPath.lineTo(iXSize, iYSize);
		mPath.lineTo(-iXSize, iYSize);
		mPath.lineTo(-iXSize, 0F);
		mPath.close();
		setAngle(-90F);
	}

	public void setAngle(float fAngle) {
		// Adds 180 so the downward bar points up at an input of zero; the initial -90 gives 90,
		// laying the bar horizontal.
		this.mValues = 180F + fAngle;
		Log.v("myring", "setAngle fAngle = " + fAngle);
		invalidate();
	}

	protected void onDraw(Canvas canvas) {
		Paint paint = mPaint;
		Log.v("myring", "onDraw fAngle = " + mValues);
		canvas.drawBitmap(bk, new Rect(0, 0, bk.getWidth(), bk.getHeight()),
				new RectF(0, 0, getWidth(), getHeight()), paint);
		paint.setAntiAlias(true);
		paint.setColor(android.graphics.Color.BLACK);
		paint.setStyle(android.graphics.Paint.Style.FILL);
		int imgw = getWidth();
		int imgh = getHeight();
		int x = imgw / 2;
		int y = imgh - 10;
		// The pivot sits at the horizontal centre, 10 pixels above the bottom; a 200x100 view
		// gives (100, 90).
		canvas.translate(x, y);
		canvas.rotate(mValues);
		canvas.drawPath(mPath, mPaint);
	}
}
