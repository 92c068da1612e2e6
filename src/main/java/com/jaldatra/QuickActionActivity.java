package com.jaldatra;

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
 * Popup window, shows action list as icon and text.
 * 
 */
public class QuickActionActivity extends CustomePopupWindow {

	private final View mRoot;
	
	private final ImageView mArrowUp;
	private final ImageView mArrowDown;
	private final LayoutInflater mInflater;
	private final Context mContext;

	private ScrollView mScroller;

	private ViewGroup mTrack;
	private ArrayList<ActionItem> mActionList = new ArrayList<ActionItem>();


	/**
	 * mAnimStyle values other than these constants leave the window animation unchanged, since the
	 * switch has no default.
	 */
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	public static final int ANIM_GROW_FROM_CENTER = 3;
	public static final int ANIM_REFLECT = 4;
	public static final int ANIM_AUTO = 5;
	public static final int ANIM_GROW_FROM_LEFT = 1;
	private int mAnimStyle;

	public QuickActionActivity(View anchor) {
		super(anchor);

		mContext = anchor.getContext();

		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mRoot = mInflater.inflate(R.layout.popup, null);

		mArrowDown = (ImageView) mRoot.findViewById(R.id.arrow_down);
		mArrowUp = (ImageView) mRoot.findViewById(R.id.arrow_up);


		setContentView(mRoot);

		mTrack = (ViewGroup) mRoot.findViewById(R.id.tracks);
		mScroller = (ScrollView) mRoot.findViewById(R.id.scroller);

		mAnimStyle = ANIM_AUTO;
	}
	
    /**
     * On dismiss
     */
	@Override
    public void dismiss() {
		// The list is emptied on every dismiss, so items must be added again before the next show.
		mActionList.clear();

		super.dismiss();
	}

	/**
	 * Create action list
	 * 
	 */
	private void createActionList() {

		// An earlier show's rows are removed, then one row is added per item, in the order the
		// items were added.
		mTrack.removeAllViews();
		for(int i =0 ; i < mActionList.size(); i++){
			String title = mActionList.get(i).getTitle();
			Drawable icon = mActionList.get(i).getIcon();
			View.OnClickListener listener = mActionList.get(i).getListener();
			View container = getActionItem(title, icon, listener);

			// These flags let the row take focus and touches even when its item has no listener.
			container.setFocusable(true);
			container.setClickable(true);

			mTrack.addView(container);
		}
	}

