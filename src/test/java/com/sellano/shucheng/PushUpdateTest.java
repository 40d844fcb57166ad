/*
 * Exercises book-update push messages delivered through PushManager. startMain fills the shelf
 * with books "1" and "2", clears their tags, starts MainActivity and waits for two rows. push
 * delivers a JSON payload with id and last_chapter, then idles. A push for a shelf book rewrites
 * its last chapter and update time. With the main screen in front it starts MainActivity with
 * ACTION_BOOK_UPDATED; in the background it posts a notification whose intent reopens the shelf
 * tab and clears it.
 */
package com.sellano.shucheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.sellano.shucheng.db.BookDao;
import com.sellano.shucheng.fragment.SettingsFragment;
import com.sellano.shucheng.model.Book;
import com.sellano.shucheng.utils.PreferenceUtil;
import com.sellano.shucheng.utils.Utils;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A book-update push from the push stand-in. */
public class PushUpdateTest extends AppTestBase {
	/**
	 * Set at construction, so each test instance holds the application and the NotificationManager
	 * its shadow checks read.
	 */
	Application app = RuntimeEnvironment.getApplication();
	NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * Set only by startMain; tests that skip startMain must not call shelf().
	 */
	ActivityController<MainActivity> controller;

	/** The shelf's list (a new one each time the tab is shown). */
	ListView shelf() {
		return (ListView) controller.get().findViewById(R.id.main_list);
	}

	void startMain() throws Exception {
		// A fixed two-book shelf makes row counts and positions predictable.
		BookshelfTest.setShelf(BookshelfTest.book("1", 1), BookshelfTest.book("2", 1));
		// Tags that earlier tests left with the push stand-in go; the start sets the shelf's.
		PushManager.delTags(app, Arrays.asList("1", "2"));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Waits for laid-out rows, not just a filled adapter.
		waitUntil(() -> shelf().getChildCount() == 2);
	}

	void push(String id, String chapter) {
		// The payload is built by concatenation, so id and chapter must not contain quotes.
		PushManager.deliver(app, id, "{\"id\":\"" + id + "\",\"last_chapter\":\"" + chapter + "\"}");
		// Delivery work is queued; idling lets it write the database and start the activity or
		// post the notice before asserts run.
		BookshelfTest.idle();
	}

	@Test
	public void messageWithMainScreenInFrontUpdatesTheBookAndReloadsTheShelf() throws Exception {
		startMain();
		push("1", "第九章 新的开始");
		Book b = BookDao.loadMyBookById(app, "1");
		assertEquals("第九章 新的开始", b.mLastChapterName);
		assertTrue(b.mUpdateTime > 0);
		// With the main screen in front no notification is posted; the started intent is the only
		// signal.
		assertNull(shadowOf(nm).getNotification(Utils.UPDATE_NOTIFICATION_ID));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("com.sellano.shucheng.ACTION_BOOK_UPDATED", started.getAction());

		// Handing the started intent to the running activity is what reloads the shelf; until then
		// the rows show old data.
		controller.newIntent(started);
		waitUntil(() -> shelf().getChildCount() == 2
				&& "书1".equals(((TextView) shelf().getChildAt(0).findViewById(R.id.txt_name)).getText().toString()));
		assertEquals("第九章 新的开始", ((TextView) shelf().getChildAt(0).findViewById(R.id.txt_last_chapter)).getText().toString());
		// The updated book is expected at row 0 with the update_info_logo mark.
		assertEquals(R.drawable.update_info_logo, BookshelfTest.mark(shelf().getChildAt(0)));
	}

	@Test
	public void switchingPushOnInSettingsMakesTheInitialShelfBooksPushTags() throws Exception {
		List<String> ids = BookDao.loadMyBookIds(app);
		// With tags cleared and the setting off, the push made before the tap must be ignored.
		PushManager.delTags(app, ids);
		PreferenceUtil.getInstance().updatePreference(SettingsFragment.PUSH_BOOK_UPDATE, false);
		ViewGroup rows = SettingsTest.openSettings();
		push(ids.get(0), "第九章");
		assertFalse("第九章".equals(BookDao.loadMyBookById(app, ids.get(0)).mLastChapterName));

		// Tapping row 0 switches push on, which registers the shelf books as tags, so each
		// following push is applied.
		SettingsTest.tap(rows, 0);
		for (String id : ids) {
			push(id, "第九章");
			assertEquals("第九章", BookDao.loadMyBookById(app, id).mLastChapterName);
		}
	}

	@Test
	public void messageInBackgroundPostsANoticeThatOpensTheShelfWhichClearsIt() throws Exception {
		startMain();
		controller.get().findViewById(R.id.bottom_item_2).performClick();
		// Pausing puts the main screen in the background, so updates go to a notification instead.
		controller.pause();

		// Book "3" gets a tag but has no shelf entry, so its push neither creates the book nor
		// posts a notice.
		PushManager.setTags(app, Arrays.asList("3"));
		push("3", "第九章");
		assertNull(BookDao.loadMyBookById(app, "3"));
		assertNull(shadowOf(nm).getNotification(Utils.UPDATE_NOTIFICATION_ID));

		push("2", "第九章");
		assertEquals("第九章", BookDao.loadMyBookById(app, "2").mLastChapterName);
		Notification n = shadowOf(nm).getNotification(Utils.UPDATE_NOTIFICATION_ID);
		assertEquals(ShuchengApplication.getInstance().getNotificationIcon(), n.getSmallIcon().getResId());
		// The notification's PendingIntent keeps the intent it wraps, which is read back here.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("com.sellano.shucheng.ACTION_BOOK_UPDATED_NOTIFICATION", open.getAction());

		// Delivering the notification action and resuming switches to the shelf tab (index 0) and
		// cancels the notice.
		controller.newIntent(open).resume();
		BookshelfTest.idle();
		assertEquals(0, controller.get().mBottomBar.getSelected());
		assertNull(shadowOf(nm).getNotification(Utils.UPDATE_NOTIFICATION_ID));
	}

	@Test
	public void readingTheUpdatedBookFromTheShelfClearsItsMark() throws Exception {
		startMain();
		push("2", "第三章");
		// Delivers the update intent, so the updated book "2" is expected at row 0 with its mark.
		controller.newIntent(shadowOf(app).getNextStartedActivity());
		waitUntil(() -> shelf().getChildCount() == 2 && BookshelfTest.mark(shelf().getChildAt(0)) == R.drawable.update_info_logo);

		shelf().performItemClick(shelf().getChildAt(0), 0, 0);
		Intent read = shadowOf(controller.get()).getNextStartedActivity();
		// The main screen pauses as the reader comes to the front, as it would on device.
		controller.pause();
		Robolectric.buildActivity(ReadActivity.class, read).setup();
		// Opening book 2 in the reader resets its update time to 0, polled because the write is
		// asynchronous.
		waitUntil(() -> BookDao.loadMyBookById(app, "2").mUpdateTime == 0);
		controller.resume();
		waitUntil(() -> shelf().getChildCount() == 2);
		// A mark of 0 means the row shows no update drawable.
		assertEquals(0, BookshelfTest.mark(shelf().getChildAt(0)));
	}
}
