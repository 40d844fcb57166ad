/*
 * Inflates a title bar that shows either a title or a search box, with a back area that hides the
 * keyboard and finishes the hosting Activity. The search box shows its clear button only while it
 * has focus and holds text. A search runs from the button or the keyboard's search action and
 * reaches the OnSearchListener through doSearch. When the box is empty, the button's tag, set by
 * showSearch or setKeyword, supplies the keyword; with no tag either, a toast asks for input. The
 * host context must be an Activity for the back area to work.
 */
package com.sellano.shucheng.ui;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellano.shucheng.R;
import com.sellano.shucheng.listener.OnSearchListener;

public class CommonTitleBar extends LinearLayout {
	
	TextView mTxtTitle;
	LinearLayout mTitleBack;
	LinearLayout mTitleLeftRoot;
	RelativeLayout mTitleAppsearchLayout;
	EditText mEdtAppsearchKeyword;
	Button mBtnAppsearch;
	ImageButton mBtnClearKeyword;
	LinearLayout mOperationLayout;
	OnSearchListener mOnSearchListener;
	
	public CommonTitleBar(Context context, AttributeSet attr) {
		super(context, attr);
		init();
	}
	
	public CommonTitleBar(Context context) {
		super(context);
		init();
	}
		
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.common_title_bar, this);
		mOperationLayout = (LinearLayout) findViewById(R.id.operation_layout);
		
		mTitleBack = (LinearLayout) findViewById(R.id.title_back); 
		mTitleLeftRoot = (LinearLayout) findViewById(R.id.title_left_root);
		mTxtTitle = (TextView) findViewById(R.id.titleText);
		
		mTitleAppsearchLayout = (RelativeLayout) findViewById(R.id.title_appsearch_layout);
		mEdtAppsearchKeyword = (EditText) findViewById(R.id.edt_appsearch_keyword);
		
		mEdtAppsearchKeyword.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (v == mEdtAppsearchKeyword) {
					Editable ed = mEdtAppsearchKeyword.getText();
					// Puts the cursor at the end of the text whenever focus changes either way.
					Selection.setSelection(ed, ed.length());
					if (hasFocus) {
						if (ed.length() > 0) {
							mBtnClearKeyword.setVisibility(View.VISIBLE);
						} else {
							mBtnClearKeyword.setVisibility(View.INVISIBLE);
						}
					} else {
						mBtnClearKeyword.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		mEdtAppsearchKeyword.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			public void afterTextChanged(Editable s) {
				// Applies the same focus rule as the focus listener, so text set while the box is
				// unfocused, such as setText from code, keeps the clear button hidden.
				boolean hasFocus = mEdtAppsearchKeyword.isFocused();
				if (s.length() > 0 && hasFocus) {
					mBtnClearKeyword.setVisibility(View.VISIBLE);
				} else {
					mBtnClearKeyword.setVisibility(View.INVISIBLE);
				}
			}
		});
		mEdtAppsearchKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					mBtnAppsearch.performClick();
				}
				// Returns true for every action, not only the search one, so no editor action
				// falls through to default handling.
				return true;
			}
		});
		// The listeners above read these two fields only when they fire, which is after these
		// lookups.
		mBtnAppsearch = (Button) findViewById(R.id.btn_appsearch);
		mBtnClearKeyword = (ImageButton) findViewById(R.id.btn_appsearch_clear);
		
		//Listeners
		mTitleLeftRoot.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hideSoftInput();
				((Activity) getContext()).finish();
			}
		});
		mBtnAppsearch.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String keyword = mEdtAppsearchKeyword.getEditableText().toString();
				if (TextUtils.isEmpty(keyword)) {
					// Falls back to the keyword stored as the tag; for example, after
					// showSearch("abc") a click with an empty box searches "abc".
					keyword = (String) mBtnAppsearch.getTag();
				} 
				if (TextUtils.isEmpty(keyword)) {
					Toast.makeText(getContext(), R.string.input_keyword, Toast.LENGTH_SHORT).show();
				} else {
					doSearch(keyword);
				}
			}
		});
		mBtnClearKeyword.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Resetting the tag to "" means the next search with an empty box shows the toast
				// instead of reusing the old hint keyword.
				mEdtAppsearchKeyword.setHint(R.string.hint_input_name_or_author);
				mEdtAppsearchKeyword.setText("");
				mBtnAppsearch.setTag("");
			}
		});
	}
	
	public void setTitle(String title) {
		mTxtTitle.setText(title);
	}
	
	/**
	 * Show the search box in place of the title.
	 * @param hint: hint text of appsearch
	 */
	public void showSearch(String hint) {
		// Takes the back area's layout params as RelativeLayout params, so the back area must sit
		// in a RelativeLayout.
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mTitleBack.getLayoutParams();
		// An anchor id of 0 clears the LEFT_OF rule, so the back area no longer lays out to the
		// left of its former anchor.
		rl.addRule(RelativeLayout.LEFT_OF, 0);
		mTitleBack.setLayoutParams(rl);
		mTxtTitle.setVisibility(View.GONE);
		mTitleAppsearchLayout.setVisibility(View.VISIBLE);
		
		// A non-empty hint doubles as the default keyword; otherwise the stock hint is shown and
		// the tag is emptied, so an empty search shows the toast.
		if (!TextUtils.isEmpty(hint)) {
			mEdtAppsearchKeyword.setHint(hint);
			mBtnAppsearch.setTag(hint);
		} else {
			mEdtAppsearchKeyword.setHint(R.string.hint_input_name_or_author);
			mBtnAppsearch.setTag("");
		}
		mEdtAppsearchKeyword.setText("");
	}
	
	public void setKeyword(String keyword) {
		mEdtAppsearchKeyword.setText(keyword);
		mEdtAppsearchKeyword.setHint(keyword);
		mBtnAppsearch.setTag(keyword);
		// Dropping focus also hides the clear button through the focus listener.
		mEdtAppsearchKeyword.clearFocus();
	}
	
	/**
	 * Add operation views to the title bar, each with wrap_content size.
	 */
	public void addOperation(View ...views) {
		for (View view : views) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mOperationLayout.addView(view, lp);
		}
	}
	
	public void doSearch(String keyword) {
		if (mOnSearchListener != null) {
			mOnSearchListener.onSearch(keyword);
		}
	}
	
	public void setOnSearchListener(OnSearchListener listener) {
		this.mOnSearchListener = listener;
	}
	
	public void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the search box's window token, so the keyboard is hidden for the window that holds
		// this bar.
		imm.hideSoftInputFromWindow(mEdtAppsearchKeyword.getWindowToken(), 0);
	}
}
