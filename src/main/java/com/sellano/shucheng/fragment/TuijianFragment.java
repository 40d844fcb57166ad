/*
 * Shows recommended books page by page through the BaseFragment hooks it overrides. mCurPage
 * counts pages loaded: init resets it to 0, loadData fetches page 0 and replaces the adapter's
 * content, and onLoadMore fetches page mCurPage and appends it. Both fetches run on new threads
 * and report through BaseFragment's callbacks.
 */
package com.sellano.shucheng.fragment;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.umeng.analytics.MobclickAgent;
import com.sellano.shucheng.adapter.ShuchengBooksAdapter;
import com.sellano.shucheng.exception.ShuchengException;
import com.sellano.shucheng.model.Book;
import com.sellano.shucheng.net.ApiClient;

import java.util.List;

public class TuijianFragment extends BaseFragment {

	ShuchengBooksAdapter mBooksAdapter;

	int mCurPage = 0;

	/**
	 * 1 × 60 × 60 × 1000 = 3,600,000 ms, one hour of cache lifetime for the list requests.
	 */
	public static final long CACHE_TTL = 1 * 60 * 60 * 1000;
	public static final String TAG = "RecommendFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBooksAdapter = new ShuchengBooksAdapter(getActivity(),
				ShuchengBooksAdapter.AdapterType.TUIJIAN);
		mBooksAdapter.showHotPic(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Tuijian");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Tuijian");
	}

	@Override
	void init() {
		mBooksAdapter.clear(mActivity);
		mCurPage = 0;
		super.init();
	}

	@Override
	public BaseAdapter getAdapter() {
		return mBooksAdapter;
	}

	@Override
	public void loadData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					onLoading();
					List<Book> tuijianList = ApiClient.loadTuijianList(
							mActivity, 0, CACHE_TTL);
					mBooksAdapter.clear(mActivity);
					if (tuijianList != null && tuijianList.size() > 0) {
						mBooksAdapter.add(mActivity, tuijianList);
						onLoadDataSuccess();
						// After a first page loads, mCurPage is 1, so the next load-more asks for
						// page 1.
						mCurPage++;
					} else {
						onLoadDataEmpty();
					}
				} catch (ShuchengException e) {
					e.printStackTrace();
					onLoadDataFailed();
				}
			}
		}).start();
	}

	@Override
	public void onLoadMore() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<Book> tuijianList = ApiClient.loadTuijianList(
							mActivity, mCurPage, CACHE_TTL);
					// An empty or failed page leaves mCurPage unchanged, so the next call asks for
					// the same page. onLoadMoreComplete runs in every case.
					if (tuijianList != null && tuijianList.size() > 0) {
						mBooksAdapter.add(mActivity, tuijianList);
						mCurPage++;
					}
				} catch (ShuchengException e) {
				} finally {
					onLoadMoreComplete();
				}
			}
		}).start();
	}
}
