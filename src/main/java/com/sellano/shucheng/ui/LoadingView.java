package com.sellano.shucheng.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellano.shucheng.R;

/**
 * Overlay with a loading state and a no-content state that has a hint and a retry button. Hiding
 * both reveals the content beneath.
 */
public class LoadingView extends LinearLayout {
	LinearLayout mLoadingLayout;
	LinearLayout mNoContentLayout;
	ImageView	 mImgNoContent;
	TextView	 mTxtNoContentHint;
	Button		 mBtnRetry;
	RetryLoadCallback mRetryLoadCallback;
	Handler mHandler = new Handler(Looper.getMainLooper());
	
	public LoadingView(Context context) {
		this(context, null);
	}
	
	public LoadingView(Context context, AttributeSet attr) {
		super(context, attr);
		init();
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.loading_view, this);
		mLoadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		mNoContentLayout = (LinearLayout) findViewById(R.id.no_content);
		mTxtNoContentHint = (TextView) findViewById(R.id.txt_no_content);
		mBtnRetry = (Button) findViewById(R.id.btn_no_content);
		mImgNoContent = (ImageView) findViewById(R.id.img_no_content);
		
		mBtnRetry.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Retry clicks are ignored until a callback is set.
				if (mRetryLoadCallback != null) {
					mRetryLoadCallback.onRetryLoad();
				}
			}
		});
	}
	
	/**
	 * May be called from any thread; the change runs on the UI thread.
	 */
	public void showOrHideNoDataImg(final boolean shown) {
		Runnable runnable =  new Runnable() {
			public void run() {
				if (shown) {
					mImgNoContent.setVisibility(View.VISIBLE);
				} else {
					mImgNoContent.setVisibility(View.GONE);
				}
			}
		};
		// Off the main thread the change is posted to the main looper and runs later, in the order
		// the states were asked for. On the main thread it runs at once, before this method returns.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mHandler.post(runnable);
		} else {
			runnable.run();
		}
	}
	
	/**
	 * May be called from any thread; the change runs on the UI thread.
	 */
	public void onLoading() {
		Runnable runnable = new Runnable() {
			public void run() {
				mNoContentLayout.setVisibility(View.GONE);
				mLoadingLayout.setVisibility(View.VISIBLE);
			}
		};
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mHandler.post(runnable);
		} else {
			runnable.run();
		}
	}
	
	/**
	 * May be called from any thread; the change runs on the UI thread.
	 */
	public void onSuccess() {
		Runnable runnable = new Runnable() {
			public void run() {
				// Both layouts are hidden, so whatever sits under this view shows through.
				mNoContentLayout.setVisibility(View.GONE);
				mLoadingLayout.setVisibility(View.GONE);
			}
		};
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mHandler.post(runnable);
		} else {
			runnable.run();
		}
	}
	
	/**
	 * May be called from any thread; the change runs on the UI thread.
	 */
	public void onError(final int errorInfoRes) {
		Runnable runnable = new Runnable() {
			public void run() {
				// The retry button is always shown here with fixed text. Only the hint comes from
				// the given resource.
				mLoadingLayout.setVisibility(View.GONE);
				mNoContentLayout.setVisibility(View.VISIBLE);
				mTxtNoContentHint.setText(errorInfoRes);
				mBtnRetry.setText(R.string.click_retry);
				mBtnRetry.setVisibility(View.VISIBLE);
			}
		};
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mHandler.post(runnable);
		} else {
			runnable.run();
		}
	}
	
	/**
	 * May be called from any thread; the change runs on the UI thread.
	 */
	public void onEmpty(final int emptyHintRes, final int retryButtonHintRes) {
		Runnable runnable = new Runnable() {
			public void run() {
				mLoadingLayout.setVisibility(View.GONE);
				mNoContentLayout.setVisibility(View.VISIBLE);
				mTxtNoContentHint.setText(emptyHintRes);
				// Zero means no retry button. Any other value is the button's string resource.
				if (retryButtonHintRes != 0) {
					mBtnRetry.setVisibility(View.VISIBLE);
					mBtnRetry.setText(retryButtonHintRes);
				} else {
					mBtnRetry.setVisibility(View.GONE);
				}
			}
		};
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mHandler.post(runnable);
		} else {
			runnable.run();
		}
	}
	
	/**
	 * May be called from any thread; the change runs on the UI thread.
	 * @param resid: the drawable id
	 */
	public void setReadBackground(final int resid) {
		Runnable runnable = new Runnable() {
			public void run() {
				// Both states get the same background, so switching between them keeps the look.
				mLoadingLayout.setBackgroundResource(resid);
				mNoContentLayout.setBackgroundResource(resid);
			}
		};
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mHandler.post(runnable);
		} else {
			runnable.run();
		}
	}

	public void setRetryLoadCallback(RetryLoadCallback retryLoadCallback) {
		this.mRetryLoadCallback = retryLoadCallback;
	}

	public static interface RetryLoadCallback {
		public void onRetryLoad();
	}
}
