/*
 * Runs BatchDownloadChapterService inside Robolectric with the intents its callers send, then
 * checks the saved chapter files and the notifications posted for each book. download feeds the
 * intents straight to onStartCommand with increasing start ids. It polls until the worker's
 * stopSelf id reaches the last id, then drains the main looper one task at a time, recording each
 * change of the book's notice text. Notices are looked up by the book id parsed as an int, so test
 * books need numeric ids.
 */
package com.sellano.shucheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sellano.shucheng.model.Book;
import com.sellano.shucheng.service.BatchDownloadChapterService;
import com.sellano.shucheng.utils.PreferenceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import site.SiteServer;

/** The batch download service run with the intent its callers send. */
public class BatchDownloadTest extends AppTestBase {
	Application app = RuntimeEnvironment.getApplication();

	/**
	 * Passing null leaves the "chapters" extra out, which the tests use to mean the whole catalog.
	 */
	Intent intent(Book book, String[] chapters) {
		Intent intent = new Intent(BatchDownloadChapterService.ACTION_BATCH_DOWNLOAD_CHAPTERS);
		intent.putExtra("book", book);
		if (chapters != null)
			intent.putExtra("chapters", chapters);
		return intent;
	}

	/**
	 * Queues the intents on the service as startService does, with the main looper held; returns the
	 * text of each notice posted for the book, in order.
	 */
	List<String> download(Book book, Intent... intents) throws Exception {
		ServiceController<BatchDownloadChapterService> service =
				Robolectric.buildService(BatchDownloadChapterService.class).create();
		for (int i = 0; i < intents.length; i++)
			service.get().onStartCommand(intents[i], 0, i + 1);
		long end = System.currentTimeMillis() + 10000;
		while (shadowOf(service.get()).getStopSelfId() < intents.length && System.currentTimeMillis() < end)
			Thread.sleep(20);
		// Fails when the worker has not reached the last start id within the ten-second window.
		assertEquals(intents.length, shadowOf(service.get()).getStopSelfId());
		// the worker is done; its notices wait on the main looper, one task each
		List<String> notices = new ArrayList<String>();
		while (!shadowOf(Looper.getMainLooper()).isIdle()) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			Notification n = notification(book);
			// A text is recorded only when it differs from the last one recorded, so repeated
			// posts of the same notice count once.
			if (n != null && (notices.isEmpty() || !notices.get(notices.size() - 1).equals(text(n))))
				notices.add(text(n));
		}
		return notices;
	}

	Notification notification(Book book) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(Integer.parseInt(book.mId));
	}

	/** The notice's title, and "失败n" when its failure row shows. */
	String text(Notification n) {
		// The notification's RemoteViews are inflated into a throwaway parent so that their
		// TextViews can be read.
		View v = n.contentView.apply(app, new FrameLayout(app));
		String text = ((TextView) v.findViewById(R.id.content_title)).getText().toString();
		if (v.findViewById(R.id.content_fail_layout).getVisibility() == View.VISIBLE)
			text += " 失败" + ((TextView) v.findViewById(R.id.content_fail_count)).getText();
		return text;
	}

	File chapter(String book, String chapter) {
		// Chapter text is stored as txt/<book>/<chapter>.txt under the app's private dirs.
		return new File(app.getDir("txt", 0), book + "/" + chapter + ".txt");
	}

	@Test
	public void givenChaptersAreSavedCountedAndReportedAtStartEveryTenAndEnd() throws Exception {
		Book book = BookshelfTest.book("2", 1);
		String[] ids = { "1", "2", "3", "91", "92", "93", "94", "95", "96", "97", "4" };
		List<String> notices = download(book, intent(book, ids));
		// The first ten ids are 1, 2, 3 (saved) and 91–97 (seven failures), which triggers the
		// every-ten notice 3/11 with 7 failed; the eleventh id "4" also fails, so the end notice
		// shows 3 saved and 8 failed.
		assertEquals("[《书2》已成功下载0/11章, 《书2》已成功下载3/11章 失败7, 《书2》下载结束：成功下载3/11章 失败8]",
				notices.toString());
		assertTrue(chapter("2", "3").length() > 0);
		assertFalse(chapter("2", "91").exists());
	}

	@Test
	public void wholeCatalogWithoutProgressSettingPostsOnlyTheEnd() throws Exception {
		// With BatchDownloadProgress off, only the end notice is expected; neither the start
		// notice nor the every-ten notice appears.
		PreferenceUtil.getInstance().updatePreference("BatchDownloadProgress", false);
		Book book = BookshelfTest.book("3", 0);
		List<String> notices = download(book, intent(book, null));
		assertEquals("[《书3》下载结束：成功下载3/3章]", notices.toString());
		for (String c : new String[] { "1", "2", "3" })
			assertTrue(chapter("3", c).length() > 0);
	}

	@Test
	public void queuedBooksEachGetTheirOwnNoticeOpeningThatBook() throws Exception {
		Book first = BookshelfTest.book("2", 1), second = BookshelfTest.book("3", 0);
		assertEquals("[《书2》已成功下载0/2章, 《书2》下载结束：成功下载2/2章]",
				download(first, intent(first, new String[] { "1", "2" }), intent(second, null)).toString());
		assertEquals("《书3》下载结束：成功下载3/3章", text(notification(second)));
		for (Book book : new Book[] { first, second }) {
			Intent open = shadowOf(notification(book).contentIntent).getSavedIntent();
			assertEquals(book.mId, ((Book) open.getSerializableExtra("book")).mId);
		}
	}

	@Test
	public void catalogFailurePostsTheFailureNoticeOpeningTheMainScreen() throws Exception {
		Book book = BookshelfTest.book("4", 0);
		// Stopping the site makes the catalog fetch fail, so no chapter is tried and the single
		// failure notice opens MainActivity instead of a book.
		site.stop();
		List<String> notices;
		try {
			notices = download(book, intent(book, null));
		} finally {
			site = SiteServer.start(SITE_PORT);
		}
		assertEquals("[《书4》下载失败]", notices.toString());
		Intent open = shadowOf(notification(book).contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
	}
}
