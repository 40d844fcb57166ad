/*
 * Downloads a book's chapters one after another on the IntentService worker thread and reports
 * progress through notifications. onHandleIntent reads the book and chapter ids from the intent,
 * fetching the whole catalog when no ids are given, then loads each chapter and counts successes
 * and failures. Progress travels through sendNotice to a main-thread Handler, which builds one
 * notification per notice under the book's id, so a book's start, progress and end notices replace
 * each other. Intents are handled one at a time, and the per-intent fields are reset at the start
 * of each.
 */
package com.sellano.shucheng.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.sellano.shucheng.MainActivity;
import com.sellano.shucheng.R;
import com.sellano.shucheng.ReadActivity;
import com.sellano.shucheng.ShuchengApplication;
import com.sellano.shucheng.model.Book;
import com.sellano.shucheng.model.Catalog;
import com.sellano.shucheng.net.ApiClient;
import com.sellano.shucheng.utils.PreferenceUtil;

import java.util.List;

public class BatchDownloadChapterService extends IntentService {

	/**
	 * Intents with any other action, or a null intent, are ignored.
	 */
	public static final String ACTION_BATCH_DOWNLOAD_CHAPTERS = "com.sellano.shucheng.ACTION_BATCH_DOWNLOAD_CHAPTERS";

	/**
	 * Set in onCreate and used by every handler case to post notices.
	 */
	private NotificationManager manager;
	/**
	 * State of the intent being handled, written only on the worker thread; the handler sees it
	 * only through the snapshots sendNotice packs.
	 */
	Book mBook;

	String[] mChapterIds;

	/**
	 * Reset to 0 for each intent; their sum is the number of chapters tried so far.
	 */
	int mSuccessCount = 0;
	int mFailureCount = 0;

