// Stand-in for the tag cloud library's TagCloudLinkView (com.ns.developer.tagview.widget): a view group
// showing the added tags as tappable words that wrap onto new lines.
package com.ns.developer.tagview.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ns.developer.tagview.entity.Tag;

import java.util.ArrayList;
import java.util.List;

public class TagCloudLinkView extends ViewGroup {
	public interface OnTagSelectListener {
		void onTagSelected(Tag tag, int position);
	}

	private final List<Tag> mTags = new ArrayList<Tag>();
	private OnTagSelectListener mListener;
	private final int mGap;
	/** The right edge of the widest line of the last flow. */
	private int mUsedWidth;

	public TagCloudLinkView(Context context) {
		this(context, null);
	}

	public TagCloudLinkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGap = dp(8);
	}

	public void add(Tag tag) {
		mTags.add(tag);
	}

	public void setOnTagSelectListener(OnTagSelectListener listener) {
		mListener = listener;
	}

	/** Shows every added tag as a word button. */
	public void drawTags() {
		removeAllViews();
		for (int i = 0; i < mTags.size(); i++) {
			final Tag tag = mTags.get(i);
			final int position = i;
			TextView tv = new TextView(getContext());
			tv.setText(tag.getText());
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setTextColor(0xff333333);
			tv.setPadding(dp(12), dp(6), dp(12), dp(6));
			StateListDrawable bg = new StateListDrawable();
			bg.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0xffb0c4de));
			bg.addState(new int[0], new ColorDrawable(0xffe8e8e8));
			tv.setBackgroundDrawable(bg);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null)
						mListener.onTagSelected(tag, position);
				}
			});
			addView(tv);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		boolean free = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
		int width = free ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = free ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.AT_MOST);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = flow(width, false);
		setMeasuredDimension(free ? mUsedWidth + getPaddingRight() : width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		flow(r - l, true);
	}

	/** Places the children left to right, wrapping at width; returns the height used. */
	private int flow(int width, boolean layout) {
		int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
		mUsedWidth = x;
		int right = width - getPaddingRight();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + w > right) {
				x = getPaddingLeft();
				y += lineHeight + mGap;
				lineHeight = 0;
			}
			if (layout)
				child.layout(x, y, x + w, y + h);
			mUsedWidth = Math.max(mUsedWidth, x + w);
			x += w + mGap;
			lineHeight = Math.max(lineHeight, h);
		}
		return y + lineHeight + getPaddingBottom();
	}

	private int dp(int v) {
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}
}
