package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import com.sellano.shucheng.R;

/**
 * A SwipeMenuListView that asks its OnLoadMoreListener for more rows when a scroll reaches the last
 * row; the load_more_footer shows until onLoadMoreComplete().
 */
public class LoadMoreListView extends SwipeMenuListView implements AbsListView.OnScrollListener {
	OnLoadMoreListener mOnLoadMoreListener;
	View mFooterView;
	boolean mIsLoading;
	int mScrollState = SCROLL_STATE_IDLE;

	public LoadMoreListView(Context context) {
		this(context, null);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFooterView = LayoutInflater.from(context).inflate(R.layout.load_more_footer, this, false);
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// only a scroll (touch or fling) that shows the last row asks for more, not a layout pass
		if (mOnLoadMoreListener != null && !mIsLoading && mScrollState != SCROLL_STATE_IDLE
				&& visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			mIsLoading = true;
			addFooterView(mFooterView);
			mOnLoadMoreListener.onLoadMore();
		}
	}

	public void onLoadMoreComplete() {
		mIsLoading = false;
		removeFooterView(mFooterView);
	}

	public static interface OnLoadMoreListener {
		void onLoadMore();
	}
}
