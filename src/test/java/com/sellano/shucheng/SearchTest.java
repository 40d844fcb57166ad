/*
 * Drives the search screen under Robolectric against the site. Each test builds a search activity,
 * optionally with a "keyword" extra, and then checks two things: which fragment fills
 * R.id.main_content, and which keyword that fragment's arguments carry. Tapping a hot tag starts a
 * search. The result list pages through LoadMoreListView's scroll callbacks and opens book
 * details. The tests also cover recreation, the hint fallback, the clear key and the empty-input
 * toast. The helpers idle the main looper before looking, because fragment transactions committed
 * by a tap only run once the looper drains.
 */
package com.sellano.shucheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.ns.developer.tagview.widget.TagCloudLinkView;
import com.sellano.shucheng.fragment.SearchResultFragment;
import com.sellano.shucheng.fragment.SearchTagsFragment;
import com.sellano.shucheng.model.Book;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTestBase {

	/**
	 * A null keyword leaves the extra out entirely, so the activity sees no keyword at all rather
	 * than a null string; setup() takes the activity through create, start and resume before get()
	 * returns it.
	 */
	static SearchActivity start(String keyword) {
		Intent i = new Intent(ShuchengApplication.getInstance(), SearchActivity.class);
		if (keyword != null) {
			i.putExtra("keyword", keyword);
		}
		return Robolectric.buildActivity(SearchActivity.class, i).setup().get();
	}

	static Fragment shown(SearchActivity a) {
		// Draining the main looper first lets pending fragment transactions commit; without it the
		// fragment found could still be the one shown before the last tap.
		shadowOf(Looper.getMainLooper()).idle();
		return a.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	static String searched(SearchActivity a) {
		// Reads the keyword from the shown fragment's arguments, so it only works once a fragment
		// that was given arguments is shown, such as the result page after a search; otherwise
		// getArguments() gives null and this throws.
		return shown(a).getArguments().getString("keyword");
	}

	@Test
	public void hotTagSearchesTheSiteAndARowOpensTheDetail() throws Exception {
		SearchActivity a = start(null);
		// The cloud is the first child of the tags fragment's root view and only fills after the
		// hot tags load, hence the wait on its child count.
		final TagCloudLinkView cloud = (TagCloudLinkView) ((ViewGroup) shown(a).getView()).getChildAt(0);
		waitUntil(() -> cloud.getChildCount() > 0);
		// 站点的热门标签：最热六本书的书名，再加它们的作者
		assertEquals(11, cloud.getChildCount());
		assertEquals("山河长灯", ((TextView) cloud.getChildAt(0)).getText().toString());
		assertEquals("青石居士", ((TextView) cloud.getChildAt(6)).getText().toString());

		// One tap both starts the search and copies the tag into the input box, as the next two
		// asserts check.
		cloud.getChildAt(6).performClick();
		assertEquals("青石居士", searched(a));
		assertEquals("青石居士", ((EditText) a.findViewById(R.id.edt_appsearch_keyword)).getText().toString());
		final LoadMoreListView list = (LoadMoreListView) shown(a).getView().findViewById(R.id.main_list);
		// The results load after the tap, so the test waits until all three books by this author
		// are in the adapter.
		waitUntil(() -> list.getAdapter().getCount() == 3);
		for (int i = 0; i < 3; i++) {
			assertEquals("青石居士", ((Book) list.getAdapter().getItem(i)).mAuthor);
		}

		// 滑到底：向站点要下一页（这里没有了），行数不变，页脚收起
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		// onScroll(list, 0, 3, 3) reports first visible 0 plus 3 visible reaching the total of 3,
		// which the list treats as its end once scrolling goes idle.
		list.onScroll(list, 0, 3, 3);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The footer appears at once while the next page is requested and is removed only after
		// the empty reply comes back, so the row count stays 3.
		assertEquals(1, list.getFooterViewsCount());
		waitUntil(() -> list.getFooterViewsCount() == 0);
		assertEquals(3, list.getAdapter().getCount());

		list.performItemClick(null, 1, 1);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("剑冢夜雨", ((Book) detail.getSerializableExtra("book")).mName);
	}

	@Test
	public void recreatedScreenKeepsItsResultsAndItsTagsStillSearch() throws Exception {
		// A controller is kept instead of using start(), because recreate() needs it; after each
		// recreate c.get() returns the new activity instance, rebuilt from saved state.
		ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class,
				new Intent(ShuchengApplication.getInstance(), SearchActivity.class)).setup();
		// Showing once before the first recreate makes sure the tags fragment's transaction has
		// committed, so it is part of the saved state.
		shown(c.get());
		c.recreate();
		final TagCloudLinkView cloud = (TagCloudLinkView) ((ViewGroup) shown(c.get()).getView()).getChildAt(0);
		waitUntil(() -> cloud.getChildCount() > 0);
		// A tag tapped after recreation must still search, which needs the restored tags fragment
		// to have its listener wired again.
		cloud.getChildAt(6).performClick();
		assertEquals("青石居士", searched(c.get()));

		// The second recreate must bring back the result fragment with its keyword argument
		// instead of falling back to the tags fragment.
		c.recreate();
		assertTrue(shown(c.get()) instanceof SearchResultFragment);
		assertEquals("青石居士", searched(c.get()));
	}

	@Test
	public void keywordFallsBackToTheHintAndClearDropsIt() throws Exception {
		// A keyword extra becomes the input box's hint, not its text.
		SearchActivity a = start("灵契录");
		EditText box = (EditText) a.findViewById(R.id.edt_appsearch_keyword);
		View go = a.findViewById(R.id.btn_appsearch);
		View clear = a.findViewById(R.id.btn_appsearch_clear);
		assertEquals("灵契录", box.getHint().toString());

		// With the box empty, the search button searches the hint.
		go.performClick();
		assertEquals("灵契录", searched(a));

		box.setText("墨九");
		// onEditorAction with IME_ACTION_SEARCH follows the keyboard's search key, which must
		// search the typed text just as the button does.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("墨九", searched(a));

		// 清除键只在输入框有焦点且有字时显示；清除后空框不再搜提示词
		assertTrue(box.requestFocus());
		// requestFocus must succeed first, because the clear key needs both focus and text to
		// show.
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performClick();
		assertEquals("", box.getText().toString());
		// INVISIBLE keeps the key's space in the layout, unlike GONE.
		assertEquals(View.INVISIBLE, clear.getVisibility());
		// Kept so assertSame can prove that the tap on an empty box leaves the result fragment in
		// place rather than starting a new search.
		Fragment before = shown(a);
		go.performClick();
		assertEquals(a.getString(R.string.input_keyword), ShadowToast.getTextOfLatestToast());
		assertSame(before, shown(a));
	}

	@Test
	public void emptyBoxWithoutHintToastsAndNoMatchShowsEmptyView() throws Exception {
		// No keyword extra, so there is no hint to fall back on when the box is empty.
		SearchActivity a = start(null);
		EditText box = (EditText) a.findViewById(R.id.edt_appsearch_keyword);
		a.findViewById(R.id.btn_appsearch).performClick();
		assertEquals(a.getString(R.string.input_keyword), ShadowToast.getTextOfLatestToast());
		// An empty search only toasts, and the tags fragment stays shown.
		assertTrue(shown(a) instanceof SearchTagsFragment);

		box.setText("没有这本书");
		a.findViewById(R.id.btn_appsearch).performClick();
		assertTrue(shown(a) instanceof SearchResultFragment);
		final View root = shown(a).getView();
		// The empty view shows only after the reply arrives, hence the wait; its text must be the
		// no-data string, which tells a search with no matches apart from a network failure.
		waitUntil(() -> root.findViewById(R.id.no_content).getVisibility() == View.VISIBLE);
		assertEquals(a.getString(R.string.network_nodata),
				((TextView) root.findViewById(R.id.txt_no_content)).getText().toString());
	}
}