	/**
	 * Built with the service, so it runs on the main thread. Each message carries the book, chapters
	 * and counts as they were when it was sent, since the worker may have moved on to the next intent.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// obj is the two-element array from sendNotice, index 0 the Book and index 1 the
			// chapter ids; arg1 and arg2 carry the success and failure counts.
			Book mBook = (Book) ((Object[]) msg.obj)[0];
			String[] mChapterIds = (String[]) ((Object[]) msg.obj)[1];
			int mSuccessCount = msg.arg1;
			int mFailureCount = msg.arg2;
			switch (msg.what) {
			case 0: // BatchDownloadStarted
				// notify
				Intent i = new Intent(getApplicationContext(),
						ReadActivity.class);
				i.putExtra("book", mBook);
				// The request code and notification id are both the book id parsed as an int, so
				// mId must be numeric or parseInt throws NumberFormatException on the main thread.
				PendingIntent intent = PendingIntent.getActivity(
						getApplicationContext(), Integer.parseInt(mBook.mId), i, 0);
				Notification notification = new Notification();
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.icon = ShuchengApplication.getInstance()
						.getNotificationIcon();
				notification.tickerText = "下载";
				notification.contentView = new RemoteViews(
						getApplicationContext().getPackageName(),
						R.layout.download_notification);
				notification.contentIntent = intent;

				// The start notice shows 0 successes against the chapter total.
				notification.contentView.setTextViewText(R.id.content_title,
						String.format("《%s》已成功下载%d/%d章", mBook.mName, 0,
								mChapterIds.length));

				manager.notify(Integer.parseInt(mBook.mId), notification);
				break;
			case 1: // BatchDownloadProgress
				// notify
				Intent ii = new Intent(getApplicationContext(),
						ReadActivity.class);
				ii.putExtra("book", mBook);
				PendingIntent pi = PendingIntent.getActivity(
						getApplicationContext(), Integer.parseInt(mBook.mId), ii, 0);
				Notification notifi = new Notification();
				notifi.flags |= Notification.FLAG_AUTO_CANCEL;
				notifi.icon = ShuchengApplication.getInstance()
						.getNotificationIcon();
				notifi.tickerText = "下载";
				notifi.contentView = new RemoteViews(getApplicationContext()
						.getPackageName(), R.layout.download_notification);
				notifi.contentIntent = pi;

				notifi.contentView.setTextViewText(R.id.content_title, String
						.format("《%s》已成功下载%d/%d章", mBook.mName, mSuccessCount,
								mChapterIds.length));
				notifi.contentView.setTextViewText(R.id.content_fail_count,
						String.valueOf(mFailureCount));
				// Percent of chapters tried: 35 successes and 5 failures out of 120 ids give (35 +
				// 5) * 100 / 120 = 33 by integer division. The length is never 0 here, as the
				// worker sends this case only after checking the ids are non-empty.
				notifi.contentView.setProgressBar(R.id.content_progress, 100,
						(mSuccessCount + mFailureCount) * 100
								/ mChapterIds.length, false);
				// The failure row is made visible only once at least one chapter failed; otherwise
				// the layout's own setting stands.
				if (mFailureCount > 0) {
					notifi.contentView.setViewVisibility(
							R.id.content_fail_layout, View.VISIBLE);
				}
				manager.notify(Integer.parseInt(mBook.mId), notifi);
				break;
			case 2: // BatchDownloadFinished
				// notify
				Intent iii = new Intent(getApplicationContext(),
						ReadActivity.class);
				iii.putExtra("book", mBook);
				PendingIntent intentt = PendingIntent.getActivity(
						getApplicationContext(), Integer.parseInt(mBook.mId), iii, 0);
				Notification notification2 = new Notification();
				notification2.flags |= Notification.FLAG_AUTO_CANCEL;
				notification2.icon = ShuchengApplication.getInstance()
						.getNotificationIcon();
				notification2.tickerText = "下载";
				notification2.contentView = new RemoteViews(
						getApplicationContext().getPackageName(),
						R.layout.download_notification);
				notification2.contentIntent = intentt;

				notification2.contentView.setTextViewText(R.id.content_title,
						String.format("《%s》下载结束：成功下载%d/%d章", mBook.mName,
								mSuccessCount, mChapterIds.length));
				notification2.contentView.setTextViewText(
						R.id.content_fail_count, String.valueOf(mFailureCount));
				notification2.contentView.setProgressBar(R.id.content_progress,
						100, (mSuccessCount + mFailureCount) * 100
								/ mChapterIds.length, false);
				if (mFailureCount > 0) {
					notification2.contentView.setViewVisibility(
							R.id.content_fail_layout, View.VISIBLE);
				}
				// Only the finished and failed notices set the default sound.
				notification2.defaults = Notification.DEFAULT_SOUND;

				manager.notify(Integer.parseInt(mBook.mId), notification2);
				break;
			// No case 3 is sent; the failure notice opens MainActivity with request code 0 instead
			// of the reader, yet posts under the book's id, so it replaces any earlier notice for
			// that book.
			case 4: // BatchDownloadFailed
				// notify
				Intent app = new Intent(getApplicationContext(),
						MainActivity.class);
				PendingIntent appIntent = PendingIntent.getActivity(
						getApplicationContext(), 0, app, 0);
				Notification notifyBook = new Notification();
				notifyBook.flags |= Notification.FLAG_AUTO_CANCEL;
				notifyBook.icon = ShuchengApplication.getInstance()
						.getNotificationIcon();
				notifyBook.tickerText = "下载";
				notifyBook.contentView = new RemoteViews(
						getApplicationContext().getPackageName(),
						R.layout.download_notification);
				notifyBook.contentIntent = appIntent;

				notifyBook.contentView.setTextViewText(R.id.content_title,
						String.format("《%s》下载失败", mBook.mName));
				notifyBook.defaults = Notification.DEFAULT_SOUND;

				manager.notify(Integer.parseInt(mBook.mId), notifyBook);
				break;
			default:
				break;
			}
		}
	};

	public BatchDownloadChapterService() {
		super("BatchDownloadChapterService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		manager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return super.onBind(intent);
	}

	/** Sends the notice with this intent's book, chapters and counts as they are now. */
	private void sendNotice(int what) {
		// what selects the handler case (0 started, 1 progress, 2 finished, 4 failed); the counts
		// are copied into arg1 and arg2 and a fresh array is built each call, so reassigning the
		// fields for the next intent does not alter queued messages.
		handler.obtainMessage(what, mSuccessCount, mFailureCount,
				new Object[] { mBook, mChapterIds }).sendToTarget();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null
				&& ACTION_BATCH_DOWNLOAD_CHAPTERS.equals(intent.getAction())) {
			// The same service instance handles queued intents in turn, so every field is
			// overwritten or reset here.
			mBook = (Book) intent.getSerializableExtra("book");
			mChapterIds = intent.getStringArrayExtra("chapters");
			mSuccessCount = 0;
			mFailureCount = 0;
			if (mBook != null && !TextUtils.isEmpty(mBook.mId)) {
				// no chapters given: download the whole catalog
				if (mChapterIds == null || mChapterIds.length == 0) {
					try {
						List<Catalog> ctlgs = ApiClient.loadBookCatalogs(this,
								mBook.mId, Integer.MAX_VALUE);
						// An empty or null catalog leaves mChapterIds empty or null, and the check
						// below then ends the intent without any notice.
						if (ctlgs != null && ctlgs.size() > 0) {
							mChapterIds = new String[ctlgs.size()];
							for (int i = 0; i < ctlgs.size(); i++) {
								mChapterIds[i] = ctlgs.get(i).mId;
							}
						}
					} catch (Exception e) {
						// A catalog failure ends the intent with only the failure notice; no start
						// or finish notice follows.
						e.printStackTrace();
						sendNotice(4); // BatchDownloadFailed
						return;
					}
				}
				// Checked again because the catalog branch may have left no ids.
				if (mBook != null && !TextUtils.isEmpty(mBook.mId)
						&& mChapterIds != null && mChapterIds.length > 0) {
					// The BatchDownloadProgress preference, default true, gates only the start and
					// progress notices.
					if (PreferenceUtil.getInstance().getBooleanPreference(
							"BatchDownloadProgress", true)) {
						sendNotice(0); // BatchDownloadStarted
					}
					for (String chapterId : mChapterIds) {
						// Each chapter is tried once; a null result or any Throwable counts as one
						// failure and the loop moves on.
						try {
							if (ApiClient.loadChapterContent(
									getApplicationContext(), mBook.mId,
									chapterId, Integer.MAX_VALUE) != null) {
								mSuccessCount++;
							} else {
								mFailureCount++;
							}
						} catch (Throwable t) {
							t.printStackTrace();
							mFailureCount++;
						} finally {
							// Runs after every chapter, so a progress notice goes out each time
							// the tried count reaches a multiple of 10; with 25 chapters that is
							// at 10 and 20, and the finished notice covers all 25.
							if (PreferenceUtil.getInstance()
									.getBooleanPreference(
											"BatchDownloadProgress",
											true)
									&& (mSuccessCount + mFailureCount) % 10 == 0) {
								sendNotice(1); // BatchDownloadProgress
							}
						}
					}
					// Sent whether or not progress notices are enabled, carrying the final counts.
					sendNotice(2);// BatchDownloadFinished
				}
			}
		}
	}
}
