/*
 * Base for fragments that show a LoadingView while data loads: subclasses implement loadData and
 * set mLoadingView, and the helpers switch that view between loading, success, empty and error
 * states. Each helper posts through mActivity to the UI thread, so it may be called from worker
 * threads.
 */
package com.sellano.shucheng.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.sellano.shucheng.R;
import com.sellano.shucheng.ui.LoadingView;

public abstract class ExFragment extends Fragment implements LoadingView.RetryLoadCallback {

	LoadingView mLoadingView;
	/**
	 * Set in onAttach and cleared in onDetach; every helper checks it for null and does nothing
	 * while detached.
	 */
	Activity mActivity;

	public abstract void loadData();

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

	public void onLoadDataEmpty() {
		// Default empty state: the no-data message with a retry label.
		onLoadDataEmpty(R.string.network_nodata, R.string.click_retry);
	}

	public void onLoadDataEmpty(final int msgRes, final int retryRes) {
		if (null != mActivity) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mLoadingView.onEmpty(msgRes, retryRes);
				}
			});
		}
	}

	public void onLoadDataFailed() {
		onLoadDataFailed(R.string.network_error);
	}

	public void onLoadDataFailed(final int errorRes) {
		if (null != mActivity) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mLoadingView.onError(errorRes);
				}
			});
		}
	}

	@Override
	public void onRetryLoad() {
		loadData();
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