	/**
	 * Get action item {@link View}
	 * 
	 * @param title
	 *            action item title
	 * @param icon
	 *            {@link Drawable} action item icon
	 * @param listener
	 *            {@link View.OnClickListener} action item listener
	 * @return action item {@link View}
	 */
	private View getActionItem(String title, Drawable icon,
			View.OnClickListener listener) {
		LinearLayout container = (LinearLayout) mInflater.inflate(
				R.layout.action_item, null);

		ImageView img = (ImageView) container.findViewById(R.id.icon);
		TextView text = (TextView) container.findViewById(R.id.title);


		if (icon != null) {
			img.setImageDrawable(icon);
		}

		if (title != null) {
			text.setText(title);
		}

		if (listener != null) {
			// The item listener receives the row view, not the clicked child, and the popup closes
			// after it runs.
			container.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.onClick(container);
					dismiss();
				}
			});
		}

		return container;
	}

	/**
	 * Set animation style
	 * 
	 * @param screenWidth
	 *            screen width
	 * @param requestedX
	 *            distance from left edge
	 * @param onTop
	 *            flag to indicate where the popup should be displayed. Set
	 *            TRUE if displayed on top of anchor view and vice versa
	 */
	private void setAnimationStyle(int screenWidth, int requestedX,
			boolean onTop) {
		// This is the arrow's left edge when the arrow is centered on requestedX.
		int arrowPos = requestedX  - (mArrowUp.getMeasuredWidth() / 2) ;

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
			// With a screen width of 480, positions up to 120 grow from the left, 121 to 359 from
			// the center, and 360 or more from the right. Integer division rounds the quarter
			// down.
			if (arrowPos <= screenWidth / 4) {
				mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
			} else if (arrowPos > screenWidth / 4
					&& arrowPos < 3 * (screenWidth / 4)) {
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
	 * @param whichArrow
	 *            arrow type resource id
	 * @param requestedX
	 *            distance from left screen
	 */
	private void showArrow(int whichArrow, int requestedX) {
		// Any id other than arrow_up shows the down arrow.
		final View showArrow = (whichArrow == R.id.arrow_up) ? mArrowUp
				: mArrowDown;
		final View hideArrow = (whichArrow == R.id.arrow_up) ? mArrowDown
				: mArrowUp;

		final int arrowWidth = mArrowUp.getMeasuredWidth();

		showArrow.setVisibility(View.VISIBLE);

		if(whichArrow == R.id.arrow_up){
			mScroller.setBackgroundResource(R.drawable.bg_up);
		}else{
			mScroller.setBackgroundResource(R.drawable.bg_down);
		}
		
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow
				.getLayoutParams();
		
		// With requestedX 200 and an arrow 30 wide, the margin is 185, which centers the arrow on
		// requestedX.
		param.leftMargin = requestedX - arrowWidth / 2;

		hideArrow.setVisibility(View.INVISIBLE);
	}

	/**
	 * Add action item
	 * 
	 * @param action
	 *            {@link ActionItem}
	 */
	public void addActionItem(ActionItem action) {
		mActionList.add(action);
	}

	/**
	 * Set animation style
	 * 
	 * @param mAnimStyle
	 *            animation style, default is set to ANIM_AUTO
	 */
	public void setAnimStyle(int mAnimStyle) {
		this.mAnimStyle = mAnimStyle;
	}
	
	/**
	 * Show quickaction popup. Popup is automatically positioned, on top or bottom of anchor view.
	 * 
	 */
	public void show () {
		preShow();

		int[] location 		= new int[2];

		mAnchor.getLocationOnScreen(location);

		Rect anchorRect 	= new Rect(location[0], location[1], location[0] 
		                               + mAnchor.getWidth(), location[1] + mAnchor.getHeight());


		// Rows must be built before measuring, because the measured size below depends on them.
		createActionList();

		mRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mRoot.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		int rootWidth 		= mRoot.getMeasuredWidth();
		int rootHeight 		= mRoot.getMeasuredHeight();

		int screenWidth 	= mWindowManager.getDefaultDisplay().getWidth();
		int screenHeight 	= mWindowManager.getDefaultDisplay().getHeight();

		int xPos 			= (anchorRect.left - (rootWidth - mAnchor.getWidth()));
		int yPos	 		= 0;

		
		int distanceToTop = anchorRect.top;
		int distanceToBottom = screenHeight - anchorRect.bottom;

		// The popup opens on the side with more room. A tie places it below the anchor.
		boolean onTop		= distanceToTop > distanceToBottom;

		// adjust size for scroll view
		if (onTop) {
			// A popup taller than the space above starts at the screen top and gets its scroller
			// height limited, so the rows scroll instead of leaving the screen.
			if (rootHeight > distanceToTop) {
				yPos = 0;
				ViewGroup.LayoutParams l = mScroller.getLayoutParams();
				l.height = distanceToTop - mAnchor.getHeight();
			} else {
				yPos = anchorRect.top - rootHeight;
			}
			
			// lowering the margin of the popup menu
			yPos += 10;
		} else {
			yPos = anchorRect.bottom;

			// Below the anchor, the scroller is capped to the remaining height.
			if (rootHeight > distanceToBottom) {
				ViewGroup.LayoutParams l = mScroller.getLayoutParams();
				l.height = distanceToBottom;
			}

			// lowering the margin of the popup menu
			yPos -= 10;		
		}

		// Above the anchor the down arrow points at it, and below the anchor the up arrow does.
		showArrow(((onTop) ? R.id.arrow_down : R.id.arrow_up), anchorRect.centerX()-xPos);

		// The animation is picked from the anchor's center in screen coordinates.
		setAnimationStyle(screenWidth, anchorRect.centerX(), onTop);

		// NO_GRAVITY makes xPos and yPos offsets from the screen's top-left.
		mWindow.showAtLocation(this.mAnchor, Gravity.NO_GRAVITY, xPos, yPos);
	}
}
