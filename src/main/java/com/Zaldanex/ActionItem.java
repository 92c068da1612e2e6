package com.Zaldanex;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Action item, displayed as menu with icon and text.
 * 
 */
public class ActionItem 
{
	/**
	 * Plain holder read by QuickActionActivity when it builds each row; every field may stay null,
	 * and null fields are skipped there.
	 */
	private Drawable mIcon; //图标
	private String mTitle;   //标题 
	/**
	 * Listener is optional; without one the built row is not clickable through a wrapper and does
	 * not close the popup.
	 */
	private View.OnClickListener mListener; //事件

		
	public ActionItem() {
	}
	
	public ActionItem(Drawable icon) {
		mIcon = icon;
	}
	

	
	/**
	 * Get action icon.
	 * @return action icon
	 */
	public Drawable getIcon() {
		return mIcon;
	}
	public View.OnClickListener getListener()
	{
		return mListener;
	}
	/**
	 * Get action title.
	 * @return action title
	 */
	public String getTitle() {
		return mTitle;
	}
	
	/**
	 * Set action icon.
	 * @param icon action icon
	 */
	public void setIcon(Drawable icon) {
		this.mIcon = icon;
	}


	public void setOnClickListener(View.OnClickListener oListener)
	{
		mListener=oListener;
	}
	

	
	/**
	 * Set action title.
	 * @param title action title
	 */
	public void setTitle(String title) {
		this.mTitle = title;
	}




}
