/*
 * Builds a three-tab bottom bar from child views already declared in its layout, wiring each child
 * to a BottomBarInfo that holds its title and two top icons. A click on a child is matched back to
 * its list index, which drives setSelected and then the listener's OnItemSelected. Selection state
 * lives only in the child views' selected flags, and getSelected reads it back from them. Tabs can
 * be wired only after inflation has created the children.
 */
package com.sellano.shucheng.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellano.shucheng.R;

import java.util.ArrayList;
import java.util.List;

public class BottomBar extends LinearLayout implements View.OnClickListener {
	/**
	 * Position in this list is the tab index used by setSelected, getSelected and the listener.
	 */
	private List<BottomBarInfo> items = new ArrayList<BottomBarInfo>(); 
	private Context mContext;
	private OnItemChangeListener mOnItemChangeListener;
	
	public BottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}
	
	public BottomBar(Context context) {
		super(context);
		this.mContext = context;
	}
	
	public void onClick(View v) {
		for (int i = 0; i < items.size(); i++) {
			BottomBarInfo bbi = items.get(i);
			// Matches by identity against the registered child views, so the index found is the
			// tab's position in items.
			if (bbi.mView == v) {
				setSelected(i);
				mOnItemChangeListener.OnItemSelected(i);
				break;
			}
		}
	}

	/**
	 * Runs after the layout's children exist, which findViewById in addItem needs; the order of
	 * the addItem calls fixes the indices 0, 1, 2 that the listener receives.
	 */
	protected void onFinishInflate() {
		super.onFinishInflate();
		addItem(R.id.bottom_item_1, getContext().getString(R.string.bottombar_bookshelf), R.drawable.bottombar_bookshelf_normal, R.drawable.bottombar_bookshelf_pressed);
		addItem(R.id.bottom_item_2, getContext().getString(R.string.bottombar_store), R.drawable.bottombar_store_normal, R.drawable.bottombar_store_pressed);
		addItem(R.id.bottom_item_3, getContext().getString(R.string.bottombar_settings), R.drawable.bottombar_settings_normal, R.drawable.bottombar_settings_pressed);
		// One weight unit per tab, here 3.
		setWeightSum(items.size());
		setSelected(0);
	}
	
	private void addItem(int bottomItem, String title, int normalDrawableId, int pressedDrawableId) {
		View view = findViewById(bottomItem);
		view.setOnClickListener(this);
		BottomBarInfo item = new BottomBarInfo(view, 
				title,
				mContext.getResources().getDrawable(normalDrawableId),
				mContext.getResources().getDrawable(pressedDrawableId));
		items.add(item);
	}
	
	/**
	 * An index outside 0 to size-1 deselects every tab.
	 */
	public void setSelected(int selected) {
		for (int i = 0; i < items.size(); i++) {
			if (i == selected) {
				items.get(i).setSelected(true);
			} else {
				items.get(i).setSelected(false);
			}
		}
	}
	
	public int getSelected() {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isSelected()) {
				return i;
			}
		}
		// When no tab is selected the result is 0, the same as when the first tab is selected.
		return 0; 
	}
	
	public static class BottomBarInfo {
		public View mView;
		public String mTitle;
		public Drawable mNormalDrawble;
		public Drawable mPressedDrawble;
		
		public BottomBarInfo(View view, String title, Drawable normal, Drawable pressed) {
			this.mView = view;
			this.mTitle = title;
			this.mNormalDrawble = normal;
			this.mPressedDrawble = pressed;
		}
		
		public void setSelected(boolean selected) {
			// Rewrites the title on every call and puts the icon above the text; the pressed icon
			// marks the selected tab and the normal icon the others.
			TextView txt = (TextView) mView.findViewById(R.id.bottom_txt);
			txt.setText(mTitle);
			txt.setSelected(selected);
			mView.setSelected(selected);
			if (selected) {
				txt.setCompoundDrawablesWithIntrinsicBounds(null, mPressedDrawble, null, null);
			} else {
				txt.setCompoundDrawablesWithIntrinsicBounds(null, mNormalDrawble, null, null);
			}
		}
		
		public boolean isSelected() {
			return mView.isSelected();
		}
	}

	public void setmOnItemChangeListener(OnItemChangeListener mOnItemChangeListener) {
		this.mOnItemChangeListener = mOnItemChangeListener;
	}

	public static interface OnItemChangeListener {
		public void OnItemSelected(int index);
	}
}
