/*
 * Shows a popup menu of ActionItem entries attached to an anchor view. Callers add entries with
 * addActionItem, may pick an animation with setAnimStyle, then call show. show rebuilds one row
 * per entry, measures the popup and places it on the side of the anchor with more screen room. It
 * then points the matching arrow at the anchor's centre and opens the inherited window. Clicking a
 * row that has a listener runs that listener and then dismisses the popup. dismiss empties the
 * entry list, so entries must be added again before the next show.
 */
package com.LanveRen;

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

import com.TorleBex.CustomePopupWindow;

import java.util.ArrayList;

public class QuickActionActivity extends CustomePopupWindow 
{
	/**
	 * These are the values setAnimStyle accepts. ANIM_AUTO is the default set in the constructor
	 * and picks left, right or centre growth from where the arrow lands.
	 */
	public static final 	int 			ANIM_GROW_FROM_RIGHT 	= 2;
	public static final 	int 			ANIM_GROW_FROM_LEFT 	= 1;
	public static final 	int 			ANIM_GROW_FROM_CENTER 	= 3;
	public static final 	int 			ANIM_REFLECT 			= 4;
	public static final 	int 			ANIM_AUTO 				= 5;
	
	private 		View 					mRoot;
	private 		ImageView 				mArrowUp;
	private 		ImageView 				mArrowDown;
	private 		LayoutInflater 			mInflater;
	private 		ViewGroup 				mTrack;
	private 		ScrollView 				mScroller;
	private final 	Context 				mContext;
	private 		int 					mAnimStyle;
	/**
	 * Entries stay in the order they were added; show turns each into a row and dismiss clears the
	 * list.
	 */
	private 		ArrayList<ActionItem> 	mActionList	= new ArrayList<ActionItem>();

