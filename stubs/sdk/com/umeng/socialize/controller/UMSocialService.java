// Stand-in for Umeng social's UMSocialService: like, comments and share of one descriptor, kept in memory;
// listeners are answered on the main looper, onStart then onComplete.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMComment;
import com.umeng.socialize.controller.listener.SocializeListeners.FetchCommetsListener;
import com.umeng.socialize.controller.listener.SocializeListeners.MulStatusListener;
import com.umeng.socialize.controller.listener.SocializeListeners.SocializeClientListener;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {
	private final SocializeEntity mEntity = new SocializeEntity();
	/** Newest first. */
	private final List<UMComment> mComments = new ArrayList<UMComment>();
	private String mShareContent;

	UMSocialService() {
	}

	public SocializeEntity getEntity() {
		return mEntity;
	}

	public void initEntity(Context context, final SocializeClientListener listener) {
		mEntity.mInitialized = true;
		answer(listener);
	}

	public void likeChange(Context context, final SocializeClientListener listener) {
		synchronized (mEntity) {
			mEntity.toggleLike();
		}
		answer(listener);
	}

	public void getComments(Context context, final FetchCommetsListener listener, long sinceTime) {
		final List<UMComment> comments;
		synchronized (mComments) {
			comments = new ArrayList<UMComment>(mComments);
		}
		post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				listener.onComplete(200, comments, mEntity);
			}
		});
	}

	public void postComment(Context context, UMComment comment, final MulStatusListener listener, SHARE_MEDIA media) {
		comment.mUname = "游客";
		comment.mDt = System.currentTimeMillis();
		synchronized (mComments) {
			mComments.add(0, comment);
		}
		post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				listener.onComplete(new MultiStatus(), 200, mEntity);
			}
		});
	}

	public void setShareContent(String content) {
		mShareContent = content;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, mShareContent);
		activity.startActivity(Intent.createChooser(send, null));
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private void answer(final SocializeClientListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				listener.onComplete(200, mEntity);
			}
		});
	}
}
