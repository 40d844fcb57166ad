/*
 * Launches whatever activity the manifest declares as launcher. The package manager gives the
 * launch Intent, its component's class name is loaded by reflection, and asSubclass throws if that
 * class is not an Activity. Once the shelf has rows, their names are printed and the decor view is
 * drawn into a PNG.
 */
package com.sellano.shucheng;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the test suite): the manifest's Application and launcher
 * activity against the site stand-in; prints the shelf and writes target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity main = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		final ListView shelf = (ListView) main.findViewById(R.id.main_list);
		// Waits for laid-out rows, not just an adapter; getChildCount counts only the rows on
		// screen, so books below the fold are not printed.
		waitUntil(() -> shelf.getAdapter() != null && shelf.getChildCount() > 0);
		System.out.println("书架:");
		for (int i = 0; i < shelf.getChildCount(); i++) {
			View row = shelf.getChildAt(i);
			System.out.println("  " + ((TextView) row.findViewById(R.id.txt_name)).getText());
		}
		View root = main.getWindow().getDecorView();
		// NATIVE graphics mode lets draw() paint real pixels into the bitmap; the decor view must
		// already have been measured, since createBitmap throws for a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/main-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		// The quality of 100 has no effect for PNG, which is lossless.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + png.getAbsolutePath());
	}
}
