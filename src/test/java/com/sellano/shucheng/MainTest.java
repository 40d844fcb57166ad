/*
 * Checks the main screen and the import of initial books. The first test starts on the shelf tab
 * (MyBookFragment) with every stored book listed. It switches the bottom bar to BooksFragment and
 * then SettingsFragment, and it needs two back presses to finish, the first only toasting. The
 * second test shows initBooks does not re-add a deleted book while the stored initial-book JSON is
 * unchanged. It imports again once that preference differs.
 */
package com.sellano.shucheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import com.sellano.shucheng.db.BookDao;
import com.sellano.shucheng.fragment.BooksFragment;
import com.sellano.shucheng.fragment.MyBookFragment;
import com.sellano.shucheng.fragment.SettingsFragment;
import com.sellano.shucheng.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainTest extends AppTestBase {

	@Test
	public void startShowsShelfTabsAndLeavesOnSecondBack() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(0, main.mBottomBar.getSelected());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof MyBookFragment);
		final ListView shelf = (ListView) main.findViewById(R.id.main_list);
		// The expected row count comes from the database, so the wait matches whatever the import
		// stored.
		final int initialBooks = BookDao.loadMyBooks(main).size();
		assertTrue(initialBooks > 0);
		waitUntil(() -> shelf.getAdapter() != null && shelf.getAdapter().getCount() == initialBooks);

		// bottom_item_2 and bottom_item_3 are the second and third tabs; each fragment swap is
		// posted, hence the looper idle after each click.
		main.findViewById(R.id.bottom_item_2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, main.mBottomBar.getSelected());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof BooksFragment);
		main.findViewById(R.id.bottom_item_3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof SettingsFragment);

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// The first back press only warns; the activity must stay open.
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void initialBooksAreImportedOnceUntilTheListChanges() throws Exception {
		ShuchengApplication app = ShuchengApplication.getInstance();
		int count = BookDao.loadMyBooks(app).size();
		String removed = BookDao.loadMyBookIds(app).get(0);
		BookDao.deleteBook(app, removed);
		// The stored JSON still matches, so the import is skipped and the deleted book stays gone:
		// count - 1.
		app.initBooks();
		assertEquals(count - 1, BookDao.loadMyBooks(app).size());

		// Storing an empty book list makes the next initBooks see a changed list and import again,
		// restoring the original count.
		PreferenceUtil.getInstance().updatePreference(PreferenceUtil.KEY_INIT_BOOKS_JSON, "{\"books\":[]}");
		app.initBooks();
		assertEquals(count, BookDao.loadMyBooks(app).size());
	}
}
