/*
 * Exercises MainActivity's shelf list and the swipe menu on its rows. Books are placed through
 * BookDao with short sleeps between them, because rows are ordered by last change, newest first.
 * startShelf builds MainActivity and waits for the expected row count; swipe drags a row left with
 * synthetic touch events, and menu reads the revealed items and taps one by title. Network state
 * comes from ShadowNetworkInfo, and the site's urge counter and PushManager delivery confirm the
 * effects that reach the outside.
 */
package com.sellano.shucheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.sellano.shucheng.db.BookDao;
import com.sellano.shucheng.model.Book;
import com.sellano.shucheng.model.Fenlei;
import com.sellano.shucheng.service.BatchDownloadChapterService;
import com.sellano.shucheng.utils.PreferenceUtil;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import site.SiteServer;

/** The shelf and its row menu (detail, download checks, urge update, comments, removal). */
public class BookshelfTest extends AppTestBase {
	ActivityController<MainActivity> controller;
	MainActivity main;
	ListView list;

	/** A book of the site stand-in (ids 1, 2 serial; 3 finished). */
	static Book book(String id, int state) {
		Book b = new Book();
		b.mId = id;
		b.mName = "书" + id;
		b.mAuthor = "作者" + id;
		b.mState = state;
		b.mLastChapterName = "第三章";
		b.mFenlei = new Fenlei();
		return b;
	}

