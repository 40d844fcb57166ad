package com.costum.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: background, width in px, icon, title and its size (sp) and colour.
 */
public class SwipeMenuItem {
	Context mContext;
	Drawable mBackground;
	int mWidth;
	int mIcon;
	int mTitle;
	int mTitleSize;
	int mTitleColor;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public void setIcon(int resId) {
		mIcon = resId;
	}

	public void setTitle(int resId) {
		mTitle = resId;
	}

	public void setTitleSize(int size) {
		mTitleSize = size;
	}

	public void setTitleColor(int color) {
		mTitleColor = color;
	}
}
