/*
 * Draws a gauge: the record_bg bitmap stretched over the whole view, then a black needle rotated
 * about a pivot near the bottom centre. Both constructors decode the bitmap and build the needle
 * path once. setAngle stores the rotation and calls invalidate so that onDraw repaints with it.
 */
package com.LanveRen;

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

class AdvView extends View
{
	private float mValues = 0;
	private boolean mAnimate;
	private Paint mPaint = new Paint();
	private Path mPath = new Path();
	private int	iXSize = 3;
	private int iYSize = 150;
	
	private String TAG = "AdvView";
	private Bitmap bk;

	public AdvView(Context context) 
	{
		super(context);
	Log.v("myring", TAG + " 1 called ");
		bk = BitmapFactory.decodeResource(getResources(), R.drawable.record_bg);
		makePath();
	}

	public AdvView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	Log.v("myring", TAG + " 2 called ");
		bk = BitmapFactory.decodeResource(getResources(), R.drawable.record_bg);
		makePath();
	}
	
	// Thin vertical bar used as the needle, pivoting at the origin
	private void makePath() 
	{
		mPath.moveTo(-iXSize, 0);
		mPath.lineTo(iXSize, 0);
		mPath.lineTo(iXSize, iYSize);
		mPath.lineTo(-iXSize, iYSize);
		mPath.lineTo(-iXSize, 0);
		mPath.close();
		
		setAngle(-90f);
	}
	
	
	public void setAngle(float fAngle)
	{
		// The path hangs downward from the pivot and canvas rotation runs clockwise, so 180 is
		// added. An fAngle of 0 gives 180 degrees and points straight up, -90 points left and 90
		// points right.
		mValues = fAngle + 180;
	Log.v("myring", "setAngle fAngle = " + fAngle);
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
	Log.v("myring", "onDraw fAngle = " + mValues);
		canvas.drawBitmap(bk, new Rect(0,0, bk.getWidth(), bk.getHeight()), new RectF(0,0,this.getWidth(), this.getHeight()), mPaint);
		
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.FILL);
		
		int iCenterX = getWidth()/2;
		int iBottomY = getHeight();
		
		int dx = iCenterX;
		// The needle's origin is moved to the horizontal centre, 10 pixels above the bottom edge,
		// before rotating, so it turns about that point.
		int dy = iBottomY-10;
		
		canvas.translate(dx, dy);
		canvas.rotate(mValues);
		canvas.drawPath(mPath, mPaint);
	}
}