	/** The shelf holds just these books, the last one changed last. */
	static void setShelf(Book... books) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Every shelf book is deleted first so that books left by earlier tests don't change the
		// row count or order.
		for (String id : BookDao.loadMyBookIds(app))
			BookDao.deleteBook(app, id);
		for (Book b : books) {
			// The 3 ms pause gives each add a later change time; since rows sort newest first, the
			// last argument ends up in the top row.
			Thread.sleep(3);
			BookDao.addBook(app, b);
		}
	}

	static void idle() {
		// Runs main-looper tasks posted with delays of up to one second, not just those already
		// due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Drags row i of the list to the left. */
	static void swipe(ListView list, int i) {
		View row = list.getChildAt(i);
		// Starts 10 px from the right edge at the row's centre, moves 60 then 200 px left and
		// lifts; the swipe test confirms this leaves the row scrolled open.
		float x = list.getWidth() - 10, y = row.getTop() + row.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, x, y);
		touch(list, MotionEvent.ACTION_MOVE, x - 60, y);
		touch(list, MotionEvent.ACTION_MOVE, x - 200, y);
		touch(list, MotionEvent.ACTION_UP, x - 200, y);
	}

	/** The titles of row i's menu items, in order, and a tap on the one titled title (if any). */
	static List<String> menu(ListView list, int i, int title) {
		// The helper relies on the row's second child being the menu and each item's second child
		// being its title TextView.
		ViewGroup menu = (ViewGroup) ((ViewGroup) list.getChildAt(i)).getChildAt(1);
		List<String> titles = new ArrayList<String>();
		View hit = null;
		for (int k = 0; k < menu.getChildCount(); k++) {
			ViewGroup item = (ViewGroup) menu.getChildAt(k);
			String t = ((TextView) item.getChildAt(1)).getText().toString();
			titles.add(t);
			// A title of 0 only collects the titles without tapping anything.
			if (title != 0 && t.equals(list.getContext().getString(title)))
				hit = item;
		}
		if (hit != null)
			hit.performClick();
		idle();
		return titles;
	}

	static void tapMenu(ListView list, int i, int title) {
		swipe(list, i);
		menu(list, i, title);
	}

	void startShelf(final int rows) throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		list = (ListView) main.findViewById(R.id.main_list);
		waitUntil(() -> list.getChildCount() == rows);
	}

	String name(int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.txt_name)).getText().toString();
	}

	static int mark(View row) {
		ImageView state = (ImageView) row.findViewById(R.id.img_state);
		return state.getDrawable() == null ? 0 : shadowOf(state.getDrawable()).getCreatedFromResId();
	}

	void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type means no active network at all.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void shelfListsBooksLastChangedFirstWithMarksAndATapOpensTheReader() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Added in order 1, 3, 2; book 3 is then marked read and book 1 gets a new chapter last,
		// so the rows read 书1, 书3, 书2.
		setShelf(book("1", 1), book("3", 0), book("2", 1));
		Thread.sleep(3);
		BookDao.updateBookLastReadTime(app, "3", "第二章", true);
		Thread.sleep(3);
		BookDao.updateBookNewChapter(app, "1", "第九章");
		startShelf(3);

		assertEquals("书1", name(0));
		assertEquals("书3", name(1));
		assertEquals("书2", name(2));
		assertEquals(View.GONE, main.findViewById(R.id.loading_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.no_content).getVisibility());
		View updated = list.getChildAt(0), read = list.getChildAt(1), unread = list.getChildAt(2);
		assertEquals(R.drawable.update_info_logo, mark(updated));
		assertEquals("第九章", ((TextView) updated.findViewById(R.id.txt_last_chapter)).getText().toString());
		assertEquals(0, mark(read));
		assertEquals(View.GONE, read.findViewById(R.id.author_layout).getVisibility());
		assertEquals("第二章", ((TextView) read.findViewById(R.id.txt_last_read_chapter)).getText().toString());
		assertEquals(R.drawable.icon_frame_not_read, mark(unread));
		assertEquals(View.VISIBLE, unread.findViewById(R.id.author_layout).getVisibility());
		assertEquals(View.GONE, unread.findViewById(R.id.last_read_chapter_layout).getVisibility());
		assertEquals("作者2", ((TextView) unread.findViewById(R.id.txt_author)).getText().toString());

		// a plain tap on a row (the list has a menu creator) is still an item click
		View row = list.getChildAt(1);
		// Down and up at the same point with no move, so the swipe handling does not capture the
		// gesture.
		float y = row.getTop() + row.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, 100, y);
		touch(list, MotionEvent.ACTION_UP, 100, y);
		idle();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(ReadActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("3", ((Book) started.getSerializableExtra("book")).mId);
	}

	@Test
	public void emptyShelfShowsItsEmptyViewWhoseButtonOpensTheStore() throws Exception {
		setShelf();
		startShelf(0);
		assertEquals(View.VISIBLE, main.findViewById(R.id.no_content).getVisibility());
		assertEquals(main.getString(R.string.bookshelf_nodata),
				((TextView) main.findViewById(R.id.txt_no_content)).getText().toString());
		main.findViewById(R.id.btn_no_content).performClick();
		idle();
		// Tab 1 of the bottom bar is the store.
		assertEquals(1, main.mBottomBar.getSelected());
	}

	@Test
	public void swipeShowsFiveActionsInOrderAndDetailAndCommentsOpenTheirScreens() throws Exception {
		setShelf(book("2", 1));
		startShelf(1);
		swipe(list, 0);
		// A positive scrollX shows the row slid left to expose its menu.
		assertTrue(list.getChildAt(0).getScrollX() > 0);
		List<String> titles = menu(list, 0, R.string.read_txt_detail);
		assertEquals(main.getString(R.string.read_txt_detail) + main.getString(R.string.read_txt_download)
				+ main.getString(R.string.read_txt_refresh) + main.getString(R.string.read_txt_comment)
				+ main.getString(R.string.read_txt_remove), String.join("", titles));
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", ((Book) detail.getSerializableExtra("book")).mId);
		// The shelf opens detail with reload set, and the row closes again after the tap.
		assertTrue(detail.getBooleanExtra("reload", false));
		assertEquals(0, list.getChildAt(0).getScrollX());

		tapMenu(list, 0, R.string.read_txt_comment);
		Intent comment = shadowOf(main).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals("2", ((Book) comment.getSerializableExtra("book")).mId);
	}

	@Test
	public void urgeUpdateOnlyForSerialBooksOnceAnHourAndAFailureDoesNotCount() throws Exception {
		setShelf(book("3", 0), book("2", 1), book("1", 1));
		startShelf(3);
		String once = main.getString(R.string.urge_update_one_time_one_hour);

		// The shelf reverses the added order, so row 2 is book 3, which is finished: it gets the
		// finished-book toast, and the site records no urge.
		tapMenu(list, 2, R.string.read_txt_refresh);
		assertEquals(main.getString(R.string.urge_update_wanben), ShadowToast.getTextOfLatestToast());
		assertEquals(0, site.urgeCount(3));

		// The site counter is shared by the whole class, so the test counts relative to the value
		// at this point.
		int before = site.urgeCount(1);
		tapMenu(list, 0, R.string.read_txt_refresh);
		waitUntil(() -> main.getString(R.string.urge_update_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 1, site.urgeCount(1));
		// A second urge within the hour is refused locally with a toast and never reaches the
		// site.
		tapMenu(list, 0, R.string.read_txt_refresh);
		assertEquals(once, ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, site.urgeCount(1));

		// The failed urge for book 2 does not start its one-hour window, so the retry after the
		// restart succeeds and the site counts exactly one.
		site.stop();
		try {
			tapMenu(list, 1, R.string.read_txt_refresh);
			waitUntil(() -> main.getString(R.string.urge_update_failure).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			site = SiteServer.start(SITE_PORT);
		}
		tapMenu(list, 1, R.string.read_txt_refresh);
		waitUntil(() -> main.getString(R.string.urge_update_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, site.urgeCount(2));
	}

	@Test
	public void downloadChecksNetworkThenWifiOnlySettingThenAsksOnMobileData() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		setShelf(book("2", 1));
		startShelf(1);

		// The checks run in order: no network gives the network tip; mobile data with the default
		// wifi-only setting is refused and no service starts.
		network(-1);
		tapMenu(list, 0, R.string.read_txt_download);
		assertEquals(main.getString(R.string.network_problem_tips), ShadowToast.getTextOfLatestToast());
		network(ConnectivityManager.TYPE_MOBILE);
		tapMenu(list, 0, R.string.read_txt_download);
		assertEquals(main.getString(R.string.download_if_only_wifi_open), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());

		network(ConnectivityManager.TYPE_WIFI);
		tapMenu(list, 0, R.string.read_txt_download);
		// On Wi-Fi the service starts at once, with no "chapters" extra, meaning the whole
		// catalog.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(BatchDownloadChapterService.ACTION_BATCH_DOWNLOAD_CHAPTERS, service.getAction());
		assertEquals("2", ((Book) service.getSerializableExtra("book")).mId);
		assertNull(service.getStringArrayExtra("chapters"));

		// With wifi-only off, mobile data asks first; only the dialog's positive button starts the
		// service.
		PreferenceUtil.getInstance().updatePreference("BatchDownloadOnlyWifi", false);
		network(ConnectivityManager.TYPE_MOBILE);
		tapMenu(list, 0, R.string.read_txt_download);
		assertNull(shadowOf(app).getNextStartedService());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.download_alert_in_mobile_network_title),
				((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
		dialog.findViewById(R.id.positive_dialog_button).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertEquals("2", ((Book) shadowOf(app).getNextStartedService().getSerializableExtra("book")).mId);
	}

	@Test
	public void removeAsksThenDropsRowDatabaseRowCacheAndPushTagAndTheLastLeavesTheEmptyView() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		setShelf(book("1", 1), book("2", 1));
		// Both push tags are cleared before the shelf starts, so the delivery check below reflects
		// only what happens after the removal.
		PushManager.delTags(app, Arrays.asList("1", "2"));
		final File cache = new File(app.getDir("txt", 0), "1");
		cache.mkdirs();
		// A chapter file under txt/1 stands for downloaded text; removing the book must delete
		// this directory.
		new File(cache, "1.txt").createNewFile();
		startShelf(2);

		tapMenu(list, 1, R.string.read_txt_remove);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.bookshelf_remove_message, "书1"),
				((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		dialog.findViewById(R.id.positive_dialog_button).performClick();
		// The directory's removal is the last effect the test waits for before checking the list
		// and the database.
		waitUntil(() -> !cache.exists());
		assertEquals(1, list.getChildCount());
		assertEquals("书2", name(0));
		assertNull(BookDao.loadMyBookById(app, "1"));
		int sent = shadowOf(app).getBroadcastIntents().size();
		PushManager.deliver(app, "1", "{\"id\":\"1\",\"last_chapter\":\"x\"}");
		PushManager.deliver(app, "2", "{\"id\":\"2\",\"last_chapter\":\"x\"}");
		// After book 1 is removed, only the delivery for book 2 leads to a broadcast.
		assertEquals(sent + 1, shadowOf(app).getBroadcastIntents().size());

		tapMenu(list, 0, R.string.read_txt_remove);
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_dialog_button).performClick();
		idle();
		// Removing the last book empties BookDao and brings back the empty view.
		assertEquals(0, BookDao.loadMyBooks(app).size());
		assertEquals(View.VISIBLE, main.findViewById(R.id.no_content).getVisibility());
	}
}
