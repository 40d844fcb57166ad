package com.sellano.shucheng;

import android.content.Intent;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.sellano.shucheng.fragment.CommentFragment;
import com.sellano.shucheng.model.Book;

public class CommentActivity extends BaseActivity {
    Book mBook;
    CommentFragment mCommentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            mBook = (Book) intent.getSerializableExtra("book");
            setTitle(mBook.mName);
            mCommentFragment = new CommentFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("book", mBook);
            mCommentFragment.setArguments(bundle);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_content, mCommentFragment)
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
