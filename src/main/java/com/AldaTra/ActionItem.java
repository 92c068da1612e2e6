/*
 * Holds an icon, a title and a click listener for one entry, set through the constructors or
 * setters and read back through getters; any field left unset is returned as null.
 */
package com.AldaTra;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ActionItem {
	private Drawable mIcon;
	private String mTitle;
	private View.OnClickListener mListener;

	public ActionItem() {
	}

	public ActionItem(Drawable icon) {
		mIcon = icon;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	public View.OnClickListener getListener() {
		return mListener;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setIcon(Drawable icon) {
		mIcon = icon;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mListener = listener;
	}

	public void setTitle(String title) {
		mTitle = title;
	}
}
