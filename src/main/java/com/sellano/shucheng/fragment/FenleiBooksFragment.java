/*
 * Lists the books of one Fenlei, passed in the arguments under "fenlei", in pages fetched through
 * ApiClient on worker threads. loadData fetches page 0 and replaces the adapter contents, while
 * onLoadMore appends the page numbered mCurPage and advances it on success. init resets both the
 * adapter and the page counter before delegating to BaseFragment.
 */
package com.sellano.shucheng.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.umeng.analytics.MobclickAgent;
import com.sellano.shucheng.adapter.ShuchengBooksAdapter;
import com.sellano.shucheng.exception.ShuchengException;
import com.sellano.shucheng.model.Book;
import com.sellano.shucheng.model.Fenlei;
import com.sellano.shucheng.net.ApiClient;

import java.util.List;

public class FenleiBooksFragment extends BaseFragment {

	/**
	 * 30 * 60 * 1000 = 1,800,000 ms, passed to ApiClient with every page request.
	 */
	public static final long CACHE_TTL = 30 * 60 * 1000;// 30 min

	ShuchengBooksAdapter mBooksAdapter;
	Fenlei mFenlei;
	/**
	 * Next page for onLoadMore: after init it is 0, a successful loadData makes it 1, and each
	 * non-empty load-more page moves it on by one.
	 */
	int mCurPage = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFenlei = (Fenlei) getArguments().getSerializable("fenlei");
		mBooksAdapter = new ShuchengBooksAdapter(getActivity(),
				ShuchengBooksAdapter.AdapterType.FENLEI);
		mBooksAdapter.showHotPic(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FenleiBooks" + mFenlei.mId);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FenleiBooks" + mFenlei.mId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	void init() {
		mBooksAdapter.clear(getActivity());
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
					List<Book> books = ApiClient.loadFenleiBookList(
							getActivity(), mFenlei.mId, 0, CACHE_TTL);
					// Cleared only after the fetch returns, so an exception leaves the old books
					// in place, while an empty result leaves the list empty.
					mBooksAdapter.clear(getActivity());
					if (books != null && books.size() > 0) {
						mBooksAdapter.add(getActivity(), books);
						onLoadDataSuccess();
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
					List<Book> books = ApiClient.loadFenleiBookList(
							getActivity(), mFenlei.mId, mCurPage, CACHE_TTL);
					if (books != null && books.size() > 0) {
						mBooksAdapter.add(getActivity(), books);
						mCurPage++;
					}
				} catch (ShuchengException e) {
				} finally {
					// Runs on success, on an empty page and on an exception alike, since failures
					// here are caught without being reported.
					onLoadMoreComplete();
				}
			}
		}).start();
	}
}
