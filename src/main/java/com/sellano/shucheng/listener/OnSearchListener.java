/*
 * Callback that receives the keyword of a requested search.
 */
package com.sellano.shucheng.listener;

public interface OnSearchListener {
	public void onSearch(String keyword);
}
