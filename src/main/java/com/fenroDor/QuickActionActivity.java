/*
 * Builds and shows a popup menu of ActionItem rows next to an anchor view. Callers add items with
 * addActionItem, may pick an animation with setAnimStyle, then call show. show inflates one row
 * per item, measures the popup, places it above or below the anchor, shows the matching arrow and
 * chooses an animation. Clicking a row runs its listener and dismisses the popup. dismiss empties
 * the item list, so items must be added again before each show.
 */
package com.fenroDor;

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

public class QuickActionActivity extends CustomePopupWindow {

	public static final int ANIM_AUTO = 5; // 自动变化
	// 从右侧逐步放大
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	// 中间逐步放大
	public static final int ANIM_GROW_FROM_CENTER = 3;
	// 从左侧逐步放大
	public static final int ANIM_GROW_FROM_LEFT = 1;
	public static final int ANIM_REFLECT = 4; // 反射动画

	private int mAnimStyle; // 存储状态
	// 存储当前点击信息
	private ArrayList<ActionItem> mActionList = new ArrayList();
	// 控件下箭头
	private final ImageView mArrowDown;
	// 控件上箭头
	private final ImageView mArrowUp;

	private final Context mContext;
	// 布局加载类（将布局文件的控件加入容器（如LinearLayout、relative..））
	private final LayoutInflater mInflater;
	private final View mRoot;

	// 存放动作项的容器
	private ViewGroup mTrack;

	private ScrollView mScroller;

