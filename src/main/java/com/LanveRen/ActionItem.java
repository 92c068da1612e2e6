/*
 * Holds the icon, title and click listener for one popup menu entry. Each starts null unless set;
 * QuickActionActivity reads them through the getters when it builds that entry's row.
 */
package com.LanveRen;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ActionItem 
{	
	private Drawable 			mIcon;
	private String 				mTitle;
	private View.OnClickListener 	mListener;

	
	public ActionItem() 
	{
		
	}
	
	public ActionItem(Drawable icon) 
	{
		this.mIcon = icon;
	}
	
	public Drawable getIcon() 
	{
		return mIcon;
	}
	
	public View.OnClickListener getListener()
	{
		return mListener;
	}
	
	public String getTitle()
	{
		return mTitle;
	}
	
	public void setIcon(Drawable icon) 
	{
		this.mIcon = icon;
	}
	
	public void setOnClickListener(View.OnClickListener listener) 
	{
		this.mListener = listener;
	}
	
	public void setTitle(String title) 
	{
		this.mTitle = title;
	}

}
