/*
 * Shows and posts comments for one Book through the Umeng social service obtained for the book's
 * name. onCreate builds the adapter and service and starts entity initialization, and onCreateView
 * wires the list, loading view and send button before calling loadData. Fetches and posts drive
 * the loading view through the helpers inherited from ExFragment. Fetches go through doTask so the
 * social entity is initialized first, and a successful post reloads the whole list with loadData.
 */
package com.sellano.shucheng.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMComment;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.FetchCommetsListener;
import com.umeng.socialize.controller.listener.SocializeListeners.MulStatusListener;
import com.umeng.socialize.controller.listener.SocializeListeners.SocializeClientListener;
import com.sellano.shucheng.R;
import com.sellano.shucheng.adapter.CommentAdapter;
import com.sellano.shucheng.model.Book;
import com.sellano.shucheng.ui.LoadingView;

import java.util.List;

public class CommentFragment extends ExFragment implements OnClickListener {

	View mContentView;
	ListView mCommentListView;
	Book mBook;
	CommentAdapter mCommentAdapter;
	EditText mEdContent;
	Button mBtnSend;
	UMSocialService mUMSocialService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires a Book in the arguments under "book", since mBook.mName is read two lines
		// below.
		mBook = (Book) getArguments().getSerializable("book");
		mCommentAdapter = new CommentAdapter(getActivity());
		mUMSocialService = UMServiceFactory.getUMSocialService(mBook.mName);
		// Starts initializing the entity early with nothing to run afterwards, so a later doTask
		// may find it already initialized.
		doTask(null);
	}

	// Runs the task once the social entity is initialized, initializing it first if needed
	void doTask(final Runnable runnable) {
		// When already initialized the runnable runs at once on the caller's thread; otherwise it
		// runs from initEntity's onComplete, which does not look at its status, so the task runs
		// after any completion.
		if (!mUMSocialService.getEntity().mInitialized) {
			mUMSocialService.initEntity(getActivity(),
					new SocializeClientListener() {
						@Override
						public void onStart() {

						}

						@Override
						public void onComplete(int status, SocializeEntity entity) {
							if (runnable != null) {
								runnable.run();
							}
						}
					});
		} else if (runnable != null) {
			runnable.run();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = super.onCreateView(inflater, container,
				savedInstanceState);
		if (null == mContentView) {
			mContentView = inflater.inflate(R.layout.fragment_comment,
					container, false);
		}

		mCommentListView = (ListView) mContentView
				.findViewById(R.id.catalog_list);
		mLoadingView = (LoadingView) mContentView
				.findViewById(R.id.loading_view);
		mCommentListView.setAdapter(mCommentAdapter);
		// Retry taps reach ExFragment.onRetryLoad, which calls loadData again.
		mLoadingView.setRetryLoadCallback(this);

		mBtnSend = (Button) mContentView.findViewById(R.id.comment_send);
		mBtnSend.setOnClickListener(this);
		mEdContent = (EditText) mContentView.findViewById(R.id.comment_content);

		loadData();
		return mContentView;
	}

	@Override
	public void loadData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				doTask(new Runnable() {
					@Override
					public void run() {
						mUMSocialService.getComments(getActivity(),
								new FetchCommetsListener() {
									@Override
									public void onStart() {
										onLoading();
									}

									@Override
									public void onComplete(
											int status,
											final List<UMComment> comments,
											SocializeEntity entity) {
										// Three outcomes: status 200 with at least one comment
										// replaces the list and shows success, any other status
										// shows the network error, and a 200 with a null or empty
										// list shows the empty message with retry resource 0.
										if (status == 200
												&& comments != null
												&& comments.size() > 0) {
											// While detached the adapter is left untouched, and
											// onLoadDataSuccess also does nothing because it
											// checks the same field.
											if (null != mActivity) {
												mActivity
														.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																// Clearing before adding makes each load replace the
																// list rather than append to it.
																mCommentAdapter
																		.clear();
																mCommentAdapter
																		.add(comments);
																mCommentAdapter
																		.notifyDataSetChanged();
															}
														});
											}
											onLoadDataSuccess();
										} else if (status != 200) {
											onLoadDataFailed(R.string.bookdetail_comment_network_error);
										} else {
											onLoadDataEmpty(
													R.string.bookdetail_comment_empty,
													0);
										}
									}
								}, -1l);
					}
				});
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.comment_send) {
			hideSoftInput();
			String content = mEdContent.getText().toString();
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(getActivity(), R.string.book_comment_empty,
						Toast.LENGTH_SHORT).show();
			} else {
				UMComment comment = new UMComment();
				comment.mText = content;
				// onStart puts the loading view into its loading state, so both outcomes below
				// must move it out again.
				mUMSocialService.postComment(getActivity(), comment,
						new MulStatusListener() {
							@Override
							public void onStart() {
								onLoading();
							}

							@Override
							public void onComplete(MultiStatus multiStatus, int status,
									SocializeEntity entity) {
								if (status == 200) {
									Toast.makeText(getActivity(),
											R.string.book_add_comment_ok,
											Toast.LENGTH_SHORT).show();
									// On 200 the new comment shows up through a full reload rather
									// than a local insert.
									loadData();
								} else {
									Toast.makeText(getActivity(),
											R.string.book_add_comment_fail,
											Toast.LENGTH_SHORT).show();
									// On failure the loading view is switched back to success so
									// the existing list stays visible.
									onLoadDataSuccess();
								}
							}
						}, SHARE_MEDIA.GENERIC);
			}
		}
	}

	void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEdContent.getWindowToken(), 0);
	}

}
