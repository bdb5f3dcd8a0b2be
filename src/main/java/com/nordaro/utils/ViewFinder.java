/*
 * Provides helpers that find a typed child view in either a View or an Activity, and that set one
 * click listener or one visibility value on many views in a single call.
 */
package com.nordaro.utils;

import android.app.Activity;
import android.view.View;

public final class ViewFinder {
	@SuppressWarnings("unchecked")
	public static <T extends View> T findViewById(Object source, int id) {
		if (source instanceof View) {
			return (T) ((View) source).findViewById(id);
		} else {
			// Any source that is not a View is cast to Activity, so passing another type throws
			// ClassCastException.
			return (T) ((Activity) source).findViewById(id);
		}
	}
	
	public static void bindClickListener(View.OnClickListener listener, View... views) {
		for (View view : views) {
			view.setOnClickListener(listener);
		}
	}
	
	//目前不为任何控件绑定触摸效果
	public static void bindDarkTouchListener(View... views) {
	}

	public static void setVisible(int type, View...views) {
		for (View view : views) {
			view.setVisibility(type);
		}
	}
}
