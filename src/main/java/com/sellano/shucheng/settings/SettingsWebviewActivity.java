package com.sellano.shucheng.settings;

import android.content.Intent;
import android.os.Bundle;

import com.sellano.shucheng.BaseActivity;
import com.sellano.shucheng.R;
import com.sellano.shucheng.fragment.SettingsWebviewFragment;

/**
 * Shows the page under the "url" extra in a SettingsWebviewFragment, titled with the "title" extra.
 */
public class SettingsWebviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        setTitle(intent.getStringExtra("title"));
        SettingsWebviewFragment fragment = new SettingsWebviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", intent.getStringExtra("url"));
        fragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, fragment)
                .commit();
    }
}
