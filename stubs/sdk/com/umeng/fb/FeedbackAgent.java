// Stand-in for Umeng's FeedbackAgent: plain; feedback is written through a share chooser (ACTION_SEND).
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {
	private final Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	/** No feedback server here: nothing to fetch. */
	public void sync() {
	}

	public void startFeedbackActivity() {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, "意见反馈");
		Intent chooser = Intent.createChooser(send, "意见反馈");
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(chooser);
	}
}
