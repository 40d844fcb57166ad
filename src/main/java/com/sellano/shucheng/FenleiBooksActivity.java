package com.sellano.shucheng;

import android.content.Intent;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.sellano.shucheng.fragment.FenleiBooksFragment;
import com.sellano.shucheng.model.Fenlei;

public class FenleiBooksActivity extends BaseActivity {
    Fenlei mFenlei;
    FenleiBooksFragment mFenleiBooksFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            mFenlei = (Fenlei) intent.getSerializableExtra("fenlei");
            setTitle(mFenlei.mName);
            mFenleiBooksFragment = new FenleiBooksFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("fenlei", mFenlei);
            mFenleiBooksFragment.setArguments(bundle);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_content, mFenleiBooksFragment)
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
