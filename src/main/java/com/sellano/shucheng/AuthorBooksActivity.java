package com.sellano.shucheng;

import android.content.Intent;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.sellano.shucheng.fragment.AuthorBooksFragment;

public class AuthorBooksActivity extends BaseActivity {
    String mAuthor;
    AuthorBooksFragment mAuthorBooksFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            mAuthor = intent.getStringExtra("author");
            setTitle(mAuthor);
            mAuthorBooksFragment = new AuthorBooksFragment();
            Bundle bundle = new Bundle();
            bundle.putString("author", mAuthor);
            mAuthorBooksFragment.setArguments(bundle);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_content, mAuthorBooksFragment)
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
