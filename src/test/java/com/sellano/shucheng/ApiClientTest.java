/*
 * Checks ApiClient's file cache and JSONParseUtil's edge cases against the SiteServer that
 * AppTestBase starts. Each cache test seeds a file with Utils.saveToCacheFile under the app's
 * private ApiClient.CACHE_DIR, then ages it with setLastModified, corrupts it or stops the site.
 * It then asserts both what the loader returns and what is left on disk. The parser test calls
 * JSONParseUtil directly with empty, missing and malformed JSON, with no network involved.
 */
package com.sellano.shucheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.sellano.shucheng.exception.ShuchengException;
import com.sellano.shucheng.model.Book;
import com.sellano.shucheng.model.Comment;
import com.sellano.shucheng.net.ApiClient;
import com.sellano.shucheng.utils.JSONParseUtil;
import com.sellano.shucheng.utils.Utils;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

import site.SiteServer;

/** The loaders' cache rules, the comment list from the site, JSONParseUtil's edge cases. */
public class ApiClientTest extends AppTestBase {
	/**
	 * One hour in milliseconds, passed to the loaders as the cache ttl; doubled, it ages a file
	 * past that ttl.
	 */
	static final long HOUR = 60 * 60 * 1000;

	/**
	 * A name containing a slash, such as "1/catalog.json", resolves to a subdirectory of the cache
	 * dir.
	 */
	static File cacheFile(String name) {
		return new File(ShuchengApplication.getInstance().getDir(ApiClient.CACHE_DIR, Context.MODE_PRIVATE), name);
	}

	/**
	 * Passes only when the call throws ShuchengException; a normal return reaches fail, and any
	 * other exception propagates and fails the test.
	 */
	static void fails(Callable<?> call) throws Exception {
		try {
			call.call();
			fail("no ShuchengException");
		} catch (ShuchengException expected) {
		}
	}

	@Test
	public void freshCacheFileIsReusedWithinItsTtlAndRefetchedAfter() throws Exception {
		Context app = ShuchengApplication.getInstance();
		File f = cacheFile("tuijian_0.json");
		Utils.saveToCacheFile(f, "{\"books\":[{\"id\":\"99\",\"name\":\"缓存里的书\"}]}", ApiClient.CHARSET_UTF8);
		List<Book> books = ApiClient.loadTuijianList(app, 0, HOUR);
		assertEquals(1, books.size());
		assertEquals("缓存里的书", books.get(0).mName);

		// Backdating the file by two hours puts it past the one-hour ttl, so this load goes to the
		// site: the cached single book is replaced by the site's 20-book page, and the file is
		// rewritten with it.
		f.setLastModified(System.currentTimeMillis() - 2 * HOUR);
		books = ApiClient.loadTuijianList(app, 0, HOUR);
		assertEquals(20, books.size());
		assertEquals("山河长灯", books.get(0).mName);
		assertTrue(Utils.readFromCacheFile(f, ApiClient.CHARSET_UTF8).contains("山河长灯"));
	}

	@Test
	public void fileThatFailsToParseIsDeletedAndTheNextCallFetchesAgain() throws Exception {
		final Context app = ShuchengApplication.getInstance();
		File list = cacheFile("tuijian_0.json");
		File catalog = cacheFile("1/catalog.json");
		Utils.saveToCacheFile(list, "not json", ApiClient.CHARSET_UTF8);
		Utils.saveToCacheFile(catalog, "{\"chapters\":[{\"id\":\"1\"}]}", ApiClient.CHARSET_UTF8);
		// A cache file that fails to parse makes the loader throw and also removes the file, so
		// the later calls fetch fresh data from the site and succeed.
		fails(() -> ApiClient.loadTuijianList(app, 0, HOUR));
		fails(() -> ApiClient.loadBookCatalogs(app, "1", HOUR));
		assertFalse(list.exists());
		assertFalse(catalog.exists());
		assertEquals(20, ApiClient.loadTuijianList(app, 0, HOUR).size());
		assertEquals(4, ApiClient.loadBookCatalogs(app, "1", HOUR).size());
	}

