/*
 * Covers the comment screen for book "4". The title bar shows the book name, and an empty list
 * shows the no-content panel with the empty message. Sending with an empty box only toasts a
 * warning, so that check must run before text is typed. Sending text toasts success and reloads
 * the list, so the new comment becomes its single row and the empty panel hides.
 */
package com.sellano.shucheng;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellano.shucheng.model.Book;
import com.sellano.shucheng.net.ApiClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Comments. */
public class CommentTest extends AppTestBase {

	@Test
	public void commentsShowEmptyMessageRejectEmptyTextAndListAPostedOne() throws Exception {
		Book book = ApiClient.loadBookDetail(ShuchengApplication.getInstance(), "4", 0);
		Intent intent = new Intent(ShuchengApplication.getInstance(), CommentActivity.class);
		intent.putExtra("book", book);
		final CommentActivity a = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		assertEquals("铁骑北望", ((TextView) a.findViewById(R.id.titleText)).getText().toString());
		final TextView hint = (TextView) a.findViewById(R.id.txt_no_content);
		// Comments load asynchronously, so the hint is polled until the empty-list message
		// appears.
		waitUntil(() -> a.getString(R.string.bookdetail_comment_empty).equals(hint.getText().toString()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_content).getVisibility());

		a.findViewById(R.id.comment_send).performClick();
		// Nothing has been typed yet, so send is refused with a toast and nothing is posted.
		assertEquals(a.getString(R.string.book_comment_empty), ShadowToast.getTextOfLatestToast());

		((EditText) a.findViewById(R.id.comment_content)).setText("守关十年，写得真好");
		a.findViewById(R.id.comment_send).performClick();
		// Idling runs the posting callback so its success toast is the latest one.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.book_add_comment_ok), ShadowToast.getTextOfLatestToast());
		// The comment list reuses the catalog_list id.
		final ListView lv = (ListView) a.findViewById(R.id.catalog_list);
		waitUntil(() -> lv.getCount() == 1 && a.findViewById(R.id.no_content).getVisibility() == View.GONE);
		// The row is built from the adapter and its txt_content child holds the comment text.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("守关十年，写得真好", ((TextView) row.findViewById(R.id.txt_content)).getText().toString());
	}
}
