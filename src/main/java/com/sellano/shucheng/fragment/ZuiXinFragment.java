/*
 * Shows a paged list of books from ApiClient.loadZuixinList, fetched on background threads.
 * loadData fetches page 0, replaces the adapter contents and reports loading, then success, empty
 * or failure to the base class. onLoadMore fetches the page held in mCurPage, appends it and then
 * ends the load-more state. mCurPage advances only when a page returns books, and init clears the
 * adapter and resets it to 0 before the base init runs.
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

public class ZuiXinFragment extends BaseFragment {

	public static final String TAG = "XinZengFragment";

	/**
	 * 30 × 60 × 1000 = 1,800,000 milliseconds, passed with every list request.
	 */
	public static final long CACHE_TTL = 30 * 60 * 1000;

	ShuchengBooksAdapter mBooksAdapter;
	/**
	 * Next page index to request; it becomes 1 after a first load that returned books.
	 */
	int mCurPage = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBooksAdapter = new ShuchengBooksAdapter(getActivity(),
				ShuchengBooksAdapter.AdapterType.XINZENG);
		mBooksAdapter.showHotPic(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ZuiXin"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ZuiXin");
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
		// loading
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					onLoading();
					List<Book> books = ApiClient.loadZuixinList(mActivity, 0,
							CACHE_TTL);
					// Clears before checking the result, so an empty reply leaves the list empty
					// when onLoadDataEmpty runs; a thrown ShuchengException skips the clear and
					// keeps the old rows.
					mBooksAdapter.clear(mActivity);
					if (books != null && books.size() > 0) {
						mBooksAdapter.add(mActivity, books);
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
					List<Book> books = ApiClient.loadZuixinList(mActivity,
							mCurPage, CACHE_TTL);
					// A null or empty page leaves mCurPage unchanged, so the next load-more asks
					// for the same page again.
					if (books != null && books.size() > 0) {
						mBooksAdapter.add(mActivity, books);
						mCurPage++;
					}
				} catch (ShuchengException e) {
					// failure only ends the load-more state
				} finally {
					onLoadMoreComplete();
				}
			}
		}).start();
	}
}
