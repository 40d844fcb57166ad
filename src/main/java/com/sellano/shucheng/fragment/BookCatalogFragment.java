/*
 * Shows the chapter catalog of the Book passed in the arguments and opens ReadActivity at a tapped
 * chapter. loadData fetches on a new thread, then fills CatalogAdapter, marks the last-read
 * chapter and scrolls on the UI thread. reverse flips mIsAscending and the adapter order together,
 * and a fresh load reverses again when descending so both stay in step. The last-read index is
 * read from PreferenceUtil under a key built from the book id, on load and again on each resume.
 */
package com.sellano.shucheng.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.sellano.shucheng.R;
import com.sellano.shucheng.ReadActivity;
import com.sellano.shucheng.adapter.CatalogAdapter;
import com.sellano.shucheng.model.Book;
import com.sellano.shucheng.model.Catalog;
import com.sellano.shucheng.net.ApiClient;
import com.sellano.shucheng.ui.LoadingView;
import com.sellano.shucheng.utils.PreferenceUtil;

import java.util.List;

public class BookCatalogFragment extends ExFragment {

	// 1小时
	public static final long CACHE_TTL = 1 * 60 * 60 * 1000;

	CatalogAdapter mCatalogAdapter;
	Book mBook;
	View mContentView;

	ListView mCatalogListView;
	boolean mIsAscending = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBook = (Book) getArguments().getSerializable("book");
		mCatalogAdapter = new CatalogAdapter(getActivity(), this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = super.onCreateView(inflater, container,
				savedInstanceState);
		if (mContentView == null) {
			mContentView = inflater.inflate(R.layout.fragment_catalog,
					container, false);
		}

		mCatalogListView = (ListView) mContentView
				.findViewById(R.id.catalog_list);
		mLoadingView = (LoadingView) mContentView
				.findViewById(R.id.loading_view);
		mCatalogListView.setAdapter(mCatalogAdapter);
		mLoadingView.setRetryLoadCallback(this);
		init();
		return mContentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BookCatalog" + mBook.mId);
		// set position
		final int readingIndex = PreferenceUtil.getInstance().getIntPreference(
				String.format("KEY_LAST_READ_CHAPTER_%s",
						mBook.mId), -1);
		mCatalogAdapter.setReadingIndex(readingIndex);
		// -1 is the default when nothing is stored, so the list scrolls only for a real index.
		if (readingIndex >= 0) {
			mCatalogListView.setSelection(readingIndex);
		}
		mCatalogAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BookCatalog" + mBook.mId);
	}

	void init() {
		mCatalogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(getActivity(), ReadActivity.class);
				i.putExtra("book", mBook);
				// Positions count from the top of the displayed list, so descending ones are
				// mapped back: with 10 chapters, position 0 becomes chapter 9.
				i.putExtra(
						"chapter",
						!mIsAscending ? mCatalogAdapter.getCount() - position
								- 1 : position);
				startActivity(i);
				// Finishing the host activity keeps the catalog off the back stack behind the
				// reader.
				getActivity().finish();
			}
		});

		loadData();
	}

	public boolean isAscending() {
		return mIsAscending;
	}

	public void reverse() {
		mIsAscending = !mIsAscending;
		mCatalogAdapter.reverse();
		mCatalogListView.setSelection(0);
	}

	@Override
	public void loadData() {
		loadData(false);
	}

	public void loadData(final boolean reload) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					onLoading();
					// Cache lifetime is 0 on a forced reload, one hour when isLianzai() is true,
					// otherwise Integer.MAX_VALUE widened to long.
					final List<Catalog> catalogList = ApiClient
							.loadBookCatalogs(mActivity, mBook.mId,
									reload ? 0
											: mBook.isLianzai() ? CACHE_TTL
													: Integer.MAX_VALUE);
					mCatalogAdapter.clear(mActivity);
					if (catalogList != null && catalogList.size() > 0) {

						// With no activity, nothing is added and no success callback runs.
						if (mActivity != null) {
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mCatalogAdapter.add(mActivity, catalogList);
									final int readingIndex = PreferenceUtil
											.getInstance()
											.getIntPreference(
													String.format(
															"KEY_LAST_READ_CHAPTER_%s",
															mBook.mId), -1);
									mCatalogAdapter
											.setReadingIndex(readingIndex);
									if (mIsAscending) {
										mCatalogAdapter.notifyDataSetChanged();
										mCatalogListView
												.setSelection(readingIndex);
									} else {
										// Fresh rows arrive unreversed, so a descending view must
										// reverse them again before scrolling to the top.
										mCatalogAdapter.reverse();
										mCatalogListView.setSelection(0);
									}
									onLoadDataSuccess();
								}
							});
						}
					} else {
						onLoadDataEmpty();
					}
				} catch (Exception e) {
					onLoadDataFailed();
				}
			}
		}).start();
	}

}