	@Test
	public void noAnswerThrowsAndLeavesAnExpiredFileInPlace() throws Exception {
		final Context app = ShuchengApplication.getInstance();
		File fenlei = cacheFile("fenlei.json");
		Utils.saveToCacheFile(fenlei, "{\"fenlei\":[{\"id\":1,\"name\":\"旧分类\"}]}", ApiClient.CHARSET_UTF8);
		fenlei.setLastModified(System.currentTimeMillis() - 2 * HOUR);
		// With the site stopped every fetch fails; the finally block restarts it on the same port,
		// so later tests still have a server even if an assertion here throws.
		site.stop();
		try {
			fails(() -> ApiClient.loadFenleiList(app, HOUR));
			fails(() -> ApiClient.loadAuthorBooks(app, "南窗", HOUR));
			fails(() -> ApiClient.loadHotTagList(app, HOUR));
		} finally {
			site = SiteServer.start(SITE_PORT);
		}
		// The expired file survives the failed fetches unchanged; once the site is back, the same
		// call replaces it with the site's five categories.
		assertTrue(Utils.readFromCacheFile(fenlei, ApiClient.CHARSET_UTF8).contains("旧分类"));
		assertEquals(5, ApiClient.loadFenleiList(app, HOUR).size());
	}

	@Test
	public void bookCommentsComeFromTheSite() throws Exception {
		Context app = ShuchengApplication.getInstance();
		List<Comment> comments = ApiClient.loadBookCommentList(app, "1", HOUR);
		assertEquals(3, comments.size());
		assertEquals("书虫小李", comments.get(0).mUserName);
		assertEquals("2014-06-18 22:01", comments.get(0).mDate);
		assertTrue(comments.get(0).mContent.startsWith("老周这个人物"));
		assertTrue(cacheFile("comments_1.json").exists());
		// Book "5" has no comments on the site, and the loader then returns null rather than an
		// empty list.
		assertNull(ApiClient.loadBookCommentList(app, "5", HOUR));
	}

	@Test
	public void parserGivesNullForMissingDataAndThrowsOnBadData() throws Exception {
		// List and detail parsers return null for a missing key or an empty array, while the text
		// parsers return "" instead.
		assertNull(JSONParseUtil.parseBookList("{}"));
		assertNull(JSONParseUtil.parseBookList("{\"books\":[]}"));
		assertNull(JSONParseUtil.parseBookDetail("{}"));
		assertNull(JSONParseUtil.parseFenleiList("{}"));
		assertNull(JSONParseUtil.parseCatalogList("{\"chapters\":[]}"));
		assertNull(JSONParseUtil.parseCommentList("{}"));
		assertNull(JSONParseUtil.parseHotTags("{\"tags\":[]}"));
		assertEquals("", JSONParseUtil.parseJianjie("{}"));
		assertEquals("", JSONParseUtil.parseChapterUrl("{}"));
		// book fields are optional, the category is always there
		Book book = JSONParseUtil.parseBookList("{\"books\":[{\"id\":\"1\"}]}").get(0);
		assertEquals("", book.mName);
		assertEquals(0, book.mFenlei.mId);
		assertEquals("", JSONParseUtil.parseCatalogList("{\"chapters\":[{\"id\":\"1\",\"chapter_title\":\"t\"}]}").get(0).mWebUrl);

		// A non-object array element, or an item missing a required key (a category's name, a
		// chapter's id), throws ShuchengException instead of yielding a partial result.
		fails(() -> JSONParseUtil.parseBookList("not json"));
		fails(() -> JSONParseUtil.parseBookList("{\"books\":[1]}"));
		fails(() -> JSONParseUtil.parseFenleiList("{\"fenlei\":[{\"id\":1}]}"));
		fails(() -> JSONParseUtil.parseCatalogList("{\"chapters\":[{\"chapter_title\":\"t\"}]}"));
	}
}
