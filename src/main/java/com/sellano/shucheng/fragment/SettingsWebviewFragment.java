/*
 * Shows the page named by the "url" argument in a WebView with a LoadingView over it. loadHelp
 * clears mLoadError and starts the load. onReceivedError sets the flag when the main url fails,
 * and onPageFinished for that url reads it to report success or error to the LoadingView. A retry
 * from the LoadingView runs loadHelp again.
 */
package com.sellano.shucheng.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sellano.shucheng.R;
import com.sellano.shucheng.ui.LoadingView;

public class SettingsWebviewFragment extends Fragment implements LoadingView.RetryLoadCallback {

	WebView mWebView;
	String mWebUrl;
	LoadingView mLoadingView;
	boolean mLoadError = false;

	ViewGroup mContentView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments holding a "url" string must be set before the fragment is created.
		mWebUrl = this.getArguments().getString("url");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = (ViewGroup) super.onCreateView(inflater, container,
				savedInstanceState);
		if (mContentView == null) {
			mContentView = (ViewGroup) inflater.inflate(R.layout.fragment_help,
					container, false);
			mWebView = (WebView) mContentView.findViewById(R.id.webview);
			mLoadingView = (LoadingView) mContentView
					.findViewById(R.id.loading_view);
			mLoadingView.setRetryLoadCallback(this);
		}
		// Each onCreateView starts a fresh load.
		loadHelp();
		return mContentView;
	}

	private void loadHelp() {
		mLoadError = false;
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(mWebUrl);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The finished url is compared case-insensitively with the requested url, so pages
				// reached by following links do not change the LoadingView's result state.
				if (mWebUrl.equalsIgnoreCase(url)) {
					if (!mLoadError) {
						mLoadingView.onSuccess();
					} else {
						mLoadingView.onError(R.string.network_error);
					}
				}
			}

			@Override
			public void onPageStarted(WebView view,
					String url, Bitmap favicon) {
				// Shows the loading state at every page start, including followed links.
				mLoadingView.onLoading();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				// Links open in this WebView instead of being handed off; returning true marks the
				// url as handled here.
				mWebView.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
				if (mWebUrl.equalsIgnoreCase(failingUrl)) {
					mLoadError = true;
				}
			}
		});
	}

	@Override
	public void onRetryLoad() {
		loadHelp();
	}

}
