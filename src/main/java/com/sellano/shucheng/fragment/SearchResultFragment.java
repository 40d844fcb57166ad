/*
 * Runs a keyword search through FinalHttp against a URL from Configs.getRandomURL, shows the
 * results in a search-type adapter and pages through them by offset. onCreate reads the keyword
 * from the "keyword" argument and logs a Umeng search event. init clears the adapter and resets
 * mCurPage, loadData fetches the first results and replaces the rows, and onLoadMore appends the
 * next page. mCurPage counts the pages added so far and scales the offset.
 */
package com.sellano.shucheng.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.widget.BaseAdapter;

import com.umeng.analytics.MobclickAgent;
import com.sellano.shucheng.adapter.ShuchengBooksAdapter;
import com.sellano.shucheng.exception.JSONParseException;
import com.sellano.shucheng.model.Book;
import com.sellano.shucheng.net.ApiClient;
import com.sellano.shucheng.net.Configs;
import com.sellano.shucheng.utils.JSONParseUtil;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class SearchResultFragment extends BaseFragment {
	ShuchengBooksAdapter mBooksAdapter;

	int mCurPage = 0;
	String mKeyWord;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with arguments; without them getArguments() returns null
        // and this line throws NullPointerException.
        mKeyWord = getArguments().getString("keyword");
        
        mBooksAdapter = new ShuchengBooksAdapter(getActivity(), ShuchengBooksAdapter.AdapterType.SEARCH);
        mBooksAdapter.showHotPic(true);
        
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("name", mKeyWord);
        MobclickAgent.onEvent(getActivity(), "search", map);    
    }

	@Override
    public void onResume() {
        super.onResume();
        
        MobclickAgent.onPageStart("SearchResult");
    }
	
	@Override
	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPageEnd("SearchResult");
	}
	
	@Override
	void init() {
		mBooksAdapter.clear(getActivity());
		mCurPage = 0;
		
		super.init();
	}

	@Override
	public void onLoadMore() {
		FinalHttp fh = new FinalHttp();
		// The offset is pages loaded times COUNT_PER_PAGE, so after two loaded pages it is 2 ×
		// COUNT_PER_PAGE; Uri.encode escapes the keyword for the query string.
		fh.get(Configs.getRandomURL(Configs.SEARCH_URL) + "&keyword=" + Uri.encode(mKeyWord) + "&offset=" + mCurPage * ApiClient.COUNT_PER_PAGE, new AjaxCallBack<String>() {
			
			@Override
			public void onSuccess(String t) {
				try {
					List<Book> books = JSONParseUtil.parseBookList(t);
					if(books != null && books.size() > 0) {
						mBooksAdapter.add(books);
						mBooksAdapter.notifyDataSetChanged();
						
						mCurPage++;
					}
				} catch (JSONParseException e) {
					// A parse error is only printed and mCurPage stays unchanged, so the same
					// offset is asked for next time; the footer is closed in every case.
					e.printStackTrace();
				} finally {
					mLoadMoreListView.onLoadMoreComplete();
				}
			}
			
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				
				mLoadMoreListView.onLoadMoreComplete();
			}
		});
	}
	
	@Override
	public BaseAdapter getAdapter() {
		return mBooksAdapter;
	}

	@Override
	public void loadData() {
		FinalHttp fh = new FinalHttp();
		// The first request sends no offset, and mCurPage becomes 1 only if it returns rows.
		fh.get(Configs.getRandomURL(Configs.SEARCH_URL) + "&keyword=" + Uri.encode(mKeyWord), new AjaxCallBack<String>() {
			
			@Override
			public void onSuccess(String t) {
				try {
					List<Book> books = JSONParseUtil.parseBookList(t);
					// Clearing happens before the result check, so an empty response also empties
					// the list.
					mBooksAdapter.clear(getActivity());
					if(books != null && books.size() > 0) {
						mBooksAdapter.add(books);
						mBooksAdapter.notifyDataSetChanged();
						
						onLoadDataSuccess();
						mCurPage++;
					} else {
					    onLoadDataEmpty();
					}
				} catch (JSONParseException e) {
					e.printStackTrace();
					onLoadDataFailed();
				}
			}
			
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				
				// A network failure leads to the same failed state as a parse error in onSuccess.
				onLoadDataFailed();
			}
		});
	}
}
