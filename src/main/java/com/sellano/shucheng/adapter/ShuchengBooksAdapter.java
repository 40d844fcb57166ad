/*
 * Fills a list of book rows from mBookList, reusing row views through a ViewHolder and showing or
 * hiding labels by the AdapterType given at construction. The shelf ids read once from BookDao in
 * the constructor decide each row's button. Books already on the shelf open ReadActivity. Other
 * books are saved through BookDao.addBook, added to mMyBookIds, and the list is redrawn so the
 * button flips. Methods that take an Activity post their list change and notifyDataSetChanged to
 * its UI thread, while add(Collection) changes the list directly and leaves notifying to the
 * caller.
 */
package com.sellano.shucheng.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.sellano.shucheng.R;
import com.sellano.shucheng.ReadActivity;
import com.sellano.shucheng.ShuchengApplication;
import com.sellano.shucheng.db.BookDao;
import com.sellano.shucheng.model.Book;
import com.sellano.shucheng.utils.PreferenceUtil;
import com.sellano.shucheng.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class ShuchengBooksAdapter extends BaseAdapter {
	/**
	 * Drives the row layout in getView: FENLEI hides the category label, WANBEN hides the state
	 * label, and every other value shows both.
	 */
	public enum AdapterType {
		TUIJIAN, REMEN, WANBEN, XINZENG, FENLEI, AUTHOR, SEARCH
	}

	public AdapterType mAdapterType;
	/**
	 * Books in display order; the private add skips a book equal to one already present.
	 */
	List<Book> mBookList = new ArrayList<Book>();
	/**
	 * Ids of shelved books; stays null if the constructor's load throws, so every row then offers
	 * add-to-shelf until addMyBookId creates the list.
	 */
	List<String> mMyBookIds = null;
	Context mContext;
	ListView mListView;
	boolean mShowHotPic;// 是否显示热门标记
	private DisplayImageOptions options;

	public ShuchengBooksAdapter(Context context, AdapterType type) {
		super();
		mContext = context;
		mAdapterType = type;
		// Covers show default_book while loading, for an empty URL and on failure, and are cached
		// both in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_book)
		.showImageForEmptyUri(R.drawable.default_book)
		.showImageOnFail(R.drawable.default_book).cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		// A failed shelf read is only logged, so the adapter is still built.
		try {
			mMyBookIds = BookDao.loadMyBookIds(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setListView(ListView listview) {
		this.mListView = listview;
	}

	@Override
	public int getCount() {
		return mBookList.size();
	}

	@Override
	public Object getItem(int postion) {
		return mBookList.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		// The position doubles as the row id.
		return postion;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only a new row is inflated and has its children looked up; a recycled row already
		// carries its ViewHolder in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.shucheng_book_item, null);
			ViewHolder holder = new ViewHolder();
			holder.mImgCover = (ImageView) convertView
					.findViewById(R.id.img_cover);
			holder.mImgState = (ImageView) convertView
					.findViewById(R.id.img_state);
			holder.mTxtName = (TextView) convertView.findViewById(R.id.txt_name);
			holder.mTxtAuthor = (TextView) convertView
					.findViewById(R.id.txt_author);
			holder.mTxtState = (TextView) convertView
					.findViewById(R.id.txt_state);
			holder.mTxtFenlei = (TextView) convertView
					.findViewById(R.id.txt_fenlei);
			holder.mTxtLastChapter = (TextView) convertView
					.findViewById(R.id.txt_last_chapter);
			holder.mBtnOperation = (Button) convertView
					.findViewById(R.id.btn_operation);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		final Book book = mBookList.get(position);
		holder.mTxtName.setText(book.mName);
		// The hot marker needs both showHotPic(true) and a book whose isRemen is true.
		if (mShowHotPic && book.isRemen())
			holder.mImgState.setVisibility(View.VISIBLE);
		else
			holder.mImgState.setVisibility(View.GONE);
		holder.mTxtAuthor.setText(book.mAuthor);
		holder.mTxtFenlei.setText(book.mFenlei.mName);
		if (mAdapterType != AdapterType.FENLEI) {
			holder.mTxtFenlei.setVisibility(View.VISIBLE);
		} else {
			holder.mTxtFenlei.setVisibility(View.GONE);
		}
		if (mAdapterType == AdapterType.WANBEN)
			holder.mTxtState.setVisibility(View.GONE);
		else {
			holder.mTxtState.setVisibility(View.VISIBLE);
			if (book.isWanben())
				holder.mTxtState.setText(R.string.state_wanben);
			else if (book.isLianzai())
				holder.mTxtState.setText(R.string.state_lianzai);
			else if (book.isDuangeng())
				holder.mTxtState.setText(R.string.state_duangeng);
		}
		holder.mTxtLastChapter.setText(book.mLastChapterName);
		// A book counts as shelved when its id string is in mMyBookIds.
		if (mMyBookIds != null && mMyBookIds.contains(book.mId)) {
			holder.mBtnOperation
					.setBackgroundResource(R.drawable.new_card_update_btn_bg);
			holder.mBtnOperation.setText(R.string.open_for_read);
			holder.mBtnOperation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ReadActivity.class);
					// The book is fetched again by the captured position at click time, not taken
					// from the row as it was drawn.
					intent.putExtra("book", mBookList.get(position));
					mContext.startActivity(intent);
				}
			});
		} else {
			holder.mBtnOperation
					.setBackgroundResource(R.drawable.new_card_install_btn_bg);
			holder.mBtnOperation.setText(R.string.add_to_bookself);
			holder.mBtnOperation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Order matters: save to the database, record the id in memory, then redraw so
					// this row's button switches to open-for-read.
					BookDao.addBook(mContext, book);
					addMyBookId(book.mId);
					notifyDataSetChanged();
					Utils.setTags(mContext);
					Toast.makeText(mContext, R.string.add_to_bookself_hint,
							Toast.LENGTH_SHORT).show();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("name", book.mName);
					// Sends an analytics event carrying the book name.
					MobclickAgent.onEvent(mContext, "add2bookshelf", map);
				}
			});
		}
		// Tags the cover view with its URL.
		holder.mImgCover.setTag(book.mCoverUrl);
		// Because && binds before ||, covers load on Wi-Fi regardless of settings, and on mobile
		// data only when the ShowBookCover preference is true (default false); otherwise the
		// placeholder is shown.
		if (Utils.isWifiConnected(mContext)||Utils.isMobileConnected(mContext)&&PreferenceUtil.getInstance().getBooleanPreference("ShowBookCover", false)) {
			ShuchengApplication.getImageLoader().displayImage(book.mCoverUrl,
					holder.mImgCover, options);
		} else {
			// A recycled row drops the cover of the book it showed before.
			ShuchengApplication.getImageLoader().cancelDisplayTask(holder.mImgCover);
			holder.mImgCover.setImageResource(R.drawable.default_book);
		}
		return convertView;
	}

	/**
	 * With a null activity nothing happens; otherwise the clear runs later on the UI thread, not
	 * before this returns.
	 */
	public void clear(Activity activity) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mBookList.clear();
					notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Book rows are cleared through the posted task, while shelf ids are cleared at once.
	 */
	public void onDestory(Activity a) {
		clear(a);
		if (mMyBookIds != null)
			mMyBookIds.clear();
	}

	/**
	 * Ids are not checked for duplicates; repeats do not change contains results.
	 */
	public void addMyBookId(String pMybookId) {
		if (mMyBookIds == null) {
			mMyBookIds = new ArrayList<String>();
		}
		mMyBookIds.add(pMybookId);
	}

	/**
	 * The duplicate check uses Book's equals.
	 */
	private void add(Book pBook) {
		if (!mBookList.contains(pBook)) {
			mBookList.add(pBook);
		}
	}

	public void add(Collection<Book> pList) {
		for (Book l : pList) {
			add(l);
		}
	}

	/**
	 * Like add(Collection) but runs on the UI thread and notifies the list; a null activity means
	 * the books are dropped.
	 */
	public void add(Activity activity, final Collection<Book> pList) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (Book l : pList) {
						add(l);
					}
					notifyDataSetChanged();
				}
			});
		}
	}

	public void showHotPic(boolean pShowHotPic) {
		mShowHotPic = pShowHotPic;
	}

	/**
	 * Holds a row's child views so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public ImageView mImgCover;
		public ImageView mImgState;
		public TextView mTxtName;
		public TextView mTxtAuthor;
		public TextView mTxtState;
		public TextView mTxtFenlei;
		public TextView mTxtLastChapter;
		public Button mBtnOperation;
	}
}
