/*
 * Inflates a page footer for a reader: a page counter and four arrows for the previous or next
 * chapter and page. Arrow clicks are forwarded by view id to the OnGotoPageListener and are
 * dropped while none is set. As an OnPageChangedListener it updates the counter's text and color,
 * and on a new chapter it may show an interstitial ad.
 */
package com.sellano.shucheng.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adsmogo.interstitial.AdsMogoInterstitialManager;
import com.sellano.shucheng.R;
import com.sellano.shucheng.listener.OnGotoPageListener;
import com.sellano.shucheng.listener.OnPageChangedListener;

public class ReadPageView extends LinearLayout implements OnPageChangedListener, View.OnClickListener {
	
	TextView mTxtYema;
	ImageView mImgPrevChapter;
	ImageView mImgPrevPage;
	ImageView mImgNextChapter;
	ImageView mImgNextPage;
	OnGotoPageListener mOnGotoPageListener;
	
	public ReadPageView(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.read_page_item, this);
		mTxtYema = (TextView) findViewById(R.id.yema);
		mImgPrevChapter = (ImageView) findViewById(R.id.prev_chapter);
		mImgPrevPage = (ImageView) findViewById(R.id.prev_page);
		mImgNextChapter = (ImageView) findViewById(R.id.next_chapter);
		mImgNextPage = (ImageView) findViewById(R.id.next_page);
		
		// One shared handler serves all four arrows and tells them apart by view id in onClick.
		mImgPrevChapter.setOnClickListener(this);
		mImgPrevPage.setOnClickListener(this);
		mImgNextChapter.setOnClickListener(this);
		mImgNextPage.setOnClickListener(this);
	}

	public void setOnGotoPageListener(OnGotoPageListener listener) {
		this.mOnGotoPageListener = listener;
	}
	
	public void onNewChapter(int chapterIndex) {
		// Shows the default interstitial ad on every chapter index divisible by 3 (0, 3, 6, ...), and
		// only when one is loaded.
		if (chapterIndex % 3 == 0) 
			if (AdsMogoInterstitialManager.shareInstance().containDefaultInterstitia()) {
				AdsMogoInterstitialManager.shareInstance().defaultInterstitial().interstitialShow(false);
			}
	}

	public void onNewPage(int totalPageCount, int currentPage) {
		// Shows the current page over the total, so page 3 of 12 reads "3/12".
		mTxtYema.setText(String.format("%d/%d", currentPage, totalPageCount));
	}

	/**
	 * Colors only the counter; the arrows keep their images.
	 */
	public void onTextColor(int color) {
		mTxtYema.setTextColor(color);
	}

	public void onClick(View view) {
		if (mOnGotoPageListener != null) {
			// Ids other than the four arrows match no branch and do nothing.
			if (view.getId() == R.id.prev_chapter) {
				mOnGotoPageListener.onGotoPrevChapter();
			} else if (view.getId() == R.id.prev_page) {
				mOnGotoPageListener.onGotoPrevPage();
			} else if (view.getId() == R.id.next_chapter) {
				mOnGotoPageListener.onGotoNextChapter();
			} else if (view.getId() == R.id.next_page) {
				mOnGotoPageListener.onGotoNextPage();
			}
		}
	}
}