	public QuickActionActivity(View anchor) {
		super(anchor);

		this.mContext = anchor.getContext();
		this.mInflater = ((LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		// The root is inflated without a parent, so it has no layout params until show gives it
		// WRAP_CONTENT ones.
		this.mRoot = this.mInflater.inflate(R.layout.popup, null);
		this.mArrowDown = ((ImageView) this.mRoot
				.findViewById(R.id.arrow_down));
		this.mArrowUp = ((ImageView) this.mRoot.findViewById(R.id.arrow_up));
		
		setContentView(this.mRoot);

		this.mTrack = ((ViewGroup) this.mRoot.findViewById(R.id.tracks));
		this.mScroller = ((ScrollView) this.mRoot.findViewById(R.id.scroller));

		this.mAnimStyle = ANIM_AUTO; // 使用自适应调整动画类型
	}

	/**
	 * Clears the queued items, so items added for the next show are not appended to this set.
	 */
	public void dismiss() {
		this.mActionList.clear();
		super.dismiss();
	}

	// 创建动作列表
	private void createActionList() {
		// Drops rows left from an earlier show so they are not duplicated.
		this.mTrack.removeAllViews();
		for (int iIndex = 0; iIndex < this.mActionList.size(); iIndex++) {
			// 获取信息，保存到views,后面进行循环添加到父窗体上
			String strTitle = mActionList.get(iIndex).getTitle();
			Drawable icon = mActionList.get(iIndex).getIcon();
			View.OnClickListener listener = mActionList.get(iIndex)
					.getListener();

			View view = getActionItem(strTitle, icon,
					listener);

			view.setFocusable(true);
			view.setClickable(true);

			this.mTrack.addView(view);
		}

	}

	private View getActionItem(String strTitle, Drawable icon,
			final View.OnClickListener listener) {
		final LinearLayout container = (LinearLayout) this.mInflater.inflate(
				R.layout.action_item, null);
		ImageView imageView = (ImageView) container.findViewById(R.id.icon);
		TextView textView = (TextView) container.findViewById(R.id.title);
		if (icon != null) {
			imageView.setImageDrawable(icon);
		}

		if (strTitle != null) {
			textView.setText(strTitle);
		}
		if (listener != null) {
			// The wrapper passes the row container, not the clicked child, to the item's listener,
			// then dismisses the popup, which also clears mActionList. An item with a null
			// listener gets no handler, and clicking it leaves the popup open.
			container.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.onClick(container);
					dismiss();
				}
			});
		}
		return container;
	}

	// 根据屏幕宽度和动画设置对应动画
	private void setAnimationStyle(int screenWidth, int requestedX,
			boolean bOnTop) {
		// 向上向左逐步增大
		int animPopUpLeft = R.style.Animations_PopUpMenu_Left;
		// 向上居中逐步增大
		int animPopUpCenter = R.style.Animations_PopUpMenu_Center; 
		int animPopDownRight = R.style.Animations_PopDownMenu_Right;

		// mArrowUp.getWidth() 注意：获取之前必须进行视图刷新，否则返回 0;
		int arrowPos = requestedX - this.mArrowUp.getMeasuredWidth() / 2;
		// arrowPos is the arrow's left edge in screen x, because requestedX here is the anchor
		// centre on screen, unlike the popup-relative value that showArrow takes.
		switch (this.mAnimStyle) {
		case ANIM_GROW_FROM_LEFT:   //从左侧逐步增大
			this.mWindow
					.setAnimationStyle(
							bOnTop ? animPopUpLeft : R.style.Animations_PopDownMenu_Left);
			break;
		case ANIM_GROW_FROM_RIGHT: //从右侧逐步增大
			this.mWindow
					.setAnimationStyle(bOnTop ? R.style.Animations_PopUpMenu_Right
							: R.style.Animations_PopDownMenu_Right);
			break;
		case ANIM_GROW_FROM_CENTER:	 //中间逐步增大
			this.mWindow.setAnimationStyle(bOnTop ? R.style.Animations_PopUpMenu_Center
					: R.style.Animations_PopDownMenu_Center);
			break;
		case ANIM_REFLECT:
			this.mWindow.setAnimationStyle(bOnTop ? R.style.Animations_PopUpMenu_Reflect : R.style.Animations_PopDownMenu_Reflect);
			 break;
		case ANIM_AUTO: //动画变化
           // On a 480-pixel screen, an arrowPos up to 120 grows from the left, 121 to 359 grows
           // from the centre, and 360 or more grows from the right.
           if (arrowPos <= screenWidth / 4)
        	   this.mWindow.setAnimationStyle(bOnTop ? animPopUpLeft : R.style.Animations_PopDownMenu_Left);
           else if((arrowPos > screenWidth / 4) && (arrowPos < screenWidth / 4 * 3))
        	   this.mWindow.setAnimationStyle(bOnTop ? animPopUpCenter : R.style.Animations_PopDownMenu_Center);       
           else
        	   this.mWindow.setAnimationStyle(bOnTop ? R.style.Animations_PopUpMenu_Right : animPopDownRight);
		break;
		// Any other value leaves the window's animation as it was.
		default:
		}
	}

	/**
	 * requestedX is the arrow centre measured from the popup's left edge. The up arrow's width is
	 * used for both arrows, so they are expected to match.
	 */
	private void showArrow(int whichArrow, int requestedX) {
		View showArrow;
		View hideArrow;

		if (whichArrow == R.id.arrow_up)
			showArrow = this.mArrowUp;
		else
			showArrow = this.mArrowDown;

		if (whichArrow == R.id.arrow_up)
			hideArrow = this.mArrowDown;
		else
			hideArrow = this.mArrowUp;

		int arrowWidth = this.mArrowUp.getMeasuredWidth();
        
		//显示箭头
		showArrow.setVisibility(View.VISIBLE);

		//根据不同pos 来设置对应背景
		if (whichArrow == R.id.arrow_up)
			this.mScroller.setBackgroundResource(R.drawable.bg_up);
		else
			this.mScroller.setBackgroundResource(R.drawable.bg_down);

		// 根据宽度确定箭头的水平位置
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow
				.getLayoutParams();		
		// For example, requestedX 200 with a 20-pixel arrow gives a left margin of 190, which
		// centres the arrow on the anchor.
		param.leftMargin = requestedX - arrowWidth / 2;
		
		// INVISIBLE keeps the hidden arrow's space in the layout, unlike GONE.
		hideArrow.setVisibility(View.INVISIBLE);
	}

	public void addActionItem(ActionItem actionItem) {
		this.mActionList.add(actionItem);
	}

	public void setAnimStyle(int animStyle) {
		this.mAnimStyle = animStyle;
	}
	
	// Rect 利用左上角为原点，
	public void show() {
		preShow();
		int[] location = new int[2];
		this.mAnchor.getLocationOnScreen(location);
		
		//获取落点矩形基于屏幕的坐标
		Rect rtAnchor = new Rect(location[0], location[1], location[0] + this.mAnchor.getWidth(), location[1]
				+ this.mAnchor.getHeight());
	 
		//加入动作
		createActionList();
		
		// The rows must already be added before this measurement so that the measured size
		// includes them. showArrow and setAnimationStyle read measured widths, which stay 0 until
		// measure runs.
		this.mRoot.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		this.mRoot.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		//获取弹出控件高度
		int iRootHeight = this.mRoot.getMeasuredHeight();  //比mRoot.getHeight 效果好
			
		//获取屏幕宽高
		int iScreenWidth = this.mWindowManager.getDefaultDisplay().getWidth();
		int iScreenHeight = this.mWindowManager.getDefaultDisplay().getHeight();
		
		//显示窗口左上角的x轴的坐标
		int xPos = rtAnchor.left - (this.mRoot.getMeasuredWidth() - this.mAnchor.getWidth());
		int yPos;
        
		int dyTop = rtAnchor.top;		
		int dyBottom = iScreenHeight - rtAnchor.bottom;
		// The popup opens on whichever side of the anchor has more room, and a tie opens below.
		boolean bOnTop = dyTop > dyBottom;
		
		if (bOnTop) {
			if (iRootHeight > dyTop) // 如果上侧放不下，则把控件往上
			{
				// When there is not enough room above, the popup is pinned to the screen top and
				// the scroller height is capped at the space above minus the anchor height.
				yPos = 0;
				ViewGroup.LayoutParams lp = this.mScroller.getLayoutParams();
				lp.height = dyTop - this.mAnchor.getHeight();
			} else {
				yPos = rtAnchor.top - iRootHeight;
			}
			// Shifts the popup 10 pixels down toward the anchor; the below branch shifts it 10
			// pixels up instead.
			yPos += 10;
		}
		else // 放到锚点的下方，如果底部放不下，则截断
		{
			yPos = rtAnchor.bottom;
			if (iRootHeight > dyBottom) {
				ViewGroup.LayoutParams lp = this.mScroller.getLayoutParams();
				lp.height = dyBottom;
			}
			yPos -= 10;
		}
		
		
		int arrowId;
		if (bOnTop) // 位置在上方，则箭头放到下方，否则放到上方
			arrowId = R.id.arrow_down;
		else
			arrowId = R.id.arrow_up;
			// 控件中心，平移量，即显示向哪里移动，弹出下面几个框
		showArrow(arrowId, rtAnchor.centerX() - xPos);

		// showArrow got the anchor centre relative to the popup's left edge, while this call gets
		// it in screen x. With the example above, those values are 200 and 350.
		setAnimationStyle(iScreenWidth, rtAnchor.centerX(), bOnTop);

		mWindow.showAtLocation(this.mAnchor, Gravity.NO_GRAVITY, xPos, yPos);
	}
}
