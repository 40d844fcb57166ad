// Stand-in for AdsMogo's AdsMogoInterstitialListener: the interstitial's callbacks.
package com.adsmogo.interstitial;

import android.view.View;

import com.adsmogo.adapters.AdsMogoCustomEventPlatformEnum;
import com.adsmogo.adapters.AdsMogoInterstitialCustomEventPlatformAdapter;

public interface AdsMogoInterstitialListener {
	void onInterstitialRealClickAd(String adName);

	View onInterstitialGetView();

	boolean onInterstitialClickCloseButton();

	Class<? extends AdsMogoInterstitialCustomEventPlatformAdapter> getCustomEvemtPlatformAdapterClass(
			AdsMogoCustomEventPlatformEnum enumIndex);

	void onShowInterstitialScreen(String adName);

	void onInterstitialClickAd(String adName);

	void onInterstitialCloseAd(boolean finished);

	boolean onInterstitialStaleDated(String adName);

	void onInitFinish();
}
