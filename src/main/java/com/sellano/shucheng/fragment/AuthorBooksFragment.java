/*
 * Lists one author's books, with the name taken from the fragment arguments, in the list screen
 * built by BaseFragment. Both loads fetch on a new thread through ApiClient.loadAuthorBooks with a
 * four-hour cache lifetime. loadData replaces the adapter contents and reports success, empty or
 * failure through inherited callbacks, while onLoadMore appends whatever comes back.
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
import com.sellano.shucheng.net.ApiClient;

import java.util.List;

public class AuthorBooksFragment extends BaseFragment {

	// 4小时
	public static final long CACHE_TTL = 4 * 60 * 60 * 1000;

	String mAuthor;
	ShuchengBooksAdapter mBooksAdapter;
	int mCurPage = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAuthor = getArguments().getString("author");
		mBooksAdapter = new ShuchengBooksAdapter(getActivity(),
				ShuchengBooksAdapter.AdapterType.AUTHOR);
		mBooksAdapter.showHotPic(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AuthorBooks");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AuthorBooks");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	void init() {
		// Clearing and resetting the page before super.init matters because that call starts
		// loadData.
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
					List<Book> bookList = ApiClient.loadAuthorBooks(mActivity,
							mAuthor, CACHE_TTL);
					// Cleared even when the result is empty, so an empty response leaves a blank
					// list rather than earlier rows.
					mBooksAdapter.clear(mActivity);
					if (bookList != null && bookList.size() > 0) {
						mBooksAdapter.add(mActivity, bookList);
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
					List<Book> bookList = ApiClient.loadAuthorBooks(mActivity,
							mAuthor, CACHE_TTL);
					if (bookList != null && bookList.size() > 0) {
						mBooksAdapter.add(mActivity, bookList);
						mCurPage++;
					}
				} catch (ShuchengException ex) {
					// ignore
				} finally {
					// Runs whether rows were added, nothing came back or the fetch threw, so the
					// list's load-more state is always ended.
					onLoadMoreComplete();
				}
			}
		}).start();
	}

}
