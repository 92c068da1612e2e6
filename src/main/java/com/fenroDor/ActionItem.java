package com.fenroDor;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Data for one popup entry. The icon, title and listener may each be null, and getActionItem skips
 * whichever is null.
 */
public class ActionItem {
	private Drawable mIcon;
	private View.OnClickListener mListener;
	private String mTtile;

	public ActionItem() {
	}

	public ActionItem(Drawable paramDrawable) {
		this.mIcon = paramDrawable;
	}

	public Drawable getIcon() {
		return this.mIcon;
	}

	public View.OnClickListener getListener() {
		return this.mListener;
	}

	public String getTitle() {
		return this.mTtile;
	}

	public void setIcon(Drawable paramDrawable) {
		this.mIcon = paramDrawable;
	}

	public void setOnClickListener(View.OnClickListener paramOnClickListener) {
		this.mListener = paramOnClickListener;
	}

	public void setTitle(String paramString) {
		this.mTtile = paramString;
	}
}
