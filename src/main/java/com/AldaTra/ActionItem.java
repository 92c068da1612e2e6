package com.AldaTra;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Holds an icon, title and click listener for one action. Each stays null until set, except an
 * icon given to the constructor.
 */
public class ActionItem {
	private Drawable mIcon;
	private String mTtile;
	private View.OnClickListener mListener;

	public ActionItem() {
	}

	public ActionItem(Drawable paramDrawable) {
		mIcon = paramDrawable;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	public View.OnClickListener getListener() {
		return mListener;
	}

	public String getTitle() {
		return mTtile;
	}

	public void setIcon(Drawable paramDrawable) {
		mIcon = paramDrawable;
	}

	public void setOnClickListener(View.OnClickListener paramOnClickListener) {
		mListener = paramOnClickListener;
	}

	public void setTitle(String paramTitle) {
		mTtile = paramTitle;
	}
}
