/*
 * Loads the popular-books list from ApiClient page by page on new threads, passing CACHE_TTL with
 * each request. init clears the adapter and resets mCurPage, loadData fetches page 0 and replaces
 * the rows, and onLoadMore fetches page mCurPage and appends. mCurPage counts the pages that
 * returned rows, so after init and a non-empty first page it is 1 and the next request asks for
 * page 1.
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

public class RemenFragment extends BaseFragment {
	public static final String TAG = "RemenFragment";
	
	/**
	 * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
	 */
	public static final long CACHE_TTL = 60 * 60 * 1000;
	
	ShuchengBooksAdapter mBooksAdapter;

	int mCurPage = 0;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBooksAdapter = new ShuchengBooksAdapter(getActivity(), ShuchengBooksAdapter.AdapterType.REMEN);
        mBooksAdapter.showHotPic(false);
    }

	@Override
    public void onResume() {
        super.onResume();
        
        MobclickAgent.onPageStart("Remen");
    }
	
	@Override
	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPageEnd("Remen");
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
				    // onLoading and every later state callback here run on the worker thread.
				    onLoading();
					List<Book> books = ApiClient.loadRemenList(mActivity, 0, CACHE_TTL);
					mBooksAdapter.clear(mActivity);
					if(books != null && books.size() > 0) {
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
					List<Book> books = ApiClient.loadRemenList(mActivity, mCurPage, CACHE_TTL);
					if(books != null && books.size() > 0) {
						mBooksAdapter.add(mActivity, books);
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
