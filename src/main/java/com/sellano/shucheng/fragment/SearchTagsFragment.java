/*
 * Shows a cloud of hot search tags and passes a tapped tag's text to an OnSearchListener. Each
 * view creation calls loadTags. loadTags fetches the list on a background thread, but only while
 * mTags is still null, and then signals mHandler. The handler runs on the Looper of the thread
 * that built the fragment and fills the TagCloudLinkView from mTags. Because mTags keeps the
 * fetched list, a recreated view refills without a second fetch.
 */
package com.sellano.shucheng.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ns.developer.tagview.entity.Tag;
import com.ns.developer.tagview.widget.TagCloudLinkView;
import com.umeng.analytics.MobclickAgent;
import com.sellano.shucheng.R;
import com.sellano.shucheng.listener.OnSearchListener;
import com.sellano.shucheng.net.ApiClient;

import java.util.List;

public class SearchTagsFragment extends Fragment {

	/**
	 * Cache lifetime in milliseconds passed to ApiClient: 4 × 60 × 60 × 1000 = 14,400,000 ms,
	 * which is four hours.
	 */
	public static final long CACHE_TTL = 4 * 60 * 60 * 1000;

	TagCloudLinkView mContentView;

	List<String> mTags = null;

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mTags != null && mTags.size() > 0) {
				for (int i = 0; i < mTags.size(); i++) {
					// Each tag's id is its list index, so the first string becomes Tag(0, …).
					mContentView.add(new Tag(i, mTags.get(i)));
				}
				mContentView.drawTags();
			}
		};
	};

	OnSearchListener mOnSearchListener;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SearchTags");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchTags");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = (TagCloudLinkView) super.onCreateView(inflater,
				container, savedInstanceState);
		if (mContentView == null) {
			mContentView = (TagCloudLinkView) inflater.inflate(
					R.layout.tag_cloud, container, false);
		}
		// With no listener set, taps are ignored. The listener is read at tap time, so it can be
		// set after the view exists.
		mContentView
				.setOnTagSelectListener(new TagCloudLinkView.OnTagSelectListener() {
					@Override
					public void onTagSelected(Tag tag, int position) {
						if (mOnSearchListener != null) {
							mOnSearchListener.onSearch(tag.getText());
						}
					}
				});
		loadTags();
		return mContentView;
	}
	
	private void loadTags() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (mTags == null) {
						mTags = ApiClient.loadHotTagList(getActivity(), CACHE_TTL);
					}
					if (mTags != null && mTags.size() > 0) {
						// Message 0 is sent only for a non-empty list; a null, empty or failed
						// load leaves the cloud blank.
						mHandler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}

	public OnSearchListener getmOnSearchListener() {
		return mOnSearchListener;
	}

	public void setmOnSearchListener(OnSearchListener mOnSearchListener) {
		this.mOnSearchListener = mOnSearchListener;
	}

}
