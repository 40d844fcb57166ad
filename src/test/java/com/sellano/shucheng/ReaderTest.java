/*
 * Drives ReadActivity through its page widget, menus and buttons. open builds the reader with the
 * book extra and an optional chapter extra, as the shelf and catalog send them. It waits until the
 * loading panel hides and the page label yema has text. header and firstLine read back what the
 * last draw painted on the current page canvas, anchored on the "(第" chapter header. Tests cover
 * paging across chapter edges, the saved place per book, urging an update at the end of a serial
 * book, themes, night mode, font size, brightness, and the download, re-download, source page,
 * comment and catalog items.
 */
package com.sellano.shucheng;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sellano.shucheng.db.BookDao;
import com.sellano.shucheng.model.Book;
import com.sellano.shucheng.net.Configs;
import com.sellano.shucheng.utils.PreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class ReaderTest extends AppTestBase {

	static Book shelfBook(String id) throws Exception {
		// Reads the book from the shelf database, so the reader gets the saved state the shelf
		// would pass.
		return BookDao.loadMyBookById(RuntimeEnvironment.getApplication(), id);
	}

	/** Opens the reader as the shelf does (and the catalog, with a chapter) and waits for the page. */
	static ActivityController<ReadActivity> open(Book book, int chapter) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class);
		intent.putExtra("book", book);
		// A negative chapter leaves the extra out, so the reader falls back to its saved place; 0
		// or more opens that chapter index.
		if (chapter >= 0) {
			intent.putExtra("chapter", chapter);
		}
		ActivityController<ReadActivity> c = Robolectric.buildActivity(ReadActivity.class, intent).setup();
		waitForPage(c.get());
		return c;
	}

	static void waitForPage(final ReadActivity read) throws Exception {
		// The page counts as ready only when the loading panel is gone and the page label is
		// non-empty.
		waitUntil(() -> read.findViewById(R.id.loading_layout).getVisibility() == View.GONE
				&& yema(read).length() > 0);
	}

	static String yema(ReadActivity read) {
		return ((TextView) read.findViewById(R.id.yema)).getText().toString();
	}

	/** The header and the lines that the last doDraw painted on the page bitmap. */
	static String header(ReadActivity read) {
		ShadowLegacyCanvas canvas = (ShadowLegacyCanvas) Shadow.extract(read.mCurPageCanvas);
		// The history keeps text from earlier draws on the same canvas, so it is walked backwards
		// to find the newest header; null if none was drawn.
		for (int i = canvas.getTextHistoryCount() - 1; i >= 0; i--) {
			String text = canvas.getDrawnTextEvent(i).text;
			if (text.startsWith("(第")) {
				return text;
			}
		}
		return null;
	}

	static String firstLine(ReadActivity read) {
		ShadowLegacyCanvas canvas = (ShadowLegacyCanvas) Shadow.extract(read.mCurPageCanvas);
		// The text drawn right after the newest header is the page's first body line; stopping at
		// i = 1 keeps i - 1 in range.
		for (int i = canvas.getTextHistoryCount() - 1; i > 0; i--) {
			if (canvas.getDrawnTextEvent(i - 1).text.startsWith("(第")) {
				return canvas.getDrawnTextEvent(i).text;
			}
		}
		return null;
	}

	static void click(ReadActivity read, int id) {
		read.findViewById(id).performClick();
		// Idling runs posted page and chapter loads before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tapPage(ReadActivity read, float x, float y) {
		// A down and an up at the same point form a tap; where it lands decides the action, and
		// the centre toggles the menu.
		read.mPageWidget.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		read.mPageWidget.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void readsShelfBookByPageAndChapterAndKeepsThePlace() throws Exception {
		ActivityController<ReadActivity> c = open(shelfBook("1"), -1);
		ReadActivity read = c.get();
		int pages = read.mBookPageFactory.getPageCount();
		// Chapter 1 needs more than two pages, so next-page stays in the chapter and its first and
		// last pages differ.
		assertTrue(pages > 2);
		assertEquals("1/" + pages, yema(read));
		assertEquals("(第1/4章)第一章 铁匠铺的灯", header(read));
		// Body paragraphs begin with two ideographic spaces, U+3000.
		assertTrue(firstLine(read).startsWith("\u3000\u3000清河镇不大"));
		// 广告替身没有广告：推广页和下面的标语
		WebView promo = (WebView) read.findViewById(R.id.read_self_webview);
		assertEquals(View.VISIBLE, promo.getVisibility());
		assertEquals(Configs.AD_URL, shadowOf(promo).getLastLoadedUrl());
		// The slogan is HTML, so it is rendered to plain text before comparing.
		assertEquals(Html.fromHtml(ShuchengApplication.getInstance().getSiteSlogan()).toString(),
				((TextView) read.findViewById(R.id.read_self_weburl)).getText().toString());

		click(read, R.id.next_page);
		assertEquals("2/" + pages, yema(read));
		click(read, R.id.prev_chapter);
		// Chapter 1 has no previous chapter, so this only toasts and the page stays put.
		assertEquals(read.getString(R.string.first_chapter), ShadowToast.getTextOfLatestToast());

		click(read, R.id.next_chapter);
		waitUntil(() -> header(read).equals("(第2/4章)第二章 雨中来客"));
		// Chapter 2 fits on one page.
		assertEquals("1/1", yema(read));
		// Going back from a chapter's first page lands on the previous chapter's last page:
		// pages/pages.
		click(read, R.id.prev_page);
		waitUntil(() -> header(read).startsWith("(第1/4章)"));
		assertEquals(pages + "/" + pages, yema(read));

		// 屏幕中央点一下显示菜单，再点隐藏；返回键关闭打开的菜单
		View menu = read.findViewById(R.id.menu_top);
		// A corner tap leaves the hidden menu hidden; only a centre tap toggles it.
		tapPage(read, 10, 10);
		assertEquals(View.GONE, menu.getVisibility());
		tapPage(read, read.mScreenWidth / 2, read.mScreenHeight / 2);
		assertEquals(View.VISIBLE, menu.getVisibility());
		tapPage(read, read.mScreenWidth / 2, read.mScreenHeight / 2);
		assertEquals(View.GONE, menu.getVisibility());
		tapPage(read, read.mScreenWidth / 2, read.mScreenHeight / 2);
		// Back while the menu shows is consumed (returns true) and only closes the menu.
		assertTrue(read.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, menu.getVisibility());
		assertFalse(read.isFinishing());

		// 离开再打开：回到原来的章和页；在末页往后翻进入下一章，书架记下所读章节
		c.pause().stop().destroy();
		// Without a chapter extra the saved place returns: the last page of chapter 1.
		c = open(shelfBook("1"), -1);
		ReadActivity again = c.get();
		assertEquals(pages + "/" + pages, yema(again));
		assertEquals("(第1/4章)第一章 铁匠铺的灯", header(again));
		click(again, R.id.next_page);
		waitUntil(() -> header(again).startsWith("(第2/4章)"));
		// Destroying the reader saves the place, so the shelf record names chapter 2 as last read
		// and reopening starts there.
		c.pause().stop().destroy();
		assertEquals("第二章 雨中来客", shelfBook("1").mLastReadChapterName);
		assertEquals("(第2/4章)第二章 雨中来客", header(open(shelfBook("1"), -1).get()));
	}

	@Test
	public void openReaderTakesAnotherBookWithItsOwnCatalogAndPlace() throws Exception {
		// Starts on book 2 at chapter 0, then newIntent switches the same activity to book 1.
		ActivityController<ReadActivity> c = open(BookshelfTest.book("2", 1), 0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class);
		intent.putExtra("book", shelfBook("1"));
		c.newIntent(intent);
		final ReadActivity read = c.get();
		waitUntil(() -> "(第1/4章)第一章 铁匠铺的灯".equals(header(read)));
		click(read, R.id.next_page);
		// The page index is saved under a key per book id: book 1 moved to index 1, while book 2's
		// stays 0.
		assertEquals(1, PreferenceUtil.getInstance().getIntPreference("KEY_LAST_READ_PAGE_1", 0));
		assertEquals(0, PreferenceUtil.getInstance().getIntPreference("KEY_LAST_READ_PAGE_2", 0));
	}

	@Test
	public void endOfSerialBookOffersUrgeUpdateOnceAnHour() throws Exception {
		// Index 3 is the last of four chapters and is one page long, so next-page hits the end of
		// the book.
		ReadActivity read = open(shelfBook("1"), 3).get();
		assertEquals("(第4/4章)第四章 云岭在何方", header(read));
		assertEquals("1/1", yema(read));
		int urged = site.urgeCount(1);
		click(read, R.id.next_page);
		// At the end of a serial book, next-page offers a dialog; confirming sends one urge,
		// counted by the site.
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_dialog_button).performClick();
		waitUntil(() -> read.getString(R.string.urge_update_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(urged + 1, site.urgeCount(1));
		// Reset so the null check below sees only dialogs opened afterwards.
		ShadowDialog.reset();
		click(read, R.id.next_chapter);
		// No second dialog appears; next-chapter only toasts the last-chapter message.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(read.getString(R.string.last_chapter), ShadowToast.getTextOfLatestToast());
		click(read, R.id.menu_txt_refresh);
		// A repeated urge is refused with the once-an-hour toast.
		assertEquals(read.getString(R.string.urge_update_one_time_one_hour), ShadowToast.getTextOfLatestToast());
		click(read, R.id.menu_txt_download);
		assertEquals(read.getString(R.string.download_if_last_chapter), ShadowToast.getTextOfLatestToast());

		// Book 3 at chapter index 2 takes the other branch: refresh toasts urge_update_wanben
		// instead of urging.
		ReadActivity done = open(shelfBook("3"), 2).get();
		click(done, R.id.next_chapter);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(read.getString(R.string.last_chapter), ShadowToast.getTextOfLatestToast());
		click(done, R.id.menu_txt_refresh);
		assertEquals(read.getString(R.string.urge_update_wanben), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuThemesNightModeFontSizeAndBrightness() throws Exception {
		ReadActivity read = open(shelfBook("1"), -1).get();
		// A centre tap opens the menu, and settings then shows the main menu layout.
		tapPage(read, read.mScreenWidth / 2, read.mScreenHeight / 2);
		click(read, R.id.menu_settings);
		assertEquals(View.VISIBLE, read.findViewById(R.id.menu_main_layout).getVisibility());

		View root = read.findViewById(R.id.read_root_layout);
		click(read, R.id.read_theme3);
		// A theme sets the root background and page label colour; only the chosen swatch gets a
		// background.
		assertEquals(color(R.color.read_mainmenu_theme3_bg), ((ColorDrawable) root.getBackground()).getColor());
		assertEquals(color(R.color.read_mainmenu_theme3_font), ((TextView) read.findViewById(R.id.yema)).getCurrentTextColor());
		assertNotNull(read.mReadTheme3.getChildAt(0).getBackground());
		assertNull(read.mReadTheme0.getChildAt(0).getBackground());

		TextView mode = (TextView) read.findViewById(R.id.menu_mode_name);
		// The mode label names the mode the button switches to, so it reads night while in day
		// mode.
		assertEquals(read.getString(R.string.readmode_night), mode.getText().toString());
		click(read, R.id.menu_mode);
		assertEquals(color(R.color.read_mainmenu_theme_night_bg), ((ColorDrawable) root.getBackground()).getColor());
		assertEquals(read.getString(R.string.readmode_normal), mode.getText().toString());
		TextView slogan = (TextView) read.findViewById(R.id.read_self_weburl);
		assertEquals(color(R.color.read_mainmenu_theme_night_font), slogan.getCurrentTextColor());
		click(read, R.id.menu_mode);
		// Leaving night mode restores theme 3, not a default theme.
		assertEquals(color(R.color.read_mainmenu_theme3_bg), ((ColorDrawable) root.getBackground()).getColor());
		assertEquals(read.getString(R.string.readmode_night), mode.getText().toString());

		// 字号：每次放大都按原来的阅读比例重新定页，页数变多；缩小到最小后按钮失效
		click(read, R.id.next_page);
		click(read, R.id.next_page);
		int pages = read.mBookPageFactory.getPageCount();
		View in = read.findViewById(R.id.img_font_zoom_in);
		View out = read.findViewById(R.id.img_font_zoom_out);
		// Each zoom-in repaginates at the old read fraction: with at = 0.25 and 20 pages
		// afterwards, the label is (int)(20 * 0.25) + 1 = 6/20.
		while (in.isEnabled()) {
			float at = read.mBookPageFactory.getReadPercent();
			click(read, R.id.img_font_zoom_in);
			int count = read.mBookPageFactory.getPageCount();
			assertEquals((int) (count * at) + 1 + "/" + count, yema(read));
		}
		// Zoom-in disables at 72 dp of font, scaled by display density; zoom-out disables at 24
		// dp.
		assertEquals((int) (72 * read.getResources().getDisplayMetrics().density), read.mBookPageFactory.mFontSize);
		assertTrue(read.mBookPageFactory.getPageCount() > pages);
		assertTrue(out.isEnabled());
		while (out.isEnabled()) {
			click(read, R.id.img_font_zoom_out);
		}
		assertEquals((int) (24 * read.getResources().getDisplayMetrics().density), read.mBookPageFactory.mFontSize);
		assertTrue(in.isEnabled());

		// 亮度条设窗口亮度；勾选系统亮度改回系统的自动亮度，取消后回到手动的值
		((SeekBar) read.findViewById(R.id.brightness_seekbar)).setProgress(100);
		// Seek bar progress is on a 0..255 scale, so 100 gives a window brightness of 100/255,
		// about 0.392.
		assertEquals(100 / 255f, read.getWindow().getAttributes().screenBrightness, 0.001f);
		// Checking system brightness sets automatic mode and takes mSystemBrightness; unchecking
		// sets manual mode and restores the seek bar value.
		click(read, R.id.brightness_system_layout);
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
				Settings.System.getInt(read.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
		assertEquals(read.mSystemBrightness / 255f, read.getWindow().getAttributes().screenBrightness, 0.001f);
		click(read, R.id.brightness_system_layout);
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
				Settings.System.getInt(read.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
		assertEquals(100 / 255f, read.getWindow().getAttributes().screenBrightness, 0.001f);

		// 夜间模式下选的主题在重新打开时还在
		click(read, R.id.menu_mode);
		// Picking a theme in night mode leaves night mode: the slogan takes theme 2's colour, and
		// the reopened reader shows theme 2 with the label offering night again.
		click(read, R.id.read_theme2);
		assertEquals(color(R.color.read_mainmenu_theme2_font), slogan.getCurrentTextColor());
		ReadActivity again = open(shelfBook("1"), -1).get();
		assertEquals(color(R.color.read_mainmenu_theme2_bg), ((ColorDrawable) again.findViewById(R.id.read_root_layout).getBackground()).getColor());
		assertEquals(read.getString(R.string.readmode_night), ((TextView) again.findViewById(R.id.menu_mode_name)).getText().toString());
	}

	static int color(int id) {
		return RuntimeEnvironment.getApplication().getResources().getColor(id);
	}

	static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes the active network a connected one of the given type, which the download check
		// reads.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void downloadRedownloadSourcePageCommentsAndCatalog() throws Exception {
		ReadActivity read = open(shelfBook("1"), -1).get();
		network(ConnectivityManager.TYPE_MOBILE);
		click(read, R.id.menu_txt_download);
		// On mobile data the download is refused with the wifi-only toast.
		assertEquals(read.getString(R.string.download_if_only_wifi_open), ShadowToast.getTextOfLatestToast());
		network(ConnectivityManager.TYPE_WIFI);

		// 不到50章时只有“后面全部”“全部”两项
		click(read, R.id.menu_txt_download);
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
		assertEquals(2, choices.getAdapter().getCount());
		assertEquals("全部", choices.getAdapter().getItem(1));
		// Choosing "全部" (index 1) starts the batch download service with all four chapter ids.
		choices.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.sellano.shucheng.ACTION_BATCH_DOWNLOAD_CHAPTERS", service.getAction());
		assertArrayEquals(new String[] { "1", "2", "3", "4" }, service.getStringArrayExtra("chapters"));

		// 重新下载：不用缓存，从第1页重读
		click(read, R.id.next_page);
		// Overwrites chapter 1's cached text with a bad one-line GBK file, so a reader that used
		// the cache would show "坏".
		File cached = new File(read.getDir("txt", Context.MODE_PRIVATE), "1/1.txt");
		FileOutputStream bad = new FileOutputStream(cached);
		bad.write("坏\n".getBytes("GBK"));
		bad.close();
		// cached earlier, as a chapter is: a refresh in the file's own millisecond would take it as fresh
		cached.setLastModified(System.currentTimeMillis() - 60000);
		ViewGroup operations = (ViewGroup) read.findViewById(R.id.operation_layout);
		operations.getChildAt(0).performClick();
		// After re-download the reader is back on page 1 and shows the real opening line.
		waitUntil(() -> yema(read).startsWith("1/") && firstLine(read).startsWith("\u3000\u3000清河镇不大"));

		click(read, R.id.menu_top_websiteurl);
		// The source URL is fetched asynchronously, so the wait is for the view intent to be
		// started.
		waitUntil(() -> shadowOf(read).peekNextStartedActivity() != null);
		Intent web = shadowOf(read).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Configs.BASE_URL + "/book/1/1.html", web.getDataString());
		// A cached weburl_1_1.json with no URL makes the next click toast a failure instead of
		// opening a page.
		FileOutputStream none = new FileOutputStream(new File(read.getDir("txt", Context.MODE_PRIVATE), "weburl_1_1.json"));
		none.write("{}".getBytes("UTF-8"));
		none.close();
		click(read, R.id.menu_top_websiteurl);
		waitUntil(() -> read.getString(R.string.fail_to_get_source_webpage_url).equals(ShadowToast.getTextOfLatestToast()));

		click(read, R.id.menu_top_comment);
		Intent comments = shadowOf(read).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
		// The comment screen receives the same book the reader shows.
		assertEquals("1", ((Book) comments.getSerializableExtra("book")).mId);
		click(read, R.id.menu_catalog);
		assertEquals(BookCatalogActivity.class.getName(), shadowOf(read).getNextStartedActivity().getComponent().getClassName());
	}
}
