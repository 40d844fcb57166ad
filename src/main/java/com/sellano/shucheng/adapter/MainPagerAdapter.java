/*
 * Maps a tab position to a new fragment on each call: 0 my books, 1 books, 2 settings, any other
 * position null.
 */
package com.sellano.shucheng.adapter;

import android.support.v4.app.Fragment;

import com.sellano.shucheng.fragment.BooksFragment;
import com.sellano.shucheng.fragment.MyBookFragment;
import com.sellano.shucheng.fragment.SettingsFragment;

public class MainPagerAdapter   {

    public static Fragment getItem(int position) {
      return position==0?new MyBookFragment():(position==1?new BooksFragment():(position==2?new SettingsFragment(): null));
    }
}
