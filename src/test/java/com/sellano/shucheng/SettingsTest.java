/*
 * Checks the settings tab of the main activity, reached as a user would by tapping bottom_item_3,
 * with rows addressed by index inside the tab's nested view groups. Switch rows 0 to 3 map in
 * order to the preference keys in KEYS. Each shows its stored value through its switch view's
 * selected state, and a tap flips and stores that value. The push row is checked through
 * PushManager, whose deliver() only broadcasts while push works. The other rows open the feedback
 * and share choosers and the web pages, clear the text cache and report the version.
 */
package com.sellano.shucheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.sellano.shucheng.fragment.SettingsFragment;
import com.sellano.shucheng.net.Configs;
import com.sellano.shucheng.settings.SettingsWebviewActivity;
import com.sellano.shucheng.ui.SettingsItemView;
import com.sellano.shucheng.utils.PreferenceUtil;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {
	/**
	 * The order must match the first four rows of the tab, since the tests index both with the
	 * same i.
	 */
	static final String[] KEYS = { SettingsFragment.PUSH_BOOK_UPDATE, SettingsFragment.SHOW_BOOK_COVER,
			SettingsFragment.BATCH_DOWNLOAD_ONLY_WIFI, SettingsFragment.BATCH_DOWNLOAD_PROGRESS };

	/** The rows of the 设置 tab, opened from the bottom bar as the app does. */
	static ViewGroup openSettings() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.bottom_item_3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup wrapper = (ViewGroup) main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
		// Row i is child i of the first child of the fragment view's first child, so any change to
		// the tab's layout shifts every index used below.
		return (ViewGroup) ((ViewGroup) wrapper.getChildAt(0)).getChildAt(0);
	}

	static boolean switchOn(ViewGroup rows, int i) {
		// A switch being on shows as its view's selected state, not a checked state.
		return rows.getChildAt(i).findViewById(R.id.settings_item_switch).isSelected();
	}

	static void tap(ViewGroup rows, int i) {
		((SettingsItemView) rows.getChildAt(i)).getRootView().performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void switchesShowStoredStateAndATapFlipsAndStoresIt() throws Exception {
		ViewGroup rows = openSettings();
		// 默认：推送开、封面关、仅 Wi-Fi 下载开、进度通知开
		boolean[] defaults = { true, false, true, true };
		for (int i = 0; i < 4; i++) {
			assertEquals(KEYS[i], defaults[i], switchOn(rows, i));
			tap(rows, i);
			assertEquals(KEYS[i], !defaults[i], switchOn(rows, i));
			// The read uses the old default as its fallback, so the assert only passes if the tap
			// really wrote the flipped value to the preferences.
			assertEquals(KEYS[i], !defaults[i], PreferenceUtil.getInstance().getBooleanPreference(KEYS[i], defaults[i]));
		}
		// A fresh main activity must read the flipped values back from storage, proving they
		// outlive the screen.
		rows = openSettings();
		for (int i = 0; i < 4; i++) {
			assertEquals(KEYS[i], !defaults[i], switchOn(rows, i));
		}
	}

	@Test
	public void pushSwitchStopsAndStartsThePush() throws Exception {
		ViewGroup rows = openSettings();
		Context app = ShuchengApplication.getInstance();
		// The tag is set directly, so whether push is started is the only thing left to decide if
		// deliver() broadcasts.
		PushManager.setTags(app, Arrays.asList("t"));
		// Push starts on by default, so this first tap stops it; the delivery is dropped and no
		// broadcast is recorded.
		tap(rows, 0);
		PushManager.deliver(app, "t", "{}");
		assertEquals(0, shadowOf(ShuchengApplication.getInstance()).getBroadcastIntents().size());
		// Moves the looper clock 1500 ms on before the second tap, which must start push again so
		// that the same delivery then yields exactly one broadcast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		tap(rows, 0);
		PushManager.deliver(app, "t", "{}");
		assertEquals(1, shadowOf(ShuchengApplication.getInstance()).getBroadcastIntents().size());
	}

	@Test
	public void rowsOpenPagesClearCacheCheckUpdateAndShowVersion() throws Exception {
		ViewGroup rows = openSettings();
		ShuchengApplication app = ShuchengApplication.getInstance();
		// Row 4 sends feedback through a chooser Intent.
		tap(rows, 4);
		Intent feedback = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, feedback.getAction());

		// Row 5 passes its page as a "url" extra; the disclaimer activity is then built from that
		// same Intent to check its title and the URL its WebView loads.
		tap(rows, 5);
		Intent disclaimer = shadowOf(app).getNextStartedActivity();
		assertEquals(Configs.BASE_URL + "/disclaimer.php", disclaimer.getStringExtra("url"));
		SettingsWebviewActivity page = Robolectric.buildActivity(SettingsWebviewActivity.class, disclaimer).setup().get();
		assertEquals(app.getString(R.string.setting_disclaimer_title),
				((TextView) page.findViewById(R.id.titleText)).getText().toString());
		assertEquals(Configs.DISCLAIMER_URL, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

		// Row 9 opens the help page in the same web view activity, with "title" and "url" extras.
		tap(rows, 9);
		Intent help = shadowOf(app).getNextStartedActivity();
		assertEquals(SettingsWebviewActivity.class.getName(), help.getComponent().getClassName());
		assertEquals(app.getString(R.string.setting_help_title), help.getStringExtra("title"));
		assertEquals(Configs.BASE_URL + "/help.php", help.getStringExtra("url"));

		// A file is placed in the app's private "txt" directory; row 6 must delete it but keep the
		// directory itself.
		File dir = app.getDir("txt", Context.MODE_PRIVATE);
		File cached = new File(dir, "1_1.txt");
		assertTrue(cached.createNewFile());
		tap(rows, 6);
		// Clearing finishes after the tap returns, so the test waits for the cleared toast before
		// checking the file.
		waitUntil(() -> app.getString(R.string.setting_cache_cleared).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cached.exists());
		assertTrue(dir.isDirectory());

		// Row 7 checks for updates; the site reports no newer version, and the row's subtitle
		// shows 1.0.
		tap(rows, 7);
		assertEquals("已经是最新版本，无须更新", ShadowToast.getTextOfLatestToast());
		assertEquals("1.0", ((TextView) rows.getChildAt(7).findViewById(R.id.settings_item_subtitle)).getText().toString());

		tap(rows, 8);
		Intent share = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}
}
