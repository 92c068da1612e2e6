/*
 * Draws a gauge: the record_bg bitmap stretched over the whole view, then a black rectangular
 * needle turned about a point near the bottom centre. makePath builds the needle once in the
 * constructors, setAngle stores its rotation and requests a redraw, and onDraw applies it.
 */
package com.brarelio;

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
   private Paint mPaint = new Paint();
   private Path mPath = new Path();
   private int iXSize = 3;
   private int iYSize = 150;
   private String TAG = "AdvView";
   private Bitmap bk;
   private boolean  mAnimate;
    
   
   public AdvView(Context context) {
        super(context);
        Log.v("myring", "AdvView 1 called " );
        bk = BitmapFactory.decodeResource( this.getResources(), R.drawable.record_bg );
        this.makePath();
    }
   
   public AdvView( Context context, AttributeSet attrs) 
   {
   
        super(context,attrs);
        Log.v("myring", "AdvView 2 called " );
        bk = BitmapFactory.decodeResource( this.getResources(), R.drawable.record_bg );
        this.makePath();  

   }
    
    /**
     * The needle is 6 px wide (x from -3 to 3) and 150 px long along +y, so its pivot end sits at
     * the origin.
     */
    private void makePath() 
    {
   
        mPath.moveTo(-iXSize,0);
        mPath.lineTo(iXSize,0);
        mPath.lineTo(iXSize,iYSize);
        mPath.lineTo(-iXSize,iYSize);
        mPath.lineTo(-iXSize,0);
        mPath.close();
        setAngle(-90f);
        
    }
    
   public void setAngle(float fAngle) 
   {
        // Offset by 180 so that 0 points the needle straight up; -90 gives 90 and points it left,
        // +90 gives 270 and points it right.
        mValues = 180 + fAngle;
        Log.v("myring", "setAngle fAngle = " + fAngle);
        invalidate();
    }
    
   @Override
    protected void onDraw(Canvas canvas) 
   {
        
        Paint paint = mPaint;
        Log.v("myring", "onDraw fAngle = " + mValues );

        canvas.drawBitmap( bk,   new Rect( 0, 0, bk.getWidth(), bk.getHeight() ),
        		new RectF( 0, 0, this.getWidth(), this.getHeight()), paint );
        
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        
        int w = this.getWidth();
        int h = this.getHeight();
        
        
        // The pivot is the bottom centre, 10 px above the bottom edge; rotate turns clockwise in
        // degrees.
        canvas.translate(w/2,h-10);
        canvas.rotate(mValues);
        canvas.drawPath(mPath, mPaint);
    }
    
}
