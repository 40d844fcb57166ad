/*
 * Shows the books on the local shelf in a swipe-menu list. It reloads them from BookDao on every
 * resume and clears the adapter on every pause, so the list is rebuilt from the database each time
 * it becomes visible. Tapping a row opens the reader. Swiping shows five actions whose creation
 * order matches the index switch in mOnMenuItemClickListener: detail, download, urge update,
 * comment and remove. A confirmed removal, an accepted update request and a download that passes
 * the network checks each log a Umeng event with the book name, and cache deletion and the update
 * request run on new threads.
 */
package com.sellano.shucheng.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.costum.android.widget.SwipeMenu;
import com.costum.android.widget.SwipeMenuCreator;
import com.costum.android.widget.SwipeMenuItem;
import com.costum.android.widget.SwipeMenuListView;
import com.valdaza.apps.dialogs.EasyDialog;
import com.umeng.analytics.MobclickAgent;
import com.sellano.shucheng.BookDetailActivity;
import com.sellano.shucheng.CommentActivity;
import com.sellano.shucheng.MainActivity;
import com.sellano.shucheng.R;
import com.sellano.shucheng.ReadActivity;
import com.sellano.shucheng.ShuchengApplication;
import com.sellano.shucheng.adapter.MyBooksAdapter;
import com.sellano.shucheng.db.BookDao;
import com.sellano.shucheng.exception.ShuchengException;
import com.sellano.shucheng.model.Book;
import com.sellano.shucheng.net.ApiClient;
import com.sellano.shucheng.utils.DisplayUtils;
import com.sellano.shucheng.utils.PreferenceUtil;
import com.sellano.shucheng.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyBookFragment extends BaseFragment {
	public static final String TAG = "MyBookFragment";
	
    /**
     * Created once in onCreate and used by the list, the row click handler and the menu listener;
     * the positions these handlers receive index into its current contents.
     */
    MyBooksAdapter mBooksAdapter;
    
    /**
     * Holds whichever confirmation dialog was built last, for removal or for a mobile-data
     * download; each new dialog replaces the reference.
     */
    EasyDialog mEasyDialog;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBooksAdapter = new MyBooksAdapter(getActivity(), this);

    }

	@Override
	void init() {
		// The order of the items built by mMenuCreator fixes the index values handled in
		// mOnMenuItemClickListener; mLoadMoreListView is inherited rather than declared here.
		mLoadMoreListView.setMenuCreator(mMenuCreator);
		mLoadMoreListView.setOnMenuItemClickListener(mOnMenuItemClickListener);
		mLoadMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// If the adapter gives null for the tapped position, the tap starts nothing.
				Book b = (Book) mBooksAdapter.getItem(position);
				if(b != null) {
					Intent intent = new Intent(getActivity(), ReadActivity.class);
					intent.putExtra("book", b);
					startActivity(intent);					
				}
			}
		});
	}

	@Override
    public void onResume() {
        super.onResume();
        
        MobclickAgent.onPageStart("MyBook");
        
        // loadData reads the database on the calling thread, here the main thread, every time the
        // page is resumed.
        loadData();
    }

	@Override
	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPageEnd("MyBook");
				
		// Emptying on pause pairs with the reload in onResume, so books added or removed elsewhere
		// show up once the user returns.
		mBooksAdapter.clear();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		mBooksAdapter.onDestory();
	}

	public void reload(){
		// Clears first so the list is empty even when loadData takes its empty or failed branch,
		// which leave the adapter as it is.
		mBooksAdapter.clear();
		
        loadData();
	}
	
	@Override
	public BaseAdapter getAdapter() {
		return mBooksAdapter;
	}

	@Override
	public void onLoadMore() {
		// The shelf comes from a single database read, so there is never a further page and the
		// footer is closed at once.
		mLoadMoreListView.onLoadMoreComplete();
	}

	/**
	 * Builds five items of 60dp each, the first four green and the last red for removal; adding,
	 * removing or reordering items needs the same change in the index switch below.
	 */
	SwipeMenuCreator mMenuCreator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu) {
			SwipeMenuItem detailItem = new SwipeMenuItem(getActivity());
			detailItem.setBackground(new ColorDrawable(Color.rgb(0x38, 0xca, 0x41)));
			detailItem.setWidth((int) DisplayUtils.dp2px(getActivity(), 60));
			detailItem.setIcon(R.drawable.ic_detail);
			detailItem.setTitle(R.string.read_txt_detail);
			detailItem.setTitleSize(18);
			detailItem.setTitleColor(Color.WHITE);			
			menu.addMenuItem(detailItem);
			
            SwipeMenuItem downloadItem = new SwipeMenuItem(getActivity());
            downloadItem.setBackground(new ColorDrawable(Color.rgb(0x38, 0xca, 0x41)));
            downloadItem.setWidth((int) DisplayUtils.dp2px(getActivity(), 60));
            downloadItem.setIcon(R.drawable.ic_download);
            downloadItem.setTitle(R.string.read_txt_download);
            downloadItem.setTitleSize(18);
            downloadItem.setTitleColor(Color.WHITE);            
            menu.addMenuItem(downloadItem);
            
			SwipeMenuItem urgeUpdateItem = new SwipeMenuItem(getActivity());
			urgeUpdateItem.setBackground(new ColorDrawable(Color.rgb(0x38, 0xca, 0x41)));
			urgeUpdateItem.setWidth((int) DisplayUtils.dp2px(getActivity(), 60));
			urgeUpdateItem.setIcon(R.drawable.ic_read_txt_refresh);
			urgeUpdateItem.setTitle(R.string.read_txt_refresh);
			urgeUpdateItem.setTitleSize(18);
			urgeUpdateItem.setTitleColor(Color.WHITE);			
			menu.addMenuItem(urgeUpdateItem);
			
			SwipeMenuItem commentItem = new SwipeMenuItem(getActivity());
			commentItem.setBackground(new ColorDrawable(Color.rgb(0x38, 0xca, 0x41)));
			commentItem.setWidth((int) DisplayUtils.dp2px(getActivity(), 60));
			commentItem.setIcon(R.drawable.ic_comment);
			commentItem.setTitle(R.string.read_txt_comment);
			commentItem.setTitleSize(18);
			commentItem.setTitleColor(Color.WHITE);			
			menu.addMenuItem(commentItem);
			
			SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
			deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
			deleteItem.setWidth((int) DisplayUtils.dp2px(getActivity(), 60));
			deleteItem.setIcon(R.drawable.ic_delete);
			deleteItem.setTitle(R.string.read_txt_remove);
			deleteItem.setTitleSize(18);
			deleteItem.setTitleColor(Color.WHITE);			
			menu.addMenuItem(deleteItem);			
		}
	};
	
	SwipeMenuListView.OnMenuItemClickListener mOnMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
		
		@Override
		public void onMenuItemClick(int position, SwipeMenu menu, int index) {
		    // position is the swiped row, and index is the tapped item's place in the menu, 0 to
		    // 4; any other index does nothing.
		    Book b = (Book)mBooksAdapter.getItem(position);
	        
	        switch (index) {
	        case 0:
	            gotoDetail(b);
	            break;
	        case 1:
                handleDownload(b);
                break;
	        case 2:
	            urgeUpdate(b);
	            break;
	        case 3:
	            gotoComment(b);
	            break;
	        case 4:
	            removeBook(position, b);
	            break;
	        }
		}
	};
	
	@Override
	public void onLoadDataEmpty() {
        mLoadingView.onEmpty(R.string.bookshelf_nodata, R.string.bookshelf_goto_shucheng);
	}

	@Override
	public void onRetryLoad() {
	    ((MainActivity) getActivity()).setSelected(1);
	}
	
	@Override
	public void loadData() {
		try {
			// A null result counts as a failure and an empty list as the empty state, and any
			// exception while reading or filling the adapter also ends in the failed state.
			List<Book> books = BookDao.loadMyBooks(getActivity());
			if(books == null) {
			    onLoadDataFailed();
			} else if(books.size() == 0) {
			    onLoadDataEmpty();
			} else {
			    // Clearing before adding makes repeated loads replace the rows instead of
			    // appending duplicates.
			    mBooksAdapter.clear();
			    mBooksAdapter.add(books);
			    mBooksAdapter.notifyDataSetChanged();
			    
			    onLoadDataSuccess();
			}
		} catch (Exception e) {
		    e.printStackTrace();
		    onLoadDataFailed();
		}
	}
	
	void gotoDetail(Book b) {
	    Intent intent = new Intent(getActivity(), BookDetailActivity.class);
        intent.putExtra("book", b);
        // The detail screen also gets "reload" set to true, while CommentActivity receives only
        // the book.
        intent.putExtra("reload", true);
        getActivity().startActivity(intent);               
	}
	
    void gotoComment(Book b) {
        Intent intent = new Intent(getActivity(), CommentActivity.class);
        intent.putExtra("book", b);
       
        getActivity().startActivity(intent);   
    }
	
	void removeBook(final int position, final Book b) {       
        // Nothing changes until the positive button is pressed, and position and b are the values
        // captured when the dialog opened.
        mEasyDialog = new EasyDialog.Builder(mActivity)
            .setBackground(R.drawable.dialog_bg)
            .setIcon(R.drawable.ic_alert)
            .setTitle(R.string.bookshelf_remove)
            .setMessage(getString(R.string.bookshelf_remove_message, b.mName))
            .setPositiveButton(R.string.download_alert_in_mobile_network_continue,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // delTags takes a list, so the single book id is wrapped in a
                            // one-element list and used as the push tag to drop.
                            final List<String> bookIds = new ArrayList<String>();
                            String bookId = b.mId;

                            bookIds.add(bookId);
                            
                            // Removes the row at the position captured when the dialog opened.
                            mBooksAdapter.delete(position);
                            
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("adName", b.mName);
                            MobclickAgent.onEvent(ShuchengApplication.getInstance(), "removefrombookshelf", map);    
                            
                            deleteBookFileCache(bookId);
                            
                            // A push-service error is only printed, so it does not escape the
                            // click handler after the row and cache removal have already run.
                            try {
                                PushManager.delTags(getActivity(), bookIds);
                            } catch (Exception e) {
                               e.printStackTrace(); 
                            }
                        }
                    })
           .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                   dialog.dismiss();
               }
           })
           .create();

        mEasyDialog.hideButtonDividers();
        mEasyDialog.show();					                        
	}
	
    private void deleteBookFileCache(String bookId) {
       //从 txt 文件中删除对应的缓存文件夹
        File dir = ShuchengApplication.getInstance().getDir("txt", 0);
        final File cacheFile = new File(dir, bookId);
        // A thread starts only when that entry exists, and the deletion runs on it so the dialog
        // click returns at once.
        if (cacheFile.exists()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Utils.delete(cacheFile);
                }
            }).start();
        } 
    }

    void urgeUpdate(final Book b) {		                    
	    // A book that is not being serialized gets a toast and no request.
	    if (!b.isLianzai()) {
	        Toast.makeText(mActivity, R.string.urge_update_wanben, Toast.LENGTH_SHORT).show();
	    }else {                
	        long lastUrgeUpdateTime = PreferenceUtil.getInstance().getLastUrgeUpdateTime(b);
	        long curTime = System.currentTimeMillis() / 1000;
	            
	        // Both times are in seconds, and a request is refused while fewer than 3600 have
	        // passed since the last recorded success; for example, last 10000 and now 12000 gives
	        // 2000, which is refused, while now 13600 gives 3600, which is allowed.
	        long diffTime = curTime - lastUrgeUpdateTime;
                
	        //催更时间间隔
            if (diffTime < 60 * 60) {
                Toast.makeText(mActivity, R.string.urge_update_one_time_one_hour, Toast.LENGTH_SHORT).show();
            } else {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("adName", b.mName);
                MobclickAgent.onEvent(ShuchengApplication.getInstance(), "urgeupdate", map);                    
	            
                // The network call runs on a new thread, and toasts and the stored time are posted
                // back to the UI thread.
                mLoadingView.onLoading();
	            new Thread(new Runnable() {
	               @Override
	               public void run() {
	                   try {
	                       boolean ret = ApiClient.urgeUpdate(mActivity, b.mId);
	                       // A false result becomes a ShuchengException so it shares the failure
	                       // toast with thrown errors.
	                       if (!ret)
	                           throw new ShuchengException();
	                       
	                       // Posting is skipped when mActivity is null.
	                       if(mActivity != null) {
    	                       mActivity.runOnUiThread(new Runnable() {									
                        				@Override
                        				public void run() {
                        			        // The time is stored only after success, so a failed
                        			        // request does not start the one-hour wait.
                        			        PreferenceUtil.getInstance().updateUrgeUpdateTime(b);
                        					Toast.makeText(mActivity, R.string.urge_update_success, Toast.LENGTH_SHORT).show();
                        				}
                        			});
	                       }
                       }catch(Exception e) {
                           if(mActivity != null) {
                           	   mActivity.runOnUiThread(new Runnable() {									
                        				@Override
                        				public void run() {								
                        					Toast.makeText(mActivity, R.string.urge_update_failure, Toast.LENGTH_SHORT).show();
                        				}
                        			});
                           }
						} finally{
						    // onLoadDataSuccess runs from the worker thread in every outcome,
						    // failure included, after the loading view was switched to onLoading
						    // above.
						    onLoadDataSuccess();
	                       }
	               }
	            }).start();
            }
	    }        	                    
                
	}

    private void handleDownload(final Book b) {
        if (!Utils.isNetworkConnected(mActivity)) {
            Toast.makeText(mActivity, R.string.network_problem_tips, Toast.LENGTH_SHORT).show();
        } else if (!Utils.isWifiConnected(mActivity) && PreferenceUtil.getInstance().getBooleanPreference("BatchDownloadOnlyWifi", true)) {
            Toast.makeText(mActivity, R.string.download_if_only_wifi_open, Toast.LENGTH_LONG).show();
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("adName", b.mName);
            MobclickAgent.onEvent(ShuchengApplication.getInstance(), "download", map);
            
            // The mobile-data confirmation is reached only when that setting is off and mobile
            // data is connected; on Wi-Fi, or on a connection that is neither, the download starts
            // directly.
            if(!Utils.isWifiConnected(mActivity) && Utils.isMobileConnected(mActivity)) {
                mEasyDialog = new EasyDialog.Builder(mActivity)
                        .setBackground(R.drawable.dialog_bg)
                        .setIcon(R.drawable.ic_alert)
                        .setTitle(R.string.download_alert_in_mobile_network_title)
                        .setMessage(R.string.download_alert_in_mobile_network_message)
                        .setPositiveButton(R.string.download_alert_in_mobile_network_continue,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        //启动后台下载
                                        startBatchDownload(b);
                                    }
                                })
                       .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                               dialog.dismiss();
                           }
                       })
                       .create();

                mEasyDialog.hideButtonDividers();
                mEasyDialog.show();
             } else {
                 startBatchDownload(b);
             }                
        }
    }

    /**
     * Starts the batch download service directly through its action string, with the book
     * serialized under "book".
     */
    void startBatchDownload(Book b) {
        //启动后台下载
        Intent downloadServiceIntent = new Intent("com.sellano.shucheng.ACTION_BATCH_DOWNLOAD_CHAPTERS");
        // setPackage makes the service intent explicit to this app, which startService requires
        // for service intents from Android 5.0 on.
        downloadServiceIntent.setPackage(mActivity.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putSerializable("book", b);
        downloadServiceIntent.putExtras(bundle);
        mActivity.startService(downloadServiceIntent);
    }
}
