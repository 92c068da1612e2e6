package com.TorleBex;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A PopupWindow for an anchor view: subclasses set the content view, call preShow() and then
 * place mWindow themselves.
 */
public class CustomePopupWindow {
	protected final View mAnchor;
	protected final PopupWindow mWindow;
	protected final WindowManager mWindowManager;

	public CustomePopupWindow(View anchor) {
		mAnchor = anchor;
		mWindow = new PopupWindow(anchor.getContext());
		mWindowManager = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
	}

	public void setContentView(View root) {
		mWindow.setContentView(root);
	}

	/**
	 * Readies the window before it is shown: a wrapped size, and touch and focus so items can be
	 * tapped; with a background set, a touch outside closes it.
	 */
	protected void preShow() {
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}
