package com.sellano.shucheng.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sellano.shucheng.MainActivity;
import com.sellano.shucheng.R;
import com.sellano.shucheng.ShuchengApplication;
import com.sellano.shucheng.db.BookDao;
import com.sellano.shucheng.model.Book;
import com.sellano.shucheng.utils.Utils;

import org.json.JSONObject;

/**
 * 推送消息：extra "message_string" 为 {"id":"书的ID","last_chapter":"新章节名"}。
 * 书架上的书更新最新章节；主界面在前台时让它重新加载书架，否则发出更新通知。
 */
public class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			JSONObject json = new JSONObject(intent.getStringExtra("message_string"));
			String id = json.getString("id");
			String lastChapter = json.getString("last_chapter");
			Book book = BookDao.loadMyBookById(context, id);
			if (book == null)
				return;
			BookDao.updateBookNewChapter(context, id, lastChapter);

			Intent main = new Intent(context, MainActivity.class);
			if (MainActivity.mIsInFront) {
				main.setAction("com.sellano.shucheng.ACTION_BOOK_UPDATED");
				main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(main);
			} else {
				main.setAction("com.sellano.shucheng.ACTION_BOOK_UPDATED_NOTIFICATION");
				Notification notification = new Notification.Builder(context)
						.setSmallIcon(ShuchengApplication.getInstance().getNotificationIcon())
						.setContentTitle(context.getString(R.string.app_name))
						.setContentText(String.format("《%s》更新了：%s", book.mName, lastChapter))
						.setContentIntent(PendingIntent.getActivity(context, 0, main, PendingIntent.FLAG_UPDATE_CURRENT))
						.setAutoCancel(true)
						.build();
				((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
						.notify(Utils.UPDATE_NOTIFICATION_ID, notification);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
