// Stand-in for AdsMogo's banner AdsMogoLayout: plain, no ad is ever had; once on screen it reports onFailedReceiveAd().
package com.adsmogo.adview;

import android.app.Activity;
import android.widget.FrameLayout;

import com.adsmogo.controller.listener.AdsMogoListener;

public class AdsMogoLayout extends FrameLayout {
	private AdsMogoListener mListener;

	public AdsMogoLayout(Activity activity, String appKey, int adType, boolean expressMode) {
		super(activity);
	}

	public void setAdsMogoListener(AdsMogoListener listener) {
		mListener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null)
					mListener.onFailedReceiveAd();
			}
		});
	}
}
