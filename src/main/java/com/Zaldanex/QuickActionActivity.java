package com.Zaldanex;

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

/**
 * QuickAction dialog, shows action list as icon and text.
 * 
 */
public class QuickActionActivity extends CustomePopupWindow {
	private final View mRoot;
	private final ImageView mArrowUp;
	private final ImageView mArrowDown;
	private final LayoutInflater mInflater;
	private final Context mContext;
	private ViewGroup mTrack;
	private ScrollView mScroller;

	private int mAnimStyle;
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	public static final int ANIM_GROW_FROM_LEFT = 1;
	public static final int ANIM_GROW_FROM_CENTER = 3;
	public static final int ANIM_REFLECT = 4;
	public static final int ANIM_AUTO = 5;
	
	/**
	 * Items are consumed on each show and cleared on dismiss, so callers must re-add items before
	 * showing again.
	 */
	private ArrayList<ActionItem> mActionList;

	
	/**
	 * Constructor
	 * 
	 * @param anchor  anchor view
	 */
	public QuickActionActivity(View anchor) {
		super(anchor);
		mActionList= new ArrayList<ActionItem>();
		mContext = anchor.getContext();
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRoot = mInflater.inflate(R.layout.popup, null);
		mArrowDown = (ImageView) mRoot.findViewById(R.id.arrow_down);
		mArrowUp = (ImageView) mRoot.findViewById(R.id.arrow_up);

		
		setContentView(mRoot);
		
		mTrack = (ViewGroup) mRoot.findViewById(R.id.tracks);
		mScroller = (ScrollView) mRoot.findViewById(R.id.scroller);

		mAnimStyle = ANIM_AUTO;
	}
	
	/**
	 * Dimiss the popup window.
	 */
	@Override
	public void dismiss() {
		// Clearing here keeps items from being added to the track twice on the next show.
		mActionList.clear();
		super.dismiss();
	}

	/**
	 * Create action list.
	 */
	private void createActionList() {
		View view;
		
		// Rows of an earlier show are removed before this show's rows are added.
		mTrack.removeAllViews();
		for (int i = 0; i < mActionList.size(); i++) {
			String title=mActionList.get(i).getTitle();
			Drawable icon=mActionList.get(i).getIcon();
			View.OnClickListener listener=mActionList.get(i).getListener();

			view = getActionItem(title, icon, listener); 		
			view.setFocusable(true);
			view.setClickable(true);
			mTrack.addView(view);
		}
	}
	
