/*
 * Base for the Robolectric tests: it starts one SiteServer per JVM on a fixed port and clears the
 * app's static singletons after every test. It also provides waitUntil, which drives the main
 * looper while background loads finish.
 */
package com.sellano.shucheng;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sellano.shucheng.db.DatabaseHelper;
import com.sellano.shucheng.utils.PreferenceUtil;

import java.lang.reflect.Field;
import java.net.BindException;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import site.SiteServer;

/**
 * Runs the app from its manifest against the site stand-in on the address the manifest names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Tests that stop the site restart it on this same port.
	 */
	public static final int SITE_PORT = 8765;
	protected static SiteServer site;

	@BeforeClass
	public static void startSite() throws Exception {
		// Another test run on this machine may hold the port for a while.
		for (int tries = 0; site == null; tries++) {
			try {
				site = SiteServer.start(SITE_PORT);
			} catch (BindException e) {
				if (tries > 600) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
	}

	/** The app keeps these singletons in statics; each test gets a new application. */
	@After
	public void resetSingletons() throws Exception {
		setStatic(DatabaseHelper.class, "mInstance", null);
		setStatic(PreferenceUtil.class, "instance", null);
		// The ImageLoader singleton is torn down as well, since it is shared through a static
		// getInstance.
		ImageLoader.getInstance().destroy();
	}

	static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs the main looper until the condition holds (background loads finish meanwhile). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Gives up after ten seconds with an AssertionError; each round idles the main looper,
		// checks the condition, then sleeps 20 ms so background threads can post their results.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
