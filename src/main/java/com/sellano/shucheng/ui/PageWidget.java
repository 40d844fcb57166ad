package com.sellano.shucheng.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 阅读页：显示BookPageFactory画好的页面位图，触摸由ReadActivity处理.
 */
public class PageWidget extends View {
	Bitmap mBitmap;

	public PageWidget(Context context, int width, int height) {
		super(context);
	}

	public void setBitmaps(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBitmap, 0, 0, null);
	}
}