	/**
	 * Get action item {@link View}
	 * 
	 * @param title Action item title
	 * @param icon  {@link Drawable} action item icon
	 * @param listener {@link View.OnClickListener} action item listener
	 * @return  action item {@link View}
	 */
	private View getActionItem(String title, Drawable icon, View.OnClickListener listener) {
		LinearLayout container = (LinearLayout)mInflater.inflate(R.layout.action_item, null);
		ImageView img = (ImageView)container.findViewById(R.id.icon);
		
		TextView text = (TextView)container.findViewById(R.id.title);
		
		if (icon != null) {
			img.setImageDrawable(icon);
		} 
		
		if (title != null) 
			text.setText(title);
		

		if (listener != null) 
		{
			container.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) 
				{
					// The container row, not the caller's view, is passed to the listener; the
					// popup is then closed after every item click.
					listener.onClick(container);
					// 点击item时关闭弹出窗口
					dismiss();
				}
			});
		}
		
		return container;
	}
	/**
	 * Set animation style
	 * 
	 * @param screenWidth screen width
	 * @param requestedX distance from left edge
	 * @param onTop flag indicate where the popup should be displayed. Set TRUE if displayed on top of anchor view
	 * 			  and vice versa
	 */
	private void setAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
		// arrowPos is the arrow's left edge. Example: with screenWidth 480 and requestedX 300 and
		// a 20 px arrow, arrowPos is 290, between 120 and 360, so ANIM_AUTO picks the centre
		// style.
		int arrowPos = requestedX - mArrowUp.getMeasuredWidth()/2;

		switch (mAnimStyle) {
		case ANIM_GROW_FROM_LEFT:
			mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
			break;
				
		case ANIM_GROW_FROM_RIGHT:
			mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
			break;
				
		case ANIM_GROW_FROM_CENTER:
			mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
			break;
			
		case ANIM_REFLECT:
			mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Reflect : R.style.Animations_PopDownMenu_Reflect);		
			break;
				
		case ANIM_AUTO:
			if (arrowPos <= screenWidth/4) {
				mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
			} else if (arrowPos > screenWidth/4 && arrowPos < 3 * (screenWidth/4)) {
				mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
			} else {
				mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
			}
				
			break;
		}
	}
	
	/**
	 * Show arrow
	 *  
	 * @param whichArrow arrow type resource id
	 * @param requestedX distance from left screen
	 */
	private void showArrow(int whichArrow, int requestedX) {
		final View showArrow = (whichArrow == R.id.arrow_up) ? mArrowUp : mArrowDown;
		final View hideArrow = (whichArrow == R.id.arrow_up) ? mArrowDown : mArrowUp;

		// Width is taken from mArrowUp for both arrows, so both arrows are assumed to be the same
		// width.
		final int arrowWidth = mArrowUp.getMeasuredWidth();

		showArrow.setVisibility(View.VISIBLE);
		if(whichArrow==R.id.arrow_up)
		mScroller.setBackgroundResource(R.drawable.bg_up);
		else
		mScroller.setBackgroundResource(R.drawable.bg_down)	;
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)showArrow.getLayoutParams();
		
		// Centres the arrow on requestedX; the margin is changed in place and relies on the next
		// layout pass to apply it.
		param.leftMargin = requestedX - arrowWidth / 2;
		
		hideArrow.setVisibility(View.INVISIBLE);
	}
	

	
	/**
	 * Add action item
	 * 
	 * @param action  {@link ActionItem}
	 */
	public void addActionItem(ActionItem action) {
		mActionList.add(action);
	}
		
	/**
	 * Set animation style
	 * 
	 * @param animStyle animation style, default is set to ANIM_AUTO
	 */
	public void setAnimStyle(int animStyle) {
		this.mAnimStyle = animStyle;
	}

	/**
	 * Show quickaction popup. Popup is automatically positioned, on top or bottom of anchor view.
	 * 
	 */
	public void show () {
		preShow();
		
		int xPos, yPos;
		
		int[] location = new int[2];
		
		mAnchor.getLocationOnScreen(location);//先得到它的坐标，坐标在整个屏幕
		
		// Anchor bounds in screen coordinates, needed because showAtLocation takes screen
		// positions.
		Rect rect = new Rect(location[0], location[1], location[0] + mAnchor.getWidth(), location[1] + mAnchor.getHeight());
		
		// Rows must be added before measure so the measured size includes them.
		createActionList();
		
		mRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mRoot.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


		int rootWidth = mRoot.getMeasuredWidth();

		int rootHeight = mRoot.getMeasuredHeight();

		int screenWidth = mWindowManager.getDefaultDisplay().getWidth();

		int screenHeight = mWindowManager.getDefaultDisplay().getHeight();
		//动画起始x坐标
	        xPos = rect.left - (rootWidth - mAnchor.getWidth());

		int dyTop = rect.top;
		int dyBottom = screenHeight - rect.bottom;

		// The popup opens on whichever side of the anchor has more room; a tie places it below.
		boolean onTop = dyTop > dyBottom;

		if (onTop) {
			// When the content is taller than the space above, the popup starts at the screen top
			// and the scroller is shrunk to fit that space minus the anchor height.
			if (rootHeight > dyTop) {
				yPos = 0;
				ViewGroup.LayoutParams l = mScroller.getLayoutParams();
				l.height = dyTop - mAnchor.getHeight();
			} else {
				yPos = rect.top - rootHeight;
			}
			// The 10 px offsets pull the popup toward the anchor, down when above and up when
			// below.
			yPos+=10;
		} else {
			yPos = rect.bottom;
			if (rootHeight > dyBottom) {
				ViewGroup.LayoutParams l = mScroller.getLayoutParams();
				l.height = dyBottom;
			}
			yPos-=10;
		}
		// Arrow position is relative to the popup's left edge, i.e. anchor centre minus xPos.
		int arrowPos = rect.centerX() - xPos;
		// Popup above the anchor shows the lower arrow pointing down at it, and the reverse when
		// below.
		showArrow(((onTop) ? R.id.arrow_down : R.id.arrow_up), arrowPos);

		setAnimationStyle(screenWidth, rect.centerX(), onTop);
		
		mWindow.showAtLocation(this.mAnchor, Gravity.NO_GRAVITY, xPos, yPos);
	}


}
