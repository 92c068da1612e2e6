/*
 * Builds and shows a popup list of ActionItem rows beside an anchor view, with an arrow pointing
 * at the anchor. Callers add items and may set an animation style, then call show. show turns each
 * item into a row, measures the popup and places it above or below the anchor, whichever side has
 * more room. It also caps the scroller height when space is short, then positions the arrow and
 * picks an animation. Dismissing clears the item list, so items must be added again before the
 * next show. mWindow, mAnchor, mWindowManager and preShow come from the superclass.
 */
package com.TorleBex;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

public class QuickActionActivity extends CustomePopupWindow{
	private final View mRoot;
	private final ImageView mArrowDown;
	private final ImageView mArrowUp;
	private final Context mContext;
	private ArrayList<ActionItem> mActionList =new ArrayList<ActionItem>();
	private final LayoutInflater mInflater;
	private ViewGroup mTrack;
	private ScrollView mScroller;
	
	private int mAnimStyle;
	/**
	 * Values for mAnimStyle; any other value matches no case in setAnimationStyle, so the window
	 * animation is left unchanged.
	 */
	public static final int ANIM_AUTO = 5;
	public static final int ANIM_GROW_FROM_RIGHT =2;
	public static final int ANIM_GROW_FROM_CENTER = 3;
	public static final int ANIM_GROW_FROM_LEFT = 1;
	public static final int ANIM_REFLECT = 4;
	
	private void createActionList(){
		View v;
		String strTitle;
		Drawable icon;
		View.OnClickListener listener;
		// Removes rows left from an earlier show so the track matches mActionList exactly.
		mTrack.removeAllViews();
		for (int iIndex = 0; iIndex < mActionList.size(); iIndex ++){
			strTitle = mActionList.get(iIndex).getTitle();
			icon =mActionList.get(iIndex).getIcon();
			listener = mActionList.get(iIndex).getListener();
			v = getActionItem(strTitle, icon, listener);
			v.setFocusable(true);
			v.setClickable(true);
			mTrack.addView(v);
		}
	}
	
