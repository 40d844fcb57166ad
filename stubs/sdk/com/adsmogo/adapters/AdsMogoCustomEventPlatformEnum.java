// Stand-in for AdsMogo's AdsMogoCustomEventPlatformEnum: the custom ad platforms; the app uses none.
package com.adsmogo.adapters;

public enum AdsMogoCustomEventPlatformEnum {
}
