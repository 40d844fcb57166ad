package com.sellano.shucheng.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellano.shucheng.R;
import com.sellano.shucheng.adapter.ShuchengPagerAdapter;

/**
 * 书城 tab: the home title bar above the pages 推荐 榜单 完本 最新 分类.
 */
public class BooksFragment extends Fragment {

	ViewPager mViewPager;
	ShuchengPagerAdapter mPagerAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_books, container, false);
		mViewPager = (ViewPager) contentView.findViewById(R.id.vpPager);
		mPagerAdapter = new ShuchengPagerAdapter(getFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);
		return contentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// support-v4 r7 has no child fragment manager, so the pages live in the activity's one.
		// They go with this view: a later pager would find them by tag, still attached to this
		// one, and show nothing. Only when this tab is replaced, not when the activity goes.
		if (isRemoving()) {
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			for (int i = 0; i < mPagerAdapter.getCount(); i++) {
				Fragment page = fm.findFragmentByTag("android:switcher:" + R.id.vpPager + ":" + i);
				if (page != null) {
					ft.remove(page);
				}
			}
			ft.commit();
		}
	}
}
