/*
 * Lists books from ApiClient.loadWanbenList in pages. init clears the adapter and sets mCurPage to
 * 0. loadData replaces the content with page 0 on a worker thread, and onLoadMore appends page
 * mCurPage.
 */
package com.sellano.shucheng.fragment;

import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.sellano.shucheng.adapter.ShuchengBooksAdapter;
import com.sellano.shucheng.exception.ShuchengException;
import com.sellano.shucheng.model.Book;
import com.sellano.shucheng.net.ApiClient;

import java.util.List;

public class WanbenFragment extends BaseFragment {
	
	ShuchengBooksAdapter mBooksAdapter;

	int mCurPage = 0;

	/**
	 * One hour: 3,600,000 ms passed to each list request.
	 */
	public static final long CACHE_TTL = 1 * 60 * 60 * 1000;
	public static final String TAG = "WanbenFragment";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBooksAdapter = new ShuchengBooksAdapter(getActivity(),
				ShuchengBooksAdapter.AdapterType.WANBEN);
		mBooksAdapter.showHotPic(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Wanben");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Wanben");
	}
	
	@Override
	void init() {
		mBooksAdapter.clear(mActivity);
		mCurPage = 0;
		super.init();
	}

	@Override
	public ShuchengBooksAdapter getAdapter() {
		return mBooksAdapter;
	}

	@Override
	public void loadData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					onLoading();
					List<Book> wanbenList = ApiClient.loadWanbenList(
							mActivity, 0, CACHE_TTL);
					// The adapter is cleared only after the request returns, so a failure keeps
					// the old rows, while an empty result clears them and reports empty.
					mBooksAdapter.clear(mActivity);
					if (wanbenList != null && wanbenList.size() > 0) {
						mBooksAdapter.add(mActivity, wanbenList);
						onLoadDataSuccess();
						mCurPage++;
					} else {
						onLoadDataEmpty();
					}
				} catch (ShuchengException e) {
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
					List<Book> wanbenList = ApiClient.loadWanbenList(
							mActivity, mCurPage, CACHE_TTL);
					if (wanbenList != null && wanbenList.size() > 0) {
						mBooksAdapter.add(mActivity, wanbenList);
						// mCurPage advances only after a non-empty page; for example, once pages 0
						// and 1 have loaded, mCurPage is 2.
						mCurPage++;
					}
				} catch (ShuchengException e) {
				} finally {
					// Runs for success, an empty page and a ShuchengException alike.
					onLoadMoreComplete();
				}
			}
		}).start();
	}

}
