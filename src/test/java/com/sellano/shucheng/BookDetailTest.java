/*
 * Drives BookDetailActivity and AuthorBooksActivity in Robolectric with books loaded from the
 * local site through ApiClient. Each test builds an activity from the "book" and "reload" extras,
 * then uses waitUntil, because the 简介, the similar-books grid and the like count all arrive from
 * background loads. Navigation is checked by reading the next started intent from the activity's
 * shadow, along with its extras. The like toggle, the add-to-shelf buttons and the cover on a
 * recycled row are checked against view text, BookDao and drawable resource ids.
 */
package com.sellano.shucheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellano.shucheng.db.BookDao;
import com.sellano.shucheng.model.Book;
import com.sellano.shucheng.net.ApiClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Book detail and the author's books. */
public class BookDetailTest extends AppTestBase {

	/**
	 * setup() carries the activity through to a visible, laid-out state, so findViewById works as
	 * soon as this returns.
	 */
	static Activity detail(Book book, boolean reload) {
		Intent intent = new Intent(ShuchengApplication.getInstance(), BookDetailActivity.class);
		intent.putExtra("book", book);
		intent.putExtra("reload", reload);
		return Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Each call consumes one started intent, so the checks must follow the clicks in the same
	 * order.
	 */
	static Intent started(Activity a, Class<?> c) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void detailShowsTheBookAndOpensItsScreens() throws Exception {
		Book book = ApiClient.loadBookDetail(ShuchengApplication.getInstance(), "2", 0);
		final String jianjie = book.mJianjie;
		// The book is passed in without its 简介, so the text that later appears must come from the
		// activity's own load; the saved value is what it is compared with.
		book.mJianjie = null;
		final Activity a = detail(book, false);
		assertEquals("星海拾光", text(a, R.id.titleText));
		assertEquals("林晚舟", text(a, R.id.bookdetail_author));
		assertEquals("科幻灵异", text(a, R.id.bookdetail_fenlei));
		assertEquals(a.getString(R.string.state_lianzai), text(a, R.id.txt_state));
		// 简介 from the site; similar books: the other four of its category
		waitUntil(() -> jianjie.equals(text(a, R.id.txt_jianjie)));
		final GridView grid = (GridView) a.findViewById(R.id.bookdetail_grid_like);
		// The test waits on the adapter count and also on the laid-out children, because the click
		// below needs a real child view.
		waitUntil(() -> grid.getAdapter().getCount() == 4 && grid.getChildCount() == 4);

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Book similar = (Book) started(a, BookDetailActivity.class).getSerializableExtra("book");
		assertEquals(((Book) grid.getItemAtPosition(0)).mId, similar.mId);
		// This starts a separate activity for the similar book; the clicks that follow still go to
		// the first activity, which is why the expected id stays "2".
		detail(similar, false);
		a.findViewById(R.id.btn_catalog).performClick();
		assertEquals("2", ((Book) started(a, BookCatalogActivity.class).getSerializableExtra("book")).mId);
		a.findViewById(R.id.btn_author_books).performClick();
		assertEquals("林晚舟", started(a, AuthorBooksActivity.class).getStringExtra("author"));
		a.findViewById(R.id.bookdetail_add_comment).performClick();
		assertEquals("2", ((Book) started(a, CommentActivity.class).getSerializableExtra("book")).mId);

		a.findViewById(R.id.share_layout).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("星海拾光"));

		// like toggles the icon and the count
		final LinearLayout like = (LinearLayout) a.findViewById(R.id.like_layout);
		// The count starts at 0; each click flips it between 0 and 1 and swaps the icon between
		// the like and unlike drawables.
		waitUntil(() -> "0".equals(text(a, R.id.like_count)));
		like.performClick();
		waitUntil(() -> "1".equals(text(a, R.id.like_count)));
		assertEquals(R.drawable.umeng_socialize_action_like, shadowOf(((ImageView) like.getChildAt(0)).getDrawable()).getCreatedFromResId());
		like.performClick();
		waitUntil(() -> "0".equals(text(a, R.id.like_count)));
		assertEquals(R.drawable.umeng_socialize_action_unlike, shadowOf(((ImageView) like.getChildAt(0)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void recycledSimilarBookRowOnMobileDataWithCoversOffShowsNoOldCover() throws Exception {
		// Wi-Fi first, so the first row gets a real cover, which the next wait confirms by its id
		// differing from default_book.
		ReaderTest.network(ConnectivityManager.TYPE_WIFI);
		Activity a = detail(ApiClient.loadBookDetail(ShuchengApplication.getInstance(), "2", 0), false);
		final GridView grid = (GridView) a.findViewById(R.id.bookdetail_grid_like);
		waitUntil(() -> grid.getChildCount() == 4);
		final ImageView cover = (ImageView) grid.getChildAt(0).findViewById(R.id.img_bookcover);
		waitUntil(() -> shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.default_book);

		ReaderTest.network(ConnectivityManager.TYPE_MOBILE);
		// Passing the first row as convertView reuses it for position 1; on mobile data the image
		// must be reset to default_book instead of keeping the previous book's cover.
		grid.getAdapter().getView(1, grid.getChildAt(0), grid);
		assertEquals(R.drawable.default_book, shadowOf(cover.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void readButtonsAddTheBookThenOpenTheReader() throws Exception {
		ShuchengApplication app = ShuchengApplication.getInstance();
		final Activity a = detail(ApiClient.loadBookDetail(app, "5", 0), false);
		Button read = (Button) a.findViewById(R.id.btn_read);
		// The button text settles only after the shelf lookup finishes; book "5" is not on the
		// shelf yet, so it reads add_to_bookself.
		waitUntil(() -> a.getString(R.string.add_to_bookself).equals(text(a, R.id.btn_read)));
		read.performClick();
		// The first click adds the book, shows the hint toast and relabels the button; only the
		// second click opens the reader.
		assertEquals(a.getString(R.string.add_to_bookself_hint), ShadowToast.getTextOfLatestToast());
		assertEquals(a.getString(R.string.open_for_read), read.getText().toString());
		assertTrue(BookDao.loadMyBookIds(app).contains("5"));
		read.performClick();
		assertEquals("5", ((Book) started(a, ReadActivity.class).getSerializableExtra("book")).mId);

		// a similar book's button: add, then open
		final GridView grid = (GridView) a.findViewById(R.id.bookdetail_grid_like);
		waitUntil(() -> grid.getChildCount() > 0);
		Book similar = (Book) grid.getItemAtPosition(0);
		Button op = (Button) grid.getChildAt(0).findViewById(R.id.btn_operation);
		assertEquals(a.getString(R.string.add_to_bookself), op.getText().toString());
		op.performClick();
		assertEquals(a.getString(R.string.open_for_read), op.getText().toString());
		assertTrue(BookDao.loadMyBookIds(app).contains(similar.mId));
		op.performClick();
		assertEquals(similar.mId, ((Book) started(a, ReadActivity.class).getSerializableExtra("book")).mId);

		// 添加并阅读 does both
		Activity b = detail(ApiClient.loadBookDetail(app, "6", 0), false);
		// A single click on this layout both stores book "6" in BookDao and starts ReadActivity.
		b.findViewById(R.id.layout_add_and_open_for_read).performClick();
		assertTrue(BookDao.loadMyBookIds(app).contains("6"));
		assertEquals("6", ((Book) started(b, ReadActivity.class).getSerializableExtra("book")).mId);
	}

	@Test
	public void reloadFetchesTheBookFromTheSiteAndFromTheCacheShowsJianjieAndSimilarBooks() throws Exception {
		Book book = new Book();
		book.mId = "7";
		book.mName = "剑冢夜雨";
		// Two rounds with a bare book that has only an id and a name: the first fills author,
		// category, 简介 and similar books from the site, the second from what that round cached.
		for (int i = 0; i < 2; i++) {
			final Activity a = detail(book, true);
			waitUntil(() -> "青石居士".equals(text(a, R.id.bookdetail_author)) && text(a, R.id.txt_jianjie).length() > 0
					&& ((GridView) a.findViewById(R.id.bookdetail_grid_like)).getChildCount() > 0);
			assertEquals("武侠仙侠", text(a, R.id.bookdetail_fenlei));
			// Runs main-looper work posted up to a second ahead, so the loading views have had
			// their chance to hide.
			BookshelfTest.idle();
			assertEquals(View.GONE, a.findViewById(R.id.jianjie_loading_view).findViewById(R.id.loading_layout).getVisibility());
			assertEquals(View.GONE, a.findViewById(R.id.like_loading_view).findViewById(R.id.loading_layout).getVisibility());
		}
	}

	@Test
	public void authorBooksComeFromTheSite() throws Exception {
		Intent intent = new Intent(ShuchengApplication.getInstance(), AuthorBooksActivity.class);
		intent.putExtra("author", "青石居士");
		Activity a = Robolectric.buildActivity(AuthorBooksActivity.class, intent).setup().get();
		assertEquals("青石居士", text(a, R.id.titleText));
		final ListView lv = (ListView) a.findViewById(R.id.main_list);
		// The adapter is null until the load finishes, so it is checked before the count.
		waitUntil(() -> lv.getAdapter() != null && lv.getCount() == 3);
		for (int i = 0; i < 3; i++) {
			assertEquals("青石居士", ((Book) lv.getItemAtPosition(i)).mAuthor);
		}
	}
}
