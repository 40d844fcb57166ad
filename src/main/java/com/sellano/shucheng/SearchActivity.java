/*
 * Runs a search screen. The title bar and the tags fragment both report a chosen keyword to
 * onSearch, which hides the keyboard and puts the keyword in the bar. It then replaces
 * main_content with a SearchResultFragment holding that keyword. A keyword from the launching
 * intent is only passed to the bar's showSearch, and no search is started for it.
 */
package com.sellano.shucheng;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;
import com.sellano.shucheng.fragment.SearchResultFragment;
import com.sellano.shucheng.fragment.SearchTagsFragment;
import com.sellano.shucheng.listener.OnSearchListener;

public class SearchActivity extends BaseActivity implements OnSearchListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setOnSearchListener(this);

        Intent intent = getIntent();
        String keyword = null;
        if (intent != null) {
            keyword = intent.getStringExtra("keyword");
        }

        // Built on every onCreate but only added when main_content holds no fragment.
        final SearchTagsFragment searchTagsFragment = new SearchTagsFragment();
        searchTagsFragment.setmOnSearchListener(this);

        // A recreated screen keeps the fragment it showed; restored tags get this listener again.
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.main_content);
        if (shown instanceof SearchTagsFragment) {
            ((SearchTagsFragment) shown).setmOnSearchListener(this);
        } else if (shown == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_content, searchTagsFragment)
                    .commit();
        }

        showSearch(keyword);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    void showSearch(String keyword) {
        getTitleBar().showSearch(keyword);
    }

    /**
     * Empty so this screen gets none of BaseActivity's buttons, including its search button, which
     * would open another search screen.
     */
    @Override
    public void addOperation() {
    }

    @Override
    public void onSearch(String keyword) {
        getTitleBar().hideSoftInput();
        getTitleBar().setKeyword(keyword);

        SearchResultFragment searchResultFragment = new SearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("keyword", keyword);
        searchResultFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, searchResultFragment)
                .commit();
    }
}
