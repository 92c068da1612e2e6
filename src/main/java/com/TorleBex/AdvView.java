/*
 * Draws a background bitmap stretched over the whole view and a thin black needle rotated about a
 * point near the bottom centre. Both constructors load the bitmap and call makePath, which builds
 * the needle shape once and sets a starting angle. setAngle stores the rotation and invalidates,
 * so onDraw repaints the background and then the needle at the new angle.
 */
package com.TorleBex;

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
    public AdvView(Context context) {
        super(context);
		Log.v("myring", "AdvView 1 called ");
		bk = BitmapFactory.decodeResource(getResources(), R.drawable.record_bg);
        makePath();
    }
    public AdvView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);    
		Log.v("myring", "AdvView 2 called ");
		
		bk = BitmapFactory.decodeResource(getResources(), R.drawable.record_bg);
		
        makePath();
    }
    private void makePath()
    {
        int iX = iXSize;
        int iY = iYSize;

        // The rectangle spans x from -iXSize to iXSize and y from 0 to iYSize, so the origin is
        // the pivot; with the defaults that is x -3..3 and y 0..150, pointing down the screen's +y
        // axis.
        mPath.moveTo(-iX, 0);
        mPath.lineTo(iX, 0);
        mPath.lineTo(iX, iY);
        mPath.lineTo(-iX, iY);
        mPath.lineTo(-iX, 0);
        mPath.close(); 
        // Starting at -90 stores 90 degrees in mValues.
        setAngle(-90.0f);
    }
    public void setAngle(float fAngle)
    {
        // Adds 180 because the path points down; 0 then turns the needle straight up, and -90
        // gives 90, which turns the downward needle clockwise so it points left.
        mValues = 180 + fAngle;
        Log.v("myring", "setAngle fAngle = " + fAngle);
        invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) 
    {
        Paint paint = mPaint;
        int iWidth;
        int iHeight;
        
        iWidth = getWidth();  
        iHeight = getHeight(); 
        Log.v("myring", "onDraw fAngle = " + mValues);
		
		// Drawn before translate and rotate so the background stays upright and fills the view at
		// its current size.
		canvas.drawBitmap(bk, new Rect(0, 0, bk.getWidth(), bk.getHeight()), new RectF(0, 0, getWidth(), getHeight()), paint);
		
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);

        // pivot the needle around the bottom centre of the view
        int iCenterX = iWidth / 2;
        // The pivot sits 10 pixels above the bottom edge.
        int iCenterY = iHeight - 10;
        canvas.translate(iCenterX, iCenterY);
        canvas.rotate(mValues);
        canvas.drawPath(mPath, mPaint);
    }

    /**
     * Degrees passed to canvas.rotate, holding 180 plus the last setAngle argument.
     */
    private float mValues =  0;
    private Paint mPaint = new Paint();
    private Path mPath = new Path();
    /**
     * Half-width and length of the needle in pixels.
     */
    private int iXSize = 3;
    private int iYSize = 150;
    private String TAG = "AdvView";
	
	private Bitmap bk;
}
