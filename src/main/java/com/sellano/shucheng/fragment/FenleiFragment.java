/*
 * Shows the list of Fenlei items in a grid and opens FenleiBooksActivity for the tapped one.
 * onCreateView wires the grid and loading view and calls loadData, which fetches the list through
 * ApiClient on a worker thread and fills the adapter. The class declares its own mActivity and
 * mLoadingView, which hide the fields of ExFragment, so it overrides the loading-state helpers and
 * onAttach/onDetach to work on its own copies.
 */
package com.sellano.shucheng.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.umeng.analytics.MobclickAgent;
import com.sellano.shucheng.FenleiBooksActivity;
import com.sellano.shucheng.R;
import com.sellano.shucheng.adapter.FenleiAdapter;
import com.sellano.shucheng.exception.ShuchengException;
import com.sellano.shucheng.model.Fenlei;
import com.sellano.shucheng.net.ApiClient;
import com.sellano.shucheng.ui.LoadingView;

import java.util.HashMap;
import java.util.List;

public class FenleiFragment extends ExFragment {

	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, passed to ApiClient.loadFenleiList with each request.
	 */
	public static final long CACHE_TTL = 24 * 60 * 60 * 1000;// 24 小时

	public static final String TAG = "FenleiFragment";

	FenleiAdapter mAdapter = null;
	/**
	 * Hides ExFragment's mActivity; this class's onAttach and onDetach set and clear it and also
	 * call through, so both copies track attachment.
	 */
	Activity mActivity;
	GridView mGridFeileiView;
	LoadingView mLoadingView;
	View mContentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new FenleiAdapter(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Fenlei");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Fenlei");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = super.onCreateView(inflater, container,
				savedInstanceState);
		if (mContentView == null) {
			mContentView = inflater.inflate(R.layout.fragment_fenlei,
					container, false);
		}
		
		mGridFeileiView = (GridView) mContentView
				.findViewById(R.id.grid_fenlei);
		mGridFeileiView.setAdapter(mAdapter);
		mGridFeileiView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Fenlei fenlei = (Fenlei) mAdapter.getItem(position);
				// A null item is ignored: no activity is started and no event is logged.
				if (fenlei != null) {
					Intent intent = new Intent(getActivity(),
							FenleiBooksActivity.class);
					// Passed under "fenlei", the same key FenleiBooksFragment reads its Fenlei
					// from.
					intent.putExtra("fenlei", fenlei);
					startActivity(intent);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("name", fenlei.mName);
					MobclickAgent.onEvent(getActivity(), "fenlei", map);
				}
			}
		});
		mLoadingView = (LoadingView) mContentView
				.findViewById(R.id.loading_view);
		mLoadingView.setRetryLoadCallback(this);
		loadData();
		return mContentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void loadData() {
		// Runs on the calling thread before the worker starts; from onCreateView that is the main
		// thread, where runOnUiThread applies the update at once.
		onLoading();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<Fenlei> data = ApiClient.loadFenleiList(
							getActivity(), CACHE_TTL);
					// Cleared only once the fetch returns, so a ShuchengException keeps the
					// previous items on screen.
					mAdapter.clear(mActivity);
					if (data != null && data.size() > 0) {
						mAdapter.add(mActivity, data);
						onLoadDataSuccess();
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
	public void onLoading() {
		if (null != mActivity) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mLoadingView.onLoading();
				}
			});
		}
	}

	@Override
	public void onLoadDataSuccess() {
		if (null != mActivity) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mLoadingView.onSuccess();
				}
			});
		}
	}

	@Override
	public void onLoadDataEmpty() {
		if (null != mActivity) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Same resources as the ExFragment default, applied to this class's own
					// mLoadingView.
					mLoadingView.onEmpty(R.string.network_nodata,
							R.string.click_retry);
				}
			});
		}
	}

	@Override
	public void onLoadDataFailed() {
		if (null != mActivity) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mLoadingView.onError(R.string.network_error);
				}
			});
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mActivity = null;
	}
}
