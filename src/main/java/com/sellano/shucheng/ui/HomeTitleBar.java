/*
 * Shows a home search bar whose hint rotates through a list of popular titles every 5 seconds
 * while the bar is attached and visible. The list is fetched once on a background thread when the
 * bar is attached, and the Handler then cycles through it on the thread that created the view.
 * Tapping the bar opens SearchActivity with the currently shown title as the "keyword" extra.
 */
package com.sellano.shucheng.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sellano.shucheng.R;
import com.sellano.shucheng.SearchActivity;
import com.sellano.shucheng.net.ApiClient;

import java.util.List;

public class HomeTitleBar extends LinearLayout {
	
	public static final long CACHE_TTL = 4 * 3600 * 1000; // 4 hours
	
	View mSearchLayout;
	EditText mSearchText;
	List<String> mTags = null;
	int mIndex = 0;
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mTags != null && mTags.size() > 0) {
				mSearchText.setHint(String.format("大家都在看《%s》", mTags.get(mIndex)));
				mSearchText.setTag(mTags.get(mIndex));
				// With three tags the index goes 0, 1, 2, 0; removing pending messages first keeps
				// a single 5000 ms tick queued.
				mIndex = (mIndex + 1) % mTags.size();
				removeMessages(0);
				sendEmptyMessageDelayed(0, 5000);
			}
		};
	};
	
	public HomeTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public HomeTitleBar(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.home_title, this);
		mSearchLayout = findViewById(R.id.searchButtonLayout);
		mSearchText = (EditText) findViewById(R.id.searchText);
		
		mSearchLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), SearchActivity.class);
				// The tag is null until the first tag has been shown.
				intent.putExtra("keyword", (String)mSearchText.getTag());
				getContext().startActivity(intent);
			}
		});
	}
	
	private void loadTags() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// Skips the fetch once a list is held; any exception leaves the hint as it
					// was.
					if (mTags == null) {
						mTags = ApiClient.loadHotTagList(getContext(), CACHE_TTL);
					}
					if (mTags != null && mTags.size() > 0) {
						mHandler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}

	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		loadTags();
	}

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mHandler.removeMessages(0);
	}

	/**
	 * Becoming visible shows the next tag at once and restarts the cycle; any other visibility
	 * stops it.
	 */
	protected void onVisibilityChanged(View changedView, int visibility) {
		if (VISIBLE == visibility) {
			mHandler.sendEmptyMessage(0);
		} else {
			mHandler.removeMessages(0);
		}
	}
}
