/*
 * Draws a gauge needle: a background bitmap is stretched over the whole view, then a thin black
 * bar is filled after the canvas is rotated about a pivot 10 pixels above the bottom centre. Both
 * constructors decode the bitmap and build the bar once with makePath, which also sets the
 * starting angle. setAngle stores the rotation and requests a redraw.
 */
package com.AldaTra;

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

	private Paint mPaint = new Paint();

	private float mValues = 0;
	private Path mPath = new Path();

	private int iXSize = 3;
	private int iYSize = 150;
	private String TAG = "AdvView";
	private boolean mAnimate;
	private Bitmap bk;
	
    public AdvView(Context context)
    {
        super(context);
        Log.v("myring", "AdvView 1 called ");
        bk = BitmapFactory.decodeResource(getResources(), R.drawable.record_bg);
        makePath();
    }

    public AdvView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Log.v("myring", "AdvView 2 called ");

		bk = BitmapFactory.decodeResource(getResources(),
				R.drawable.record_bg);
        makePath();
    }
    
    
    private void makePath() {
		// The bar is 6 pixels wide, centred on x=0, and runs 150 pixels along +y, so its base sits
		// on the pivot.
		mPath.moveTo(-iXSize,0);
		mPath.lineTo(iXSize,0);
		mPath.lineTo(iXSize,iYSize);
		mPath.lineTo(-iXSize,iYSize);
		mPath.lineTo(-iXSize,0);
		mPath.close();
        
		setAngle(-90);
	}
    
    public void setAngle(float fAngle) {
        // Adds 180 so that angle 0 turns the downward bar up. An angle of -90 gives a 90-degree
        // rotation, which on the y-down canvas points the bar left.
        mValues = 180 + fAngle;
        Log.v("myring", "setAngle fAngle = " + fAngle);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        Paint paint = mPaint;
        Log.v("myring", "onDraw fAngle = " + mValues);
        canvas.drawBitmap(bk, new Rect(0, 0, bk.getWidth(), bk.getHeight()), 
                new RectF(0, 0, getWidth(), getHeight()), paint);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);

		int w = getWidth();
		int h = getHeight();
		int cx = w / 2;
		int cy = h - 10;

		canvas.translate(cx, cy);

		canvas.rotate(mValues);

		canvas.drawPath(mPath, mPaint);
    }

    
}
