/*
 * Supplies the five tabs of a pager: getItem builds a new fragment for positions 0 to 4, titles
 * come from mTabsText by position, and the count is that array's length. A position outside 0 to 4
 * yields null.
 */
package com.sellano.shucheng.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sellano.shucheng.fragment.FenleiFragment;
import com.sellano.shucheng.fragment.RemenFragment;
import com.sellano.shucheng.fragment.TuijianFragment;
import com.sellano.shucheng.fragment.WanbenFragment;
import com.sellano.shucheng.fragment.ZuiXinFragment;

public class ShuchengPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Order must match the cases in getItem, since the same position picks both title and
	 * fragment.
	 */
	String[] mTabsText = { "推荐", "榜单", "完本", "最新", "分类" };

	public ShuchengPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int postion) {
		Fragment ret = null;
		switch (postion) {
		case 0:
			ret = new TuijianFragment();
			break;
		case 1:
			ret = new RemenFragment();
			break;
		case 2:
			ret = new WanbenFragment();
			break;
		case 3:
			ret = new ZuiXinFragment();
			break;
		case 4:
			ret = new FenleiFragment();
			break;
		default:
			break;
		}
		return ret;
	}

	@Override
	public int getCount() {
		return mTabsText.length;
	}

	@Override
	public String getPageTitle(int position) {
		return mTabsText[position];
	}
}
