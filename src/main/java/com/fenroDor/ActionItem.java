/*
 * Holds one entry for the quick-action popup: an icon, a title and a click listener, any of which
 * may stay null. QuickActionActivity reads these three values when it builds a row view for the
 * entry.
 */
package com.fenroDor;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ActionItem {
	private Drawable mIcon;
	private View.OnClickListener mListener;
	private String mTitle;

	public ActionItem() {
	}

	public ActionItem(Drawable icon) {
		this.mIcon = icon;
	}

	public Drawable getIcon() {
		return this.mIcon;
	}

	public View.OnClickListener getListener() {
		return this.mListener;
	}

	public String getTitle() {
		return this.mTitle;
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
