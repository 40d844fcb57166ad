/*
 * Drives the book catalog screen from start to finish. It seeds a cached one-chapter catalog and a
 * last-read chapter preference for book "1", then opens BookCatalogActivity. It checks that the
 * cached list shows first and that the refresh button (child 0 of the operation bar) replaces it
 * with four fetched chapters. The sort button (child 1) flips the order and its icon. Clicking a
 * row must start ReadActivity with that chapter's ascending index and finish the catalog.
 */
package com.sellano.shucheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sellano.shucheng.model.Book;
import com.sellano.shucheng.net.ApiClient;
import com.sellano.shucheng.utils.PreferenceUtil;
import com.sellano.shucheng.utils.Utils;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The catalog. */
public class CatalogTest extends AppTestBase {

	/**
	 * Builds a fresh row view from the adapter instead of reading laid-out children, so checks
	 * work before layout; the cast assumes each row is a plain TextView.
	 */
	static TextView row(ListView lv, int position) {
		return (TextView) lv.getAdapter().getView(position, null, lv);
	}

	@Test
	public void catalogMarksTheReadChapterRefreshesSortsAndOpensTheReader() throws Exception {
		ShuchengApplication app = ShuchengApplication.getInstance();
		// The detail supplies the Book extra the catalog needs; its id "1" also names the cache
		// subdirectory written below.
		Book book = ApiClient.loadBookDetail(app, "1", 0);
		// a cached one-chapter catalog, within its TTL: shown until refresh refetches
		File cached = new File(app.getDir(ApiClient.CACHE_DIR, Context.MODE_PRIVATE), "1/catalog.json");
		Utils.saveToCacheFile(cached, "{\"chapters\":[{\"id\":\"1\",\"chapter_title\":\"旧目录\"}]}", "utf-8");
		// Index 1 is the second chapter, so after refresh row 1 carries the mark, and after
		// reversing four rows it sits at position 2.
		PreferenceUtil.getInstance().updatePreference(String.format(PreferenceUtil.KEY_LAST_READ_CHAPTER, "1"), 1);

		Intent intent = new Intent(app, BookCatalogActivity.class);
		intent.putExtra("book", book);
		BookCatalogActivity a = Robolectric.buildActivity(BookCatalogActivity.class, intent).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.catalog_list);
		// Only the cached entry is visible before refresh, which shows the catalog reads its cache
		// first.
		waitUntil(() -> lv.getCount() == 1 && "旧目录".equals(row(lv, 0).getText().toString()));

		ViewGroup operations = (ViewGroup) a.findViewById(R.id.operation_layout);
		operations.getChildAt(0).performClick(); // refresh
		waitUntil(() -> lv.getCount() == 4);
		int marked = a.getResources().getColor(R.color.books_tab_bg);
		assertEquals("第一章 铁匠铺的灯", row(lv, 0).getText().toString());
		assertEquals(marked, row(lv, 1).getCurrentTextColor());
		// The inequality rules out every row being painted in the marked colour.
		assertTrue(marked != row(lv, 0).getCurrentTextColor());

		operations.getChildAt(1).performClick(); // sort
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.title_sort_descending_bg, shadowOf(operations.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals("第四章 云岭在何方", row(lv, 0).getText().toString());
		assertEquals(marked, row(lv, 2).getCurrentTextColor());

		// In descending order row 0 is the fourth chapter, so the extra is its ascending index: 4
		// - 1 - 0 = 3.
		lv.performItemClick(null, 0, 0);
		Intent read = shadowOf(a).getNextStartedActivity();
		assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(3, read.getIntExtra("chapter", -1));
		assertTrue(a.isFinishing());

		// A second click restores the ascending icon and order.
		operations.getChildAt(1).performClick();
		assertEquals(R.drawable.title_sort_ascending_bg, shadowOf(operations.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals("第一章 铁匠铺的灯", row(lv, 0).getText().toString());
	}
}
