/*
 * Callback for moving back or forward by one page or one chapter.
 */
package com.sellano.shucheng.listener;

public interface OnGotoPageListener {
	public void onGotoPrevPage();
	public void onGotoNextPage();
	public void onGotoPrevChapter();
	public void onGotoNextChapter();
}
