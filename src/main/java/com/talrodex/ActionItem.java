/*
 * Holds an icon, title and click listener for one action entry; each field stays null until set by
 * the icon constructor or a setter, and each getter returns the last stored value.
 */
package com.talrodex;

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
		this.mIcon = icon;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.mListener = listener;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}
}
