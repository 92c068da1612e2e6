/*
 * Draws a needle over a background bitmap stretched to fill the view. Each constructor builds the
 * needle once as a thin rectangle running from the origin along +y, then sets the angle to -90.
 * setAngle stores the angle plus 180 and redraws. onDraw moves the origin to the bottom centre and
 * rotates the canvas by the stored value, so -90 points left, 0 up and 90 right.
 */
package com.Zaldanex;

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

	private float mValues;	
	private boolean mAnimate;
	private Paint mPaint;
	private Path mPath;
	private int iXSize;
	private int iYSize;
	private Bitmap bk;
	private String TAG="AdvView";
	

	public AdvView(Context context) {		
		super(context);
		mValues = 0;
		mPaint = new Paint();
		mPath = new Path();
		
		// The needle is 2*iXSize = 6 px wide and iYSize = 150 px long.
		iXSize=3;
		iYSize=150;
		Log.v("myring", "AdvView 1 called ");
		bk = BitmapFactory.decodeResource(getResources(), R.drawable.record_bg);
	    makePath();
	}
	
	public AdvView(Context context, AttributeSet attrs) {		
		super(context, attrs);	
		Log.v("myring", "AdvView 2 called ");
		mValues = 0;
		mPaint = new Paint();
		mPath = new Path();		
		
		iXSize=3;
		iYSize=150;
		
		bk = BitmapFactory.decodeResource(getResources(), R.drawable.record_bg);	
		
	    makePath();
		 		
	}

	// 开始生成 path
	private void makePath()
	{
		// 画指针
		
		// from
		mPath.moveTo(-iXSize,0);	
		// to
		mPath.lineTo(iXSize,0);		
		mPath.lineTo(iXSize,iYSize);
		mPath.lineTo(-iXSize,iYSize);
		mPath.lineTo(-iXSize,0);		
		
		mPath.close();
		setAngle(-90);
	}

	public void setAngle(float fAngle)
	{		
		// For example, setAngle(-90) stores 90, and the canvas rotation turns the path's +y
		// direction toward -x.
		mValues = 180+fAngle;	
		Log.v("myring", "setAngle fAngle = " + fAngle);
		invalidate();
	}	
	
	@Override 
	protected void onDraw(Canvas canvas) 
	{
		Paint paint = mPaint;		
		
		Log.v("myring", "onDraw fAngle = " + mValues);
		canvas.drawBitmap(bk, new Rect(0, 0, bk.getWidth(), bk.getHeight()), new RectF(0, 0, getWidth(), getHeight()), paint); 
		
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		
		int w = getWidth();
		int h = getHeight();
		int cx = w / 2;
		// The pivot sits 10 px above the bottom edge, horizontally centred.
		int cy = h -10;
		canvas.translate(cx, cy);
		
		canvas.rotate(mValues);
		
		canvas.drawPath(mPath, mPaint);		
	}
}
