/*
 * Declares one callback, create, which receives a SwipeMenu and returns nothing.
 */
package com.costum.android.widget;

public interface SwipeMenuCreator {

	public void create(SwipeMenu menu);
}