	private View getActionItem(String title, Drawable icon, final View.OnClickListener listener){
		final LinearLayout container = (LinearLayout)mInflater.inflate(R.layout.action_item, null);
		ImageView imageView = (ImageView)container.findViewById(R.id.icon);
		TextView textView = (TextView)container.findViewById(R.id.title);
		if(icon!=null){
			imageView.setImageDrawable(icon);
		}
		if (title != null){
			textView.setText(title);
		}
		// Without a listener no click handler is attached, so tapping the row leaves the popup
		// open.
		if(listener!=null){
			container.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Passes the row container rather than the clicked view, then dismisses, which
					// also empties mActionList.
					listener.onClick(container);
					dismiss();
				}
			});
		}
		return container;
		
	}
	
	private void setAnimationStyle(int ScreenWidth, int requestedX, boolean bOnTop){
		// Left edge of the arrow, taking half the up arrow's measured width off requestedX, which
		// here is the anchor centre in screen coordinates.
		int iArrowPos = requestedX -mArrowUp.getMeasuredWidth()/2;
		int iStyleID;
		switch(mAnimStyle){
		case ANIM_AUTO:
			// Splits the screen into quarters; with width 480, an arrow at 100 gets Left (100 ≤
			// 120), 240 gets Center, and 360 gets Right because 360 is not below 360.
			if(iArrowPos <= ScreenWidth/4){
				iStyleID = bOnTop ?R.style.Animations_PopUpMenu_Left :R.style.Animations_PopDownMenu_Left;
			}else if(iArrowPos > ScreenWidth /4 && iArrowPos < ScreenWidth /4 *3){
				iStyleID = bOnTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center;
			}else{
				iStyleID = bOnTop ? R.style.Animations_PopUpMenu_Right: R.style.Animations_PopDownMenu_Right;
			}
			mWindow.setAnimationStyle(iStyleID);
			
			
			break;
		case ANIM_GROW_FROM_CENTER:
			mWindow.setAnimationStyle((bOnTop) ? R.style.Animations_PopUpMenu_Center: R.style.Animations_PopDownMenu_Center);
			break;
		case ANIM_GROW_FROM_RIGHT:
			mWindow.setAnimationStyle((bOnTop) ? R.style.Animations_PopUpMenu_Right: R.style.Animations_PopDownMenu_Right);
			break;
		case ANIM_GROW_FROM_LEFT:
			mWindow.setAnimationStyle((bOnTop) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
			break;
		case ANIM_REFLECT:
			mWindow.setAnimationStyle((bOnTop) ? R.style.Animations_PopUpMenu_Reflect: R.style.Animations_PopDownMenu_Reflect);
			break;
		}
		
	}
	
	private void showArrow(int whichArrow, int requestedX){
		final View showArrow = (whichArrow == R.id.arrow_up) ? mArrowUp : mArrowDown;
		final View hideArrow = (whichArrow == R.id.arrow_up) ?mArrowDown : mArrowUp;
		// The up arrow's width serves for both arrows.
		final int arrowWidth = mArrowUp.getMeasuredWidth();
		showArrow.setVisibility(View.VISIBLE);
		if(whichArrow == R.id.arrow_up){
			mScroller.setBackgroundResource(R.drawable.bg_up);
		}else{
			mScroller.setBackgroundResource(R.drawable.bg_down);
		}
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)showArrow.getLayoutParams();
		// Centres the arrow on requestedX, which is measured from the popup's left edge.
		param.leftMargin = requestedX -arrowWidth /2;
		// INVISIBLE rather than GONE keeps the hidden arrow's space in the layout.
		hideArrow.setVisibility(View.INVISIBLE);
	}
	
	public QuickActionActivity(View anchor) {
		super(anchor);
		mContext = anchor.getContext();
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so show gives it layout params before measuring.
		mRoot = mInflater.inflate(R.layout.popup, null);
		mArrowDown = (ImageView)mRoot.findViewById(R.id.arrow_down);
		mArrowUp = (ImageView)mRoot.findViewById(R.id.arrow_up);
		setContentView(mRoot);
		mTrack = (ViewGroup)mRoot.findViewById(R.id.tracks);
		mScroller = (ScrollView)mRoot.findViewById(R.id.scroller);
		
		mAnimStyle = ANIM_AUTO;
	}
	
	@Override
	public void dismiss(){
		mActionList.clear();
		super.dismiss();
	}
	
	public void addActionItem(ActionItem actionItem)
    {
        mActionList.add(actionItem);
    }
	
	public void setAnimStyle(int animStyle)
    {
        this.mAnimStyle = animStyle;
    }
	
	public void show ()
    {
        preShow();
        
        int[] location = new int[2];
        
        mAnchor.getLocationOnScreen(location);
         
        // Anchor bounds in screen coordinates.
        Rect rtAnchor = new Rect(location[0], location[1], location[0]+ mAnchor.getWidth(), location[1]+ mAnchor.getHeight());
        
        createActionList();  
        mRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));  
        mRoot.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);  
        
        
        // Read after createActionList because the size depends on the rows just added.
        int iRootWidth = mRoot.getMeasuredWidth();        
        int iRootHeight = mRoot.getMeasuredHeight();
        
        int iScreenWidth = mWindowManager.getDefaultDisplay().getWidth();
        int iScreenHeight = mWindowManager.getDefaultDisplay().getHeight();
                
        // Lines up the popup's right edge with the anchor's; an anchor at x 300 with width 60 and
        // a popup 200 wide gives xPos 160, so the right edge lands at 360.
        int xPos = rtAnchor.left - (iRootWidth - mAnchor.getWidth());
        
        int yPos ;
        
        int dyTop = rtAnchor.top;
        // Free space below the anchor down to the screen bottom.
        int dyBottom = iScreenHeight - rtAnchor.bottom;

        // show above the anchor when there is more room above than below
        boolean bOnTop = (dyTop > dyBottom);
        
        if (bOnTop)
        {
            // Too tall for the room above: the popup starts at the screen top and the scroller is
            // capped at dyTop minus the anchor height.
            if (iRootHeight > dyTop)
            {
                yPos = 0;
                ViewGroup.LayoutParams lpParams = mScroller.getLayoutParams();
                lpParams.height = dyTop - mAnchor.getHeight();
            }
            else
            {
                yPos = rtAnchor.top - iRootHeight;
            }
            // Moves the popup 10 pixels down, toward the anchor.
            yPos +=10;
        }
        else
        {
            yPos = rtAnchor.bottom;
            
            if (iRootHeight > dyBottom)
            {
                ViewGroup.LayoutParams lpParams = mScroller.getLayoutParams();
                // Caps the scroller at the room below; the popup still starts at the anchor
                // bottom.
                lpParams.height = dyBottom;
            }
            // Moves the popup 10 pixels up, toward the anchor.
            yPos-=10;
        }
        
        // A popup above points its down arrow at the anchor and one below points its up arrow; the
        // arrow x is the anchor centre measured from the popup's left edge.
        showArrow(((bOnTop) ? R.id.arrow_down : R.id.arrow_up), rtAnchor.centerX()-xPos);
        
        // Passes the anchor centre in screen coordinates, unlike the popup-relative value given to
        // showArrow.
        setAnimationStyle(iScreenWidth, rtAnchor.centerX(), bOnTop);
        
        // With NO_GRAVITY, xPos and yPos are taken from the top-left of the screen.
        mWindow.showAtLocation(mAnchor, Gravity.NO_GRAVITY, xPos, yPos);
    }
}
