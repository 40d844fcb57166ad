/*
 * Builds one settings row by inflating a layout into this LinearLayout, showing a title, an
 * optional subtitle, and either a switch image or a right arrow. The constructor runs the private
 * init() to look up the child views and then attaches the click listener to the inflated root. One
 * of the public init overloads should be called next to fill the text and pick the style. The
 * switch's on/off state lives only in the switch ImageView's selected flag, which setChecked,
 * isChecked and toggle all read or write.
 */
package com.sellano.shucheng.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellano.shucheng.R;

public class SettingsItemView extends LinearLayout {

    ImageView mRightArrow;

    /**
     * Holds the switch state in its selected flag rather than in a field of this class, and is
     * shown only in switch style.
     */
    ImageView mSwitchView;

    TextView mSubTitleView;

    TextView mTitleView;

    /**
     * Root of the inflated row layout, not this LinearLayout itself; it receives the click
     * listener and is what getRootView returns.
     */
    View mRootView;

    public SettingsItemView(Context context, View.OnClickListener listener) {
        super(context);
        // init() must run first because mRootView stays null until the layout is inflated and
        // looked up.
        init();
        mRootView.setOnClickListener(listener);
    }

    private void init() {
        // Passing this as the parent attaches the layout's views as children, so the findViewById
        // calls below search this view's subtree.
        LayoutInflater.from(getContext()).inflate(R.layout.settings_item, this);
        mRootView = findViewById(R.id.setting_item_root);
        mTitleView = (TextView) findViewById(R.id.settings_item_title);
        mSubTitleView = (TextView) findViewById(R.id.settings_item_subtitle);
        mSwitchView = (ImageView) findViewById(R.id.settings_item_switch);
        mRightArrow = (ImageView) findViewById(R.id.settings_item_right_arrow);
    }

    /**
     * Overloads without a checked flag use arrow style and leave the switch state as it was; those
     * with the flag use switch style and set the state.
     */
    public void init(int titleResId) {
        setTitleInfo(titleResId, 0);
        setStyle(false);
    }

    public void init(int titleResId, int subtitleResId) {
        setTitleInfo(titleResId, subtitleResId);
        setStyle(false);
    }

    public void init(int titleResId, String subtitle) {
        setTitleInfo(titleResId, subtitle);
        setStyle(false);
    }

    public void init(int titleResId, int subtitleResId, boolean checked) {
        setTitleInfo(titleResId, subtitleResId);
        setStyle(true);
        setChecked(checked);
    }

    public void init(int titleResId, String subtitle, boolean checked) {
        setTitleInfo(titleResId, subtitle);
        setStyle(true);
        setChecked(checked);
    }

    public void setTitleInfo(int titleResId, int subtitleResId) {
        mTitleView.setText(titleResId);
        // A resource id of 0 means no subtitle, and GONE hides the view without reserving space;
        // the String overload treats null or empty text the same way.
        if (subtitleResId == 0) {
            mSubTitleView.setVisibility(View.GONE);
        } else {
            mSubTitleView.setText(subtitleResId);
            mSubTitleView.setVisibility(View.VISIBLE);
        }
    }

    public void setTitleInfo(int titleResId, String subtitle) {
        mTitleView.setText(titleResId);
        if (TextUtils.isEmpty(subtitle)) {
            mSubTitleView.setVisibility(View.GONE);
        } else {
            mSubTitleView.setText(subtitle);
            mSubTitleView.setVisibility(View.VISIBLE);
        }
    }

    public void setStyle(boolean isSwitch) {
        if (isSwitch) {
            mSwitchView.setVisibility(VISIBLE);
            mRightArrow.setVisibility(GONE);
        } else {
            mSwitchView.setVisibility(GONE);
            mRightArrow.setVisibility(View.VISIBLE);
        }
    }

    public void setChecked(boolean checked) {
        mSwitchView.setSelected(checked);
    }

    public boolean isChecked() {
        return mSwitchView.isSelected();
    }

    public void toggle() {
        mSwitchView.setSelected(!mSwitchView.isSelected());
    }


    /**
     * Overrides View.getRootView, which normally returns the top of the window's view hierarchy,
     * so callers get the inflated row root instead.
     */
    @Override
    public View getRootView() {
        return mRootView;
    }
}
