package com.sellano.shucheng.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellano.shucheng.R;
import com.sellano.shucheng.ui.BottomBar;

/**
 * Thin wrapper over the BottomBar view. Its setters and getters work only after onCreateView;
 * before it mBottomBar is still null.
 */
public class BottomBarFragment extends Fragment {
	BottomBar mBottomBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mBottomBar = (BottomBar) inflater.inflate(R.layout.bottom_bar,
				container, false);
		return mBottomBar;
	}

	public void setSelected(int position) {
		mBottomBar.setSelected(position);
	}

	public int getSelected() {
		return mBottomBar.getSelected();
	}

	public void setmOnItemChangeListener(BottomBar.OnItemChangeListener onItemChangeListener) {
		mBottomBar.setmOnItemChangeListener(onItemChangeListener);
	}

}
