/*
 * Checks BookPageFactory's paging and two ReadActivity rules. factory writes the text as a GBK
 * temp file, opens it on a 320×144 page and records, through a listener, the page numbers the
 * factory reports. drawn renders the current page to a canvas and reads the painted strings back
 * from the Robolectric shadow, skipping the header line. The last two tests open ReadActivity
 * through ReaderTest helpers to check chapter clamping and the id ranges for batch downloads.
 */
package com.sellano.shucheng;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.sellano.shucheng.listener.OnPageChangedListener;
import com.sellano.shucheng.model.Book;
import com.sellano.shucheng.model.Catalog;
import com.sellano.shucheng.utils.BookPageFactory;
import com.sellano.shucheng.utils.PreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

/**
 * The reader's rules: paging a chapter file, the chapter clamping in loadBookData and the chapter
 * ids of a batch download.
 */
public class BookPageFactoryTest extends AppTestBase {
	/**
	 * Values from the last onNewPage call; mPage is 1-based, as the gotoPage assertions show.
	 */
	int mPageCount;
	int mPage;

	BookPageFactory factory(String text) throws Exception {
		Book book = new Book();
		book.mId = "77";
		OnPageChangedListener listener = new OnPageChangedListener() {
			public void onNewPage(int pageCount, int page) {
				mPageCount = pageCount;
				mPage = page;
			}

			public void onNewChapter(int chapterIndex) {
			}

			public void onTextColor(int color) {
			}
		};
		// 默认字号32dp即行高32px（mdpi），上下边距共80px：高144px每页两行
		BookPageFactory f = new BookPageFactory(RuntimeEnvironment.getApplication(), 320, 144, book, listener);
		File file = File.createTempFile("chapter", ".txt");
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("GBK"));
		out.close();
		// openbook starts reading at byte offset 0, and page() lays out the first page before
		// drawn or the page counts are read.
		f.openbook(file.getPath(), 0);
		f.page();
		return f;
	}

	/** The lines doDraw paints on the current page (after the header). */
	static List<String> drawn(BookPageFactory f) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 144, Bitmap.Config.ARGB_8888));
		// setTitle(3, 1, "第一章") produces the header "(第1/3章)第一章", asserted as the first drawn
		// string.
		f.setTitle(3, 1, "第一章");
		f.doDraw(canvas);
		ShadowLegacyCanvas shadow = (ShadowLegacyCanvas) Shadow.extract(canvas);
		assertEquals("(第1/3章)第一章", shadow.getDrawnTextEvent(0).text);
		List<String> lines = new ArrayList<String>();
		for (int i = 1; i < shadow.getTextHistoryCount(); i++) {
			lines.add(shadow.getDrawnTextEvent(i).text);
		}
		return lines;
	}

	@Test
	public void splitsParagraphsIntoLinesAndPages() throws Exception {
		// Five lines including the blank one, at two per page: [一段, 二段], [空行, 三段], [末段], so 3
		// pages; each line keeps its newline except the file's last.
		BookPageFactory f = factory("一段\n二段\n\n三段\n末段");
		assertEquals(3, f.getPageCount());
		assertTrue(f.isfirstPage());
		assertEquals(List.of("一段\n", "二段\n"), drawn(f));
		f.nextPage();
		assertEquals(List.of("\n", "三段\n"), drawn(f));
		f.nextPage();
		assertEquals(List.of("末段"), drawn(f));
		assertTrue(f.islastPage());

		// 放大字号（行高64px）后每页一行，重新分页
		f.setTextSize(64);
		// At a 64 px line height only one line fits, so the five lines become 5 pages; the new
		// size is also stored as ReadFontSize.
		assertEquals(5, f.getPageCount());
		assertEquals(64, PreferenceUtil.getInstance().getIntPreference("ReadFontSize", 0));
		assertEquals(0, factory("").getPageCount());
	}

	@Test
	public void clampsPagesSavesThePlaceAndTellsTheReadPercent() throws Exception {
		// Eight one-character lines at two per page give 4 pages.
		BookPageFactory f = factory("1\n2\n3\n4\n5\n6\n7\n8\n");
		assertEquals(4, f.getPageCount());
		assertEquals(0f, f.getReadPercent(), 0f);
		// gotoPage(9) clamps to page 4; the saved place is 0-based (3), and the percent is (page −
		// 1) / count, so 3/4 = 0.75, and later 2/4 = 0.5 on page 3.
		f.gotoPage(9);
		assertTrue(f.islastPage());
		assertEquals(4, mPage);
		assertEquals(4, mPageCount);
		assertEquals(3, PreferenceUtil.getInstance().getIntPreference("KEY_LAST_READ_PAGE_77", -1));
		assertEquals(0.75f, f.getReadPercent(), 0f);
		f.nextPage();
		assertEquals(4, mPage);
		f.prePage();
		assertEquals(3, mPage);
		assertEquals(0.5f, f.getReadPercent(), 0f);
		// Going below page 1 clamps to page 1, and prePage on the first page stays there, just as
		// nextPage on the last did.
		f.gotoPage(-2);
		assertEquals(1, mPage);
		f.prePage();
		assertEquals(1, mPage);
		assertFalse(f.islastPage());
		assertEquals(0f, factory("").getReadPercent(), 0f);
	}

	@Test
	public void loadBookDataClampsTheChapterToTheCatalog() throws Exception {
		// 上次读到的章节超出目录：打开最后一章
		PreferenceUtil.getInstance().updatePreference("KEY_LAST_READ_CHAPTER_3", 99);
		ReadActivity read = ReaderTest.open(ReaderTest.shelfBook("3"), -1).get();
		assertEquals("(第3/3章)第三章 雾散的时候", ReaderTest.header(read));
		assertEquals(2, PreferenceUtil.getInstance().getIntPreference("KEY_LAST_READ_CHAPTER_3", -1));
		// 从目录打开超出的章节同样落在最后一章，第1页
		read = ReaderTest.open(ReaderTest.shelfBook("1"), 7).get();
		assertEquals("(第4/4章)第四章 云岭在何方", ReaderTest.header(read));
		assertEquals("1/1", ReaderTest.yema(read));
	}

	@Test
	public void extractsTheChapterIdsToDownload() throws Exception {
		ReadActivity read = ReaderTest.open(ReaderTest.shelfBook("3"), -1).get();
		read.mCatalogList = new ArrayList<Catalog>();
		for (int i = 1; i <= 120; i++) {
			Catalog c = new Catalog();
			c.mId = String.valueOf(i);
			read.mCatalogList.add(c);
		}
		// Index 10 is chapter "11", so DOWNLOAD_50 takes "12" to "61", and DOWNLOAD_LEFT takes the
		// 109 chapters after it, up to "120"; DOWNLOAD_ALL ignores the index.
		read.mChapterIndex = 10;
		String[] fifty = read.extractDownloadChapterIds(ReadActivity.DOWNLOAD_50);
		assertEquals(50, fifty.length);
		assertEquals("12", fifty[0]);
		assertEquals("61", fifty[49]);
		String[] left = read.extractDownloadChapterIds(ReadActivity.DOWNLOAD_LEFT);
		assertEquals(109, left.length);
		assertEquals("120", left[108]);
		String[] all = read.extractDownloadChapterIds(ReadActivity.DOWNLOAD_ALL);
		assertEquals(120, all.length);
		assertEquals("1", all[0]);
		read.mChapterIndex = 119;
		// At the last index nothing is left, and a null catalog yields an empty array rather than
		// throwing.
		assertEquals(0, read.extractDownloadChapterIds(ReadActivity.DOWNLOAD_LEFT).length);
		read.mCatalogList = null;
		assertArrayEquals(new String[0], read.extractDownloadChapterIds(ReadActivity.DOWNLOAD_ALL));
	}
}
