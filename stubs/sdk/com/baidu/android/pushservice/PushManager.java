// Stand-in for Baidu push's PushManager: keeps whether push works and the tag set; deliver() plays the
// push server, handing a message for a tag to the app as the push service's MESSAGE broadcast.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PushManager {
	private static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	private static final String EXTRA_MESSAGE = "message_string";

	private static boolean sStarted;
	private static final Set<String> sTags = new HashSet<String>();

	/**
	 * In this stub it only sets a flag, while Baidu's startWork binds the app to its push service.
	 */
	public static synchronized void startWork(Context context, int loginType, String apiKey) {
		sStarted = true;
	}

	public static synchronized void stopWork(Context context) {
		sStarted = false;
	}

	public static synchronized void setTags(Context context, List<String> tags) {
		sTags.addAll(tags);
	}

	public static synchronized void delTags(Context context, List<String> tags) {
		sTags.removeAll(tags);
	}

	/**
	 * The push server's delivery: when push works and tag is set, message reaches the app's receiver
	 * as Intent("com.baidu.android.pushservice.action.MESSAGE") with the String extra "message_string", sent to this package only.
	 */
	public static void deliver(Context context, String tag, String message) {
		synchronized (PushManager.class) {
			if (!sStarted || !sTags.contains(tag))
				return;
		}
		Intent intent = new Intent(ACTION_MESSAGE);
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
