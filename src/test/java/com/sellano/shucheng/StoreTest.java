/*
 * Exercises the store tab of the main activity against the site the test base runs. The tab's
 * pager holds four book lists and, at index 4, a category grid. Pages are found by the
 * "android:switcher:<pager id>:<position>" tag that FragmentPagerAdapter gives the fragments it
 * adds. The tests cover page-0 loads and load-more, opening details and adding to the shelf, and
 * the title bar's rotating hot tag. They also check error views and retry while the site is
 * stopped and restarted, and the category pages. Pages load asynchronously, so the asserts wait on
 * adapter and child counts.
 */
package com.sellano.shucheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.sellano.shucheng.db.BookDao;
import com.sellano.shucheng.fragment.BaseFragment;
import com.sellano.shucheng.model.Book;
import com.sellano.shucheng.model.Fenlei;
import com.sellano.shucheng.net.ApiClient;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import site.SiteServer;

/** Store lists and categories. */
public class StoreTest extends AppTestBase {

	static BaseFragment page(MainActivity main, int i) {
		// Gives null for a page the pager has not created yet.
		return (BaseFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpPager + ":" + i);
	}

	static LoadMoreListView list(MainActivity main, int i) {
		BaseFragment f = page(main, i);
		// Null while the page is missing or its view is not yet created, so waitUntil conditions
		// can poll it without throwing.
		return f == null || f.getView() == null ? null : (LoadMoreListView) f.getView().findViewById(R.id.main_list);
	}

