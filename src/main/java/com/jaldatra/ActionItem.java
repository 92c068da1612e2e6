package com.jaldatra;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Action item, displayed as menu with icon and text.
 * 
 */
public class ActionItem {

	/**
	 * Any field may stay null; QuickActionActivity leaves the icon, text or click handler of the
	 * row unset for each one that is null.
	 */
	private Drawable mIcon;
	private String mTitle;
	private View.OnClickListener mListener;

	/**
	 * Constructor
	 */
	public ActionItem() {
	}

	/**
	 * Constructor
	 * 
	 * @param icon
	 *            {@link Drawable} action icon
	 */
	public ActionItem(Drawable icon) {
		mIcon = icon;
	}

	/**
	 * Get action icon
	 * 
	 * @return {@link Drawable} action icon
	 */
	public Drawable getIcon() {
		return mIcon;
	}

	/**
	 * Get action on click action listener
	 * 
	 * @return on click action listener
	 */
	public View.OnClickListener getListener() {
		return mListener;
	}

	/**
	 * Get action title
	 * 
	 * @return action title
	 */
	public String getTitle() {
		return mTitle;
	}

	/**
	 * Set action icon
	 * 
	 * @param icon
	 *            {@link Drawable} action icon
	 */
	public void setIcon(Drawable icon) {
		mIcon = icon;
	}

	/**
	 * Set on click action listener
	 * 
	 * @param listener
	 *            on click listener
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		// The popup wraps this listener, passes it the row view, and dismisses itself after it
		// returns.
		this.mListener = listener;
	}

	/**
	 * Set action title
	 * 
	 * @param title
	 *            action title
	 */
	public void setTitle(String title) {
		this.mTitle = title;
	}
}
