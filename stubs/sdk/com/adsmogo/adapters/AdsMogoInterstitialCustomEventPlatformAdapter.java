// Stand-in for AdsMogo's AdsMogoInterstitialCustomEventPlatformAdapter: base of custom interstitial platforms; the app uses none.
package com.adsmogo.adapters;

public abstract class AdsMogoInterstitialCustomEventPlatformAdapter {
}