	static MainActivity openStore() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.bottom_item_2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void listsShowPageZeroLoadMoreOpenDetailAndAddToShelf() throws Exception {
		final MainActivity main = openStore();
		final ViewPager pager = (ViewPager) main.findViewById(R.id.vpPager);
		// page 0 of 推荐 榜单 完本 最新 on the site: 22, 19, 7 and 25 books, 20 a page
		final int[] sizes = { 20, 19, 7, 20 };
		// Selecting each index from 3 down to 0 makes the pager create every list page, not only
		// those next to the current one; p is copied to a final local for the lambda.
		for (int i = 3; i >= 0; i--) {
			final int p = i;
			pager.setCurrentItem(p);
			waitUntil(() -> list(main, p) != null && page(main, p).getAdapter().getCount() == sizes[p]);
		}
		assertEquals("山河长灯", ((Book) page(main, 0).getAdapter().getItem(0)).mName);

		// the list's end reached: the next page is added
		LoadMoreListView lv = list(main, 0);
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		// onScroll(lv, 10, 10, 20): first visible 10 plus 10 visible reaches all 20 loaded items,
		// so page 1 is fetched and adds the last 2 books of 22.
		lv.onScroll(lv, 10, 10, 20);
		waitUntil(() -> page(main, 0).getAdapter().getCount() == 22);

		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("星海拾光", ((Book) detail.getSerializableExtra("book")).mName);

		// book 2 is not on the shelf: its button adds it, then opens the reader
		final Button button = (Button) lv.getChildAt(1).findViewById(R.id.btn_operation);
		assertEquals(main.getString(R.string.add_to_bookself), button.getText().toString());
		button.performClick();
		assertEquals(main.getString(R.string.add_to_bookself_hint), ShadowToast.getTextOfLatestToast());
		// The book is stored at once, so loadMyBookIds already lists "2" without waiting.
		assertTrue(BookDao.loadMyBookIds(main).contains("2"));
		// The label changes only after the list refreshes, and the row view may be replaced, so
		// the list and the button are looked up afresh on every poll.
		waitUntil(() -> main.getString(R.string.open_for_read).equals(((Button) list(main, 0).getChildAt(1).findViewById(R.id.btn_operation)).getText().toString()));
		list(main, 0).getChildAt(1).findViewById(R.id.btn_operation).performClick();
		Intent read = shadowOf(main).getNextStartedActivity();
		assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("2", ((Book) read.getSerializableExtra("book")).mId);

		// the shelf lists it; back on the store tab its lists show again
		main.findViewById(R.id.bottom_item_1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ListView shelf = (ListView) main.findViewById(R.id.main_list);
		// The shelf must now list 4 books, the one just added among them.
		waitUntil(() -> shelf.getAdapter() != null && shelf.getAdapter().getCount() == 4);
		main.findViewById(R.id.bottom_item_2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ViewPager again = (ViewPager) main.findViewById(R.id.vpPager);
		// Returning to the store must attach page 0's view to the pager again, not merely keep the
		// fragment; indexOfChild checks that it is there.
		waitUntil(() -> again.findViewById(R.id.main_list) != null && list(main, 0).getChildCount() > 0
				&& again.indexOfChild(page(main, 0).getView()) >= 0);
	}

	@Test
	public void titleBarCyclesHotTagsAndSearchesTheShownOne() throws Exception {
		MainActivity main = openStore();
		final EditText search = (EditText) main.findViewById(R.id.searchText);
		// Returns the same hot tag list directly, so the expected rotation order can be computed
		// from it.
		List<String> tags = ApiClient.loadHotTagList(main, 0);
		// The tag currently shown is kept as the EditText's view tag, and the hint wraps it in a
		// sentence.
		waitUntil(() -> search.getTag() != null);
		String first = (String) search.getTag();
		assertEquals(String.format("大家都在看《%s》", first), search.getHint().toString());
		String next = first;
		// Each 5 seconds of looper time shows the next tag, wrapping around; with 4 tags and the
		// first at index 2, steps 1 to 4 give indices 3, 0, 1 and 2, ending on the first again.
		for (int i = 1; i <= tags.size(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			next = (String) search.getTag();
			assertEquals(tags.get((tags.indexOf(first) + i) % tags.size()), next);
		}

		// The search opened carries the tag shown last, not the first one.
		main.findViewById(R.id.searchButtonLayout).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(next, intent.getStringExtra("keyword"));
	}

	@Test
	public void siteDownShowsErrorAndRetryLoadsOnceItIsBack() throws Exception {
		// The site is stopped before the store opens so that the first load fails; the finally
		// block restarts it on the same port even if the wait fails.
		site.stop();
		final MainActivity main;
		try {
			main = openStore();
			waitUntil(() -> list(main, 0) != null
					&& main.getString(R.string.network_error).equals(((TextView) page(main, 0).getView().findViewById(R.id.txt_no_content)).getText().toString()));
		} finally {
			site = SiteServer.start(SITE_PORT);
		}
		// With the site back, retry must load the full first page of 20 rows.
		page(main, 0).getView().findViewById(R.id.btn_no_content).performClick();
		waitUntil(() -> page(main, 0).getAdapter().getCount() == 20);

		// 分类 too
		site.stop();
		final View fenlei;
		try {
			((ViewPager) main.findViewById(R.id.vpPager)).setCurrentItem(4);
			fenlei = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpPager + ":4").getView();
			waitUntil(() -> main.getString(R.string.network_error).equals(((TextView) fenlei.findViewById(R.id.txt_no_content)).getText().toString()));
		} finally {
			site = SiteServer.start(SITE_PORT);
		}
		fenlei.findViewById(R.id.btn_no_content).performClick();
		// After retry, the grid lays out all 5 categories.
		waitUntil(() -> ((GridView) fenlei.findViewById(R.id.grid_fenlei)).getChildCount() == 5);
	}

	@Test
	public void categoriesOpenTheirBooks() throws Exception {
		final MainActivity main = openStore();
		((ViewPager) main.findViewById(R.id.vpPager)).setCurrentItem(4);
		shadowOf(Looper.getMainLooper()).idle();
		final GridView grid = (GridView) main.findViewById(R.id.grid_fenlei);
		// Both the adapter count and the laid-out cells are awaited, since cell views are read
		// next.
		waitUntil(() -> grid.getAdapter().getCount() == 5 && grid.getChildCount() == 5);
		TextView name = (TextView) grid.getChildAt(1).findViewById(R.id.txt_name);
		assertEquals("武侠仙侠", name.getText().toString());
		assertEquals(main.getResources().getColor(R.color.light_theme_text), name.getCurrentTextColor());
		// Each category name is 48 dp high; at a density of 1.5, for example, Math.round gives 72
		// px.
		assertEquals(Math.round(48 * main.getResources().getDisplayMetrics().density), name.getHeight());
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(FenleiBooksActivity.class.getName(), intent.getComponent().getClassName());
		// The second cell, 武侠仙侠, carries category id 2.
		assertEquals(2, ((Fenlei) intent.getSerializableExtra("fenlei")).mId);

		FenleiBooksActivity books = Robolectric.buildActivity(FenleiBooksActivity.class, intent).setup().get();
		assertEquals("武侠仙侠", ((TextView) books.findViewById(R.id.titleText)).getText().toString());
		final ListView lv = (ListView) books.findViewById(R.id.main_list);
		// All 5 books listed must belong to that category.
		waitUntil(() -> lv.getAdapter() != null && lv.getCount() == 5);
		for (int i = 0; i < 5; i++) {
			assertEquals("武侠仙侠", ((Book) lv.getItemAtPosition(i)).mFenlei.mName);
		}
	}
}
