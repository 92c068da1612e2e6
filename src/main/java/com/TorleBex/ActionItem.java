/*
 * Holds the icon, title and click listener for one popup menu row; QuickActionActivity reads them
 * through the getters when it builds each row.
 */
package com.TorleBex;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ActionItem{
	private Drawable mIcon;
	private View.OnClickListener mListener;
	private String mTitle;
	/**
	 * Leaves all three fields null; a row built from it shows no icon or title and gets no click
	 * handler.
	 */
	public ActionItem() {
	}
	public ActionItem(final Drawable icon){
		mIcon = icon;
	}
	
	public Drawable getIcon(){
		return mIcon;
	}
	public View.OnClickListener getListener(){
		return mListener;
	}
	public String getTitle(){
		return mTitle;
	}
	public void setIcon(Drawable icon){
		mIcon =icon;
	}
	public void setOnClickListener(View.OnClickListener listener){
		mListener = listener;
	}
	public void setTitle(String title){
		mTitle = title;
	}
}
