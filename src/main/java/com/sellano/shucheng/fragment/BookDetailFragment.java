/*
 * Shows the detail page for one Book passed in the fragment arguments. When "reload" is set it
 * fetches a fresh copy from ApiClient on a worker thread, and otherwise it uses the passed Book as
 * is. In both cases it fills the views on the UI thread and starts two separate background loads,
 * for the synopsis and for a grid of related books, each with its own LoadingView and retry. Shelf
 * membership is kept in mMyBookIds, which decides the read button's label and action. Like and
 * share go through Umeng social controllers. Background results reach the UI only while mActivity
 * is non-null, between onAttach and onDetach.
 */
package com.sellano.shucheng.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.LIKESTATUS;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.utils.Log;
import com.sellano.shucheng.AuthorBooksActivity;
import com.sellano.shucheng.BookCatalogActivity;
import com.sellano.shucheng.BookDetailActivity;
import com.sellano.shucheng.CommentActivity;
import com.sellano.shucheng.R;
import com.sellano.shucheng.ReadActivity;
import com.sellano.shucheng.ShuchengApplication;
import com.sellano.shucheng.adapter.CommentAdapter;
import com.sellano.shucheng.adapter.LikeAdapter;
import com.sellano.shucheng.db.BookDao;
import com.sellano.shucheng.exception.ShuchengException;
import com.sellano.shucheng.model.Book;
import com.sellano.shucheng.net.ApiClient;
import com.sellano.shucheng.ui.LoadingView;
import com.sellano.shucheng.ui.MyLinearLayout;
import com.sellano.shucheng.utils.PreferenceUtil;
import com.sellano.shucheng.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookDetailFragment extends ExFragment implements View.OnClickListener {

	/**
	 * The value is in milliseconds: 1*60*60*1000 = 3,600,000. It is passed as the cache lifetime
	 * to ApiClient.loadLikeBooks.
	 */
	public static final long LIKEBOOKS_CACHE_TTL = 1 * 60 * 60 * 1000;// 缓存1小时
	/**
	 * 24*60*60*1000 = 86,400,000 ms, one day, used as the cache lifetime when loadData refetches
	 * the book detail.
	 */
	public static final long CACHE_TTL = 24 * 60 * 60 * 1000;
	public static final long COMMENTS_CACHE_TTL = 24 * 60 * 60 * 1000;
	Book mBook;
	Activity mActivity;
	ImageView mImgCover, mImgState;
	TextView mTxtTitle, mTxtAuthor, mTxtFenlei, mTxtWebsite,
			mTxtLastGenxinTime, mTxtLastChapter, mTxtState, mTxtJianjie,
			mTxtAuthorInfo, mLikeCount;
	Button mBtnRead, mBtnCatalog, mBtnAuthorBooks, mBtnAddComment;
	LoadingView mJianjieLoadingView, mLikeLoadingView;
	DisplayImageOptions options;
	GridView mGridLike;
	LinearLayout mLikeLayout, mShareLayout;
	LikeAdapter mLikeAdapter;
	CommentAdapter mCommentAdapter;
	/**
	 * Null when BookDao failed in onCreate. Every membership check tests for null first, so a null
	 * list means "not on the shelf", and addMyBookId creates the list on first use.
	 */
	List<String> mMyBookIds = null;
	/**
	 * Read from the "reload" argument, default false. It picks which branch of loadData runs.
	 */
	boolean mReload;
	MyLinearLayout mAddAndOpenForRead;
	/**
	 * Keyed by package name and used only for sharing. Likes use separate controllers keyed by the
	 * book name.
	 */
	UMSocialService mController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Requires arguments holding a serializable Book under "book". mBook is used unguarded in
		// onResume, onPause, onClick and the loaders.
		mBook = (Book) bundle.getSerializable("book");
		mReload = bundle.getBoolean("reload", false);
		options = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageForEmptyUri(R.drawable.default_book)
				.showImageOnFail(R.drawable.default_book)
				.resetViewBeforeLoading(false).build();
		mLikeAdapter = new LikeAdapter(getActivity(), this);
		mCommentAdapter = new CommentAdapter(getActivity());
		// A failure here is only printed, leaving mMyBookIds null, so the page then treats the
		// book as not on the shelf.
		try {
			mMyBookIds = BookDao.loadMyBookIds(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.LOG = false;
		// Configured for the current book by Utils.initUmengSocial. onClick repeats that setup
		// before each share, because loadData may later replace mBook.
		mController = UMServiceFactory.getUMSocialService(getActivity()
				.getPackageName());
		Utils.initUmengSocial(getActivity(), mController, mBook);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The book id is appended so each book is tracked as its own page. onPause ends the same
		// name, keeping start and end paired.
		MobclickAgent.onPageStart("BookDetail" + mBook.mId);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BookDetail" + mBook.mId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_bookdetail,
				container, false);
		mAddAndOpenForRead = (MyLinearLayout) mainView
				.findViewById(R.id.layout_add_and_open_for_read);
		mAddAndOpenForRead.setOnClickListener(this);
		mImgCover = (ImageView) mainView.findViewById(R.id.bookdetail_cover);
		mImgState = (ImageView) mainView.findViewById(R.id.img_state);
		mTxtTitle = (TextView) mainView.findViewById(R.id.bookdetail_title);
		mTxtAuthor = (TextView) mainView.findViewById(R.id.bookdetail_author);
		mTxtFenlei = (TextView) mainView.findViewById(R.id.bookdetail_fenlei);
		mTxtWebsite = (TextView) mainView.findViewById(R.id.bookdetail_website);
		mBtnRead = (Button) mainView.findViewById(R.id.btn_read);
		mBtnRead.setOnClickListener(this);
		mBtnCatalog = (Button) mainView.findViewById(R.id.btn_catalog);
		mBtnCatalog.setOnClickListener(this);
		mTxtLastChapter = (TextView) mainView.findViewById(R.id.txt_last_chapter);
		mTxtLastGenxinTime = (TextView) mainView.findViewById(R.id.txt_last_gengxintime);
		mTxtState = (TextView) mainView.findViewById(R.id.txt_state);
		mTxtJianjie = (TextView) mainView.findViewById(R.id.txt_jianjie);
		mJianjieLoadingView = (LoadingView) mainView.findViewById(R.id.jianjie_loading_view);
		// Retry reruns only the synopsis request, not the whole page load.
		mJianjieLoadingView.setRetryLoadCallback(new LoadingView.RetryLoadCallback() {
			public void onRetryLoad() {
				loadJianjie();
			}
		});
		mTxtAuthorInfo = (TextView) mainView.findViewById(R.id.txt_author);
		mBtnAuthorBooks = (Button) mainView.findViewById(R.id.btn_author_books);
		mBtnAuthorBooks.setOnClickListener(this);
		mGridLike = (GridView) mainView.findViewById(R.id.bookdetail_grid_like);
		mGridLike.setAdapter(mLikeAdapter);
		// Tapping a related book opens a new BookDetailActivity for it rather than reusing this
		// fragment.
		mGridLike.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						BookDetailActivity.class);
				intent.putExtra("book", (Book) mLikeAdapter.getItem(position));
				getActivity().startActivity(intent);
			}
		});

		mLikeLoadingView = (LoadingView) mainView.findViewById(R.id.like_loading_view);
		mLikeLoadingView.showOrHideNoDataImg(false);
		mLikeLoadingView.setRetryLoadCallback(new LoadingView.RetryLoadCallback() {

			public void onRetryLoad() {
				loadLikeBooks();
			}
		});
		mBtnAddComment = (Button) mainView.findViewById(R.id.bookdetail_add_comment);
		mBtnAddComment.setOnClickListener(this);
		mLikeLayout = (LinearLayout) mainView.findViewById(R.id.like_layout);
		mShareLayout = (LinearLayout) mainView.findViewById(R.id.share_layout);
		mLikeCount = (TextView) mainView.findViewById(R.id.like_count);
		mLikeLayout.setOnClickListener(this);
		mShareLayout.setOnClickListener(this);
		mLoadingView = (LoadingView) mainView.findViewById(R.id.loading_view);

		// Every view field above must be assigned first. On the non-reload path, initViewsData and
		// both loaders touch these views immediately.
		loadData();
		return mainView;
	}

	public List<String> getMyBookIds() {
		return mMyBookIds;
	}

	/**
	 * Callable from the UI thread or from loadData's worker thread, so all work is posted through
	 * runOnUiThread. Nothing happens once the fragment is detached. The cover loads only on Wi-Fi,
	 * or on mobile data when the "ShowBookCover" preference is on (default false).
	 */
	void initViewsData() {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (mMyBookIds != null && mMyBookIds.contains(mBook.mId)) {
						mBtnRead.setBackgroundResource(R.drawable.new_card_update_btn_bg);
						mBtnRead.setText(R.string.open_for_read);
					} else {
						mBtnRead.setBackgroundResource(R.drawable.new_card_install_btn_bg);
						mBtnRead.setText(R.string.add_to_bookself);
					}

					// Runs on the UI thread here, so any cached like count is applied at once.
					initLikeStatus(getActivity(), mBook);

					// wifi下或移动网络下开启了显示封面时加载封面
					if (Utils.isWifiConnected(getActivity())
							|| (Utils.isMobileConnected(getActivity()) && PreferenceUtil
									.getInstance().getBooleanPreference(
											"ShowBookCover", false))) {
						ShuchengApplication.getImageLoader().displayImage(
								mBook.mCoverUrl, mImgCover, options);
					}
					mTxtTitle.setText(mBook.mName);
					mTxtAuthor.setText(mBook.mAuthor);
					mTxtAuthorInfo.setText(mBook.mAuthor);
					// mBook.mFenlei must be non-null or this line throws.
					mTxtFenlei.setText(mBook.mFenlei.mName);
					mTxtWebsite.setText(mBook.mSrcSite);
					// Three-way choice: a serialized book shows lianzai, otherwise a finished one
					// shows wanben, otherwise duangeng.
					mTxtState.setText(mBook.isLianzai() ? R.string.state_lianzai
							: (mBook.isWanben() ? R.string.state_wanben
									: R.string.state_duangeng));
					mTxtLastChapter.setText(mBook.mLastChapterName);
					mTxtLastGenxinTime.setText(mBook.mGengxinTime);
					mTxtJianjie.setText(mBook.mJianjie);
					if (mBook.isRemen()) {
						mImgState.setVisibility(View.VISIBLE);
					} else {
						mImgState.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_read) {
			// A listed book opens the reader. Otherwise the book is stored through BookDao and
			// added to the in-memory list, so the next tap on the same button opens the reader.
			if (mMyBookIds != null && mMyBookIds.contains(mBook.mId)) {
				Intent intent = new Intent(getActivity(), ReadActivity.class);
				intent.putExtra("book", mBook);
				startActivity(intent);
			} else {
				// 添加至我的书架
				BookDao.addBook(getActivity(), mBook);
				addMyBookId(mBook.mId);
				mBtnRead.setBackgroundResource(R.drawable.new_card_update_btn_bg);
				mBtnRead.setText(R.string.open_for_read);
				// 设置用户标签
				Utils.setTags(getActivity());

				Toast.makeText(getActivity(), R.string.add_to_bookself_hint,
						Toast.LENGTH_SHORT).show();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name", mBook.mName);
				MobclickAgent.onEvent(getActivity(), "add2bookshelf", map);
			}
		} else if (view.getId() == R.id.layout_add_and_open_for_read) {
			// 添加至我的书架
			BookDao.addBook(getActivity(), mBook);
			addMyBookId(mBook.mId);
			mBtnRead.setBackgroundResource(R.drawable.new_card_update_btn_bg);
			mBtnRead.setText(R.string.open_for_read);
			// 设置用户标签
			Utils.setTags(getActivity());
			
			Intent intent = new Intent(getActivity(), ReadActivity.class);
			intent.putExtra("book", mBook);
			startActivity(intent);

			Toast.makeText(getActivity(), R.string.add_to_bookself_hint,
					Toast.LENGTH_SHORT).show();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("name", mBook.mName);
			MobclickAgent.onEvent(getActivity(), "add2bookshelf", map);
		} else if (view.getId() == R.id.btn_catalog) {
			Intent intent = new Intent(getActivity(), BookCatalogActivity.class);
			intent.putExtra("book", mBook);
			startActivity(intent);
		} else if (view.getId() == R.id.btn_author_books) {
			Intent intent = new Intent(getActivity(), AuthorBooksActivity.class);
			intent.putExtra("author", mBook.mAuthor);
			startActivity(intent);
		} else if (view.getId() == R.id.bookdetail_add_comment) {
			Intent intent = new Intent(getActivity(), CommentActivity.class);
			intent.putExtra("book", mBook);
			startActivity(intent);
		} else if (view.getId() == R.id.share_layout) {
			// Repeats the social setup so the shared content matches the current mBook, which a
			// reload may have replaced after onCreate.
			Utils.initUmengSocial(getActivity(), mController, mBook);
			mController.openShare(getActivity(), false);
		} else if (view.getId() == R.id.like_layout) {
			// The like toggle runs on a new thread. Its controller uses the book name as its key,
			// the same key initLikeStatus uses.
			new Thread(new Runnable() {
				@Override
				public void run() {
					UMSocialService controller = UMServiceFactory.getUMSocialService(mBook.mName);
					controller.likeChange(getActivity(), new SocializeListeners.SocializeClientListener() {
						
						@Override
						public void onStart() {
							
						}
						
						@Override
						public void onComplete(int status, SocializeEntity entity) {
							// A null entity or a detached fragment leaves the like icon and count
							// unchanged.
							if (entity != null && mActivity != null) {
								mActivity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										updateLikeStatus(entity);		
									}
								});
							}
						}
					});	//此操作耗时，在子线程中进行
				}
			}).start();
		}
	}
	
	
	/**
	 * Initializes the social entity for this book only on first use. After that, the entity's
	 * stored like status and count are shown without another initEntity call.
	 */
	protected void initLikeStatus(Context context, Book book) {
		UMSocialService controller = UMServiceFactory.getUMSocialService(book.mName);
		if (!controller.getEntity().mInitialized) {
			controller.setShareContent(book.mName);
			controller.initEntity(context, new SocializeListeners.SocializeClientListener() {
				@Override
				public void onStart() {
				}
				@Override
				public void onComplete(int status, SocializeEntity entity) {
					updateLikeStatus(entity);
				}
			});	
		} else {
			updateLikeStatus(controller.getEntity());
		}
	}
	
	/**
	 * Assumes the first child of mLikeLayout is an ImageView. The icon reflects LIKE versus any
	 * other status, and the count is shown as plain text.
	 */
	void updateLikeStatus(SocializeEntity entity) {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (entity.getLikeStatus() == LIKESTATUS.LIKE) {
						((ImageView)mLikeLayout.getChildAt(0)).setImageResource(R.drawable.umeng_socialize_action_like);
					} else {
						((ImageView)mLikeLayout.getChildAt(0)).setImageResource(R.drawable.umeng_socialize_action_unlike);
					}
					mLikeCount.setText(String.valueOf(entity.getLikeCount()));
				}
			});
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Captured so worker threads can post to the UI. The null checks on it stop updates after
		// detach.
		mActivity = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mActivity = null;
	}

	/**
	 * Keeps the list free of duplicates and creates it lazily. For example, adding "42" to a null
	 * list gives ["42"], and adding "42" again changes nothing.
	 */
	public void addMyBookId(String id) {
		if (mMyBookIds == null) {
			mMyBookIds = new ArrayList<String>();
		}
		if (!mMyBookIds.contains(id)) {
			mMyBookIds.add(id);
		}
	}

	/**
	 * On the reload path the detail is fetched with a one-day cache on a worker thread. A null
	 * result reports empty, a ShuchengException reports failure, and a success replaces mBook
	 * before the views and both loaders run. Without reload, the argument Book is shown directly.
	 */
	@Override
	public void loadData() {
		if (mReload) {
			new Thread(new Runnable() {
				public void run() {
					onLoading();
					try {
						Book book = ApiClient.loadBookDetail(getActivity(),
								mBook.mId, CACHE_TTL);
						if (book != null) {
							mBook = book;
							initViewsData();
							onLoadDataSuccess();
							loadJianjie();
							loadLikeBooks();
						} else {
							onLoadDataEmpty();
						}
					} catch (ShuchengException e) {
						onLoadDataFailed();
					}
				}
			}).start();
		} else {
			onLoadDataSuccess();
			initViewsData();
			loadJianjie();
			loadLikeBooks();
		}
	}

	/**
	 * A null or empty string counts as no data and offers retry. A result that arrives after
	 * detach is dropped without updating the view.
	 */
	private void loadJianjie() {
		mJianjieLoadingView.onLoading();
		new Thread(new Runnable() {
			public void run() {
				try {
					final String jianjie = ApiClient.loadJianjie(getActivity(), mBook.mId);
					if (!TextUtils.isEmpty(jianjie)) {
						if (mActivity != null) {
							mActivity.runOnUiThread(new Runnable() {
								public void run() {
									mTxtJianjie.setText(jianjie);
									mJianjieLoadingView.onSuccess();
								}
							});
						}
					} else {
						// Unlike the success path, this call is not posted through runOnUiThread.
						mJianjieLoadingView.onEmpty(R.string.network_nodata, R.string.click_retry);
					}
				} catch (ShuchengException e) {
					mJianjieLoadingView.onError(R.string.network_error);
				}
			}
		}).start();
	}

	/**
	 * Fetches related books with a one-hour cache. A null or empty list shows the no-data state
	 * with retry. Results are appended to mLikeAdapter on the UI thread, and only while the
	 * fragment is attached.
	 */
	void loadLikeBooks() {
		mLikeLoadingView.onLoading();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final List<Book> bookList = ApiClient.loadLikeBooks(
							getActivity(), mBook.mId, LIKEBOOKS_CACHE_TTL);
					if (bookList != null && bookList.size() > 0) {
						if (mActivity != null) {
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mLikeAdapter.add(bookList);
									mLikeLoadingView.onSuccess();
								}
							});
						}
					} else {
						mLikeLoadingView.onEmpty(R.string.network_nodata, R.string.click_retry);
					}
				} catch (ShuchengException e) {
					mLikeLoadingView.onError(R.string.network_error);
				}
			}
		}).start();
	}
}
