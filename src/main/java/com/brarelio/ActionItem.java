/*
 * Holds an icon, a title and a click listener for one action entry; each is null until set through
 * a constructor or setter, and the getters return whatever was stored.
 */
package com.brarelio;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ActionItem
{
     private Drawable  mIcon;
     private String    mTitle;
     private View.OnClickListener mListener;

public ActionItem()
{
	
}


public ActionItem(Drawable icon) 
{
	mIcon = icon;
}

/**
 * Get action icon
 */
public Drawable getIcon() 
{
	return mIcon;
}

       
public View.OnClickListener getListener() 
{
    return this.mListener;
}

public String getTitle() 
{
	return this.mTitle;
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
