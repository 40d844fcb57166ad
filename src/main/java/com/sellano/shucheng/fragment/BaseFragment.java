/*
 * Base for list screens: builds the view, hands the adapter to the list, registers this fragment
 * as load-more listener and retry callback, then calls init. init makes each row open
 * BookDetailActivity with that row's Book and starts the subclass's loadData. Subclasses supply
 * getAdapter and the load methods, and call onLoadMoreComplete from their worker threads.
 */
package com.sellano.shucheng.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.costum.android.widget.LoadMoreListView;
import com.sellano.shucheng.BookDetailActivity;
import com.sellano.shucheng.R;
import com.sellano.shucheng.adapter.ShuchengBooksAdapter;
import com.sellano.shucheng.model.Book;
import com.sellano.shucheng.ui.LoadingView;

public abstract class BaseFragment extends ExFragment implements
		LoadMoreListView.OnLoadMoreListener {

	public static final String TAG = "BaseFragment";

	LoadMoreListView mLoadMoreListView;
	View mContentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = super.onCreateView(inflater, container,
				savedInstanceState);
		// ExFragment may supply a view; only when it returns null is fragment_list inflated, and
		// either layout must contain main_list and loading_view.
		if (mContentView == null) {
			mContentView = inflater.inflate(R.layout.fragment_list, container,
					false);
		}

		mLoadMoreListView = (LoadMoreListView) mContentView
				.findViewById(R.id.main_list);
		mLoadingView = (LoadingView) mContentView
				.findViewById(R.id.loading_view);

        // A ShuchengBooksAdapter is given a reference to the list before the list is given the
        // adapter.
        if(getAdapter() instanceof ShuchengBooksAdapter) {
            ((ShuchengBooksAdapter) getAdapter()).setListView(mLoadMoreListView);
        }
		mLoadMoreListView.setAdapter(getAdapter());
		mLoadMoreListView.setOnLoadMoreListener(this);
		
        mLoadingView.setRetryLoadCallback(this);

		init();
		return mContentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getAdapter() instanceof ShuchengBooksAdapter) {
			((ShuchengBooksAdapter) getAdapter()).onDestory(getActivity());
		}
	}

	void init() {
		mLoadMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(getActivity(), BookDetailActivity.class);
				// The cast expects every adapter item to be a Book; the clicked position goes to
				// getItem unchanged.
				i.putExtra("book", (Book) getAdapter().getItem(position));
				getActivity().startActivity(i);
			}
		});

		loadData();
	}

	void onLoadMoreComplete() {
		// Skipped when mActivity is null, since the list may only be touched on the UI thread and
		// there is no activity to post to.
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mLoadMoreListView.onLoadMoreComplete();
				}
			});
		}
	}

	public abstract BaseAdapter getAdapter();

}
