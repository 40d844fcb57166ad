/*
 * Callback reporting page count and position, chapter changes and text color.
 */
package com.sellano.shucheng.listener;

public interface OnPageChangedListener {
	public void onNewPage(int totalPageCount, int currentPage);
	public void onNewChapter(int chapterIndex);
	public void onTextColor(int color);
}
