package com.sellano.shucheng;

import android.content.Intent;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.sellano.shucheng.fragment.BookDetailFragment;
import com.sellano.shucheng.model.Book;

public class BookDetailActivity extends BaseActivity {
    Book mBook;
    BookDetailFragment mBookDetailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            mBook = (Book) intent.getSerializableExtra("book");
            setTitle(mBook.mName);
            mBookDetailFragment = new BookDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("book", mBook);
            bundle.putBoolean("reload", intent.getBooleanExtra("reload", false));
            mBookDetailFragment.setArguments(bundle);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_content, mBookDetailFragment)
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
}