	public QuickActionActivity(View anchor) 
	{
		super(anchor);

		mContext  	= anchor.getContext();
		mInflater 	= (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The popup layout is inflated only once. Its arrows, row container and scroller are
		// looked up from it and changed on every show.
		mRoot 	  	= mInflater.inflate(R.layout.popup, null);
		mArrowDown 	= (ImageView) mRoot.findViewById(R.id.arrow_down);
		mArrowUp 	= (ImageView) mRoot.findViewById(R.id.arrow_up);

		setContentView(mRoot);

		mTrack = (ViewGroup) mRoot.findViewById(R.id.tracks);
		mScroller = (ScrollView) mRoot.findViewById(R.id.scroller);
		mAnimStyle = ANIM_AUTO;
	}

	@Override
	public void dismiss() 
	{
		mActionList.clear();
		super.dismiss();
	}

	private void createActionList() 
	{
		// Old rows are removed first so that repeated show calls don't stack duplicate rows.
		mTrack.removeAllViews();
		for (int iIndex = 0; iIndex < mActionList.size(); iIndex++) 
		{
			String 	strTitle 		= mActionList.get(iIndex).getTitle();
			Drawable icon 	= mActionList.get(iIndex).getIcon();
			View.OnClickListener listener = mActionList.get(iIndex).getListener();
			View view 			= getActionItem(strTitle, icon, listener);
			view.setFocusable(true);
			view.setClickable(true);
			mTrack.addView(view);
		}
	}
	
	/**
	 * A null icon or title leaves the inflated default in place. A null listener leaves the row
	 * with no click handler, though createActionList still marks it clickable.
	 */
	private View getActionItem(String title, Drawable icon, final View.OnClickListener listener) 
	{
		final LinearLayout container 	= (LinearLayout) this.mInflater.inflate(R.layout.action_item, null);
		ImageView imageView 	= (ImageView)container.findViewById(R.id.icon);
		TextView textView 	= (TextView)container.findViewById(R.id.title);
		if (icon != null) 
		{
			imageView.setImageDrawable(icon);
		}
		
		if (title != null) 
		{
			textView.setText(title);
		}
		
		if (listener != null) 
		{
			container.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// The listener receives the whole row, not the child that was tapped. The
					// popup closes after the listener returns, which also clears mActionList.
					listener.onClick(container);
					dismiss();
				}
			});
		}
		return container;
	}

	private void setAnimationStyle(int screenWidth, int requestedX, boolean bOnTop)
	{
		// requestedX is the anchor's centre in screen coordinates. Subtracting half the arrow
		// width gives the arrow's left edge, which ANIM_AUTO compares against quarters of the
		// screen width.
		int arrow_pos = requestedX - mArrowUp.getMeasuredWidth() / 2;
		switch (mAnimStyle) 
		{
		case ANIM_GROW_FROM_LEFT:
			this.mWindow.setAnimationStyle(bOnTop ? R.style.Animations_PopUpMenu_Left
					: R.style.Animations_PopDownMenu_Left);
			break;
		case ANIM_GROW_FROM_RIGHT:
			this.mWindow.setAnimationStyle(bOnTop ? R.style.Animations_PopUpMenu_Right
					: R.style.Animations_PopDownMenu_Right);
			break;
		case ANIM_GROW_FROM_CENTER:
			this.mWindow.setAnimationStyle(bOnTop ? R.style.Animations_PopUpMenu_Center
					: R.style.Animations_PopDownMenu_Center);
			break;
		case ANIM_REFLECT:
			this.mWindow.setAnimationStyle(bOnTop ? R.style.Animations_PopUpMenu_Reflect
					: R.style.Animations_PopDownMenu_Reflect);
			break;
		case ANIM_AUTO:
			
			// On a 480-wide screen a quarter is 120. An arrow_pos of 100 grows from the left, 400
			// meets the right-side test at 360 or more, and 200 falls through to the centre style.
			if (arrow_pos <= screenWidth / 4) 
			{
				mWindow.setAnimationStyle(!bOnTop ? R.style.Animations_PopDownMenu_Left : R.style.Animations_PopUpMenu_Left);
				break;
			}
			
			if ((arrow_pos <= screenWidth / 4) || (arrow_pos >= 3 * (screenWidth / 4))) 
			{
				mWindow.setAnimationStyle(bOnTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
				break;
			}
			mWindow.setAnimationStyle(!bOnTop ? R.style.Animations_PopDownMenu_Center : R.style.Animations_PopUpMenu_Center);
		}
	}

	private void showArrow(int whichArrow, int requestedX) 
	{
		View showArrow = whichArrow == R.id.arrow_up ? this.mArrowUp : this.mArrowDown;
		View hideArrow = whichArrow == R.id.arrow_up ? this.mArrowDown : this.mArrowUp;
		int arrowWidth = this.mArrowUp.getMeasuredWidth();
		showArrow.setVisibility(View.VISIBLE);
		if(whichArrow == R.id.arrow_up)
		{			
			this.mScroller.setBackgroundResource(R.drawable.bg_up);
		}
		else
		{
			this.mScroller.setBackgroundResource(R.drawable.bg_down);
		}
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();
		// The margin is the anchor's centre offset within the popup minus half the arrow width. An
		// offset of 160 with a 20-wide arrow gives 150. The width of mArrowUp is used for both
		// arrows.
		param.leftMargin = requestedX - arrowWidth / 2;
		hideArrow.setVisibility(View.INVISIBLE);
		
	}

	public void addActionItem(ActionItem actionItem) 
	{
		this.mActionList.add(actionItem);
	}

	public void setAnimStyle(int animStyle) 
	{
		mAnimStyle = animStyle;
	}

	public void show() 
	{
		// preShow from the superclass runs first. mAnchor, mWindow and mWindowManager below are
		// inherited fields.
		this.preShow();
		int[] location = new int[2];
		this.mAnchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + this.mAnchor.getWidth(),
							location[1] + this.mAnchor.getHeight());
		
		// Rows are built before measuring so that the measured size includes every entry.
		createActionList();

		// The root is measured before placing so its height can be compared
		// with the room around the anchor.
		this.mRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.mRoot.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		int iRootWidth = this.mRoot.getMeasuredWidth();
		int iRootHeight = this.mRoot.getMeasuredHeight();
		int iScreenWidth = this.mWindowManager.getDefaultDisplay().getWidth();
		int screenHeight = this.mWindowManager.getDefaultDisplay().getHeight();
		
		// The popup's right edge meets the anchor's: an anchor with left 400 and width 80 and a
		// popup 200 wide give xPos 280.
		int xPos = anchorRect.left - (iRootWidth - this.mAnchor.getWidth());
		// The room above is the anchor's top, and the room below is the screen height minus the
		// anchor's bottom. When both are equal the popup goes below.
		int dyTop = anchorRect.top;
		int dyBottom = screenHeight - anchorRect.bottom;

		// Show above the anchor when there is more room above than below
		boolean bOnTop = dyTop > dyBottom;
		int yPos;
		if (bOnTop)
		{
			// When the popup is too tall for the room above, it starts at the screen top and the
			// scroller is shrunk to that room minus the anchor height.
			if (iRootHeight > dyTop)
			{
				yPos = 0;
				ViewGroup.LayoutParams lp = this.mScroller.getLayoutParams();
				// Only the scroller's layout params change here; the root was already measured, so
				// iRootHeight and xPos keep their values.
				lp.height = dyTop - mAnchor.getHeight();
				
			} 
			else
			{
				yPos = anchorRect.top - iRootHeight;
			}

			// This moves the popup 10 pixels down, toward the anchor.
			yPos += 10;
		} 
		else 
		{
			yPos = anchorRect.bottom;
			// When the popup is taller than the room below, its top stays at the anchor's bottom
			// and the scroller is limited to that room.
			if (iRootHeight > dyBottom) 
			{
				ViewGroup.LayoutParams lp = mScroller.getLayoutParams();
				lp.height = dyBottom;
			}
			// This moves the popup 10 pixels up, toward the anchor.
			yPos -= 10;
		}

		// A popup above the anchor shows the down arrow and one below shows the up arrow. The x
		// passed is relative to the popup's left edge.
		showArrow(bOnTop ? R.id.arrow_down : R.id.arrow_up, anchorRect.centerX() - xPos);
		// Unlike showArrow, the animation choice gets the anchor's centre in screen coordinates.
		setAnimationStyle(iScreenWidth, anchorRect.centerX(), bOnTop);

		this.mWindow.showAtLocation(this.mAnchor, Gravity.NO_GRAVITY, xPos, yPos);
	}
}
