// Stand-in for AdsMogo's AdsMogoInterstitialManager: plain, no interstitial ad is ever had.
package com.adsmogo.interstitial;

import android.app.Activity;

public class AdsMogoInterstitialManager {
	private static final AdsMogoInterstitialManager sInstance = new AdsMogoInterstitialManager();
	private Interstitial mDefault;

	public static void setDefaultInitAppKey(String appKey) {
	}

	public static void setInitActivity(Activity activity) {
	}

	public static AdsMogoInterstitialManager shareInstance() {
		return sInstance;
	}

	public void initDefaultInterstitial() {
		if (mDefault == null)
			mDefault = new Interstitial();
	}

	public Interstitial defaultInterstitial() {
		return mDefault;
	}

	/** No ad is ever loaded. */
	public boolean containDefaultInterstitia() {
		return false;
	}

	public static class Interstitial {
		/** No ad, so the listener is never called. */
		public void setAdsMogoInterstitialListener(AdsMogoInterstitialListener listener) {
		}

		/** Nothing to show. */
		public void interstitialShow(boolean isWait) {
		}

		public void closeAdsMogoInterstitial() {
		}
	}
}
