/*
 * Shows the catalog of one book. The Book passed in the launching intent under "book" sets the
 * title and is handed on to a BookCatalogFragment placed in main_content. The title-bar buttons
 * reload the list or flip its sort order through that fragment, and Umeng analytics is told when
 * the screen resumes or pauses.
 */
package com.sellano.shucheng;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.sellano.shucheng.fragment.BookCatalogFragment;
import com.sellano.shucheng.model.Book;

public class BookCatalogActivity extends BaseActivity {
    Book mBook;
    BookCatalogFragment mBookCatalogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            // mBook must be set before initTitle, which reads its mName.
            mBook = (Book) intent.getSerializableExtra("book");
            initTitle();
            mBookCatalogFragment = new BookCatalogFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("book", mBook);
            mBookCatalogFragment.setArguments(bundle);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_content, mBookCatalogFragment)
                    .commit();
        }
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

    void initTitle() {
        setTitle(mBook.mName);
    }

    /**
     * Runs from BaseActivity.onCreate, before mBookCatalogFragment exists; the listeners read that
     * field only when clicked, and by then onCreate has assigned it.
     */
    @Override
    public void addOperation() {
        final Button sortButton = new Button(this);
        sortButton.setBackgroundResource(R.drawable.title_sort_ascending_bg);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows the order the list will have after reverse(): if the list is
                // ascending now, the descending icon is set just before the flip.
                if (mBookCatalogFragment.isAscending()) {
                    sortButton.setBackgroundResource(R.drawable.title_sort_descending_bg);
                } else {
                    sortButton.setBackgroundResource(R.drawable.title_sort_ascending_bg);
                }
                mBookCatalogFragment.reverse();
            }
        });

        final Button refreshButton = new Button(this);
        refreshButton.setBackgroundResource(R.drawable.title_refresh_bg);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBookCatalogFragment.loadData(true);
            }
        });

        // Both buttons go to the bar in one call, refresh first and then sort.
        mCommonTitleBar.addOperation(refreshButton, sortButton);
    }
}
