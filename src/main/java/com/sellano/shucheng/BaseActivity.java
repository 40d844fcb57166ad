/*
 * Gives screens a shared frame: onCreate sets the common layout, finds the title bar, then calls
 * addOperation. Subclasses override addOperation to fill the bar with their own buttons, and the
 * default adds a button that opens SearchActivity.
 */
package com.sellano.shucheng;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.sellano.shucheng.ui.CommonTitleBar;

public abstract class BaseActivity extends FragmentActivity {
    CommonTitleBar mCommonTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        mCommonTitleBar = (CommonTitleBar) findViewById(R.id.common_title_bar);
        // Called after mCommonTitleBar is set but before any subclass onCreate code runs, so
        // overrides may use the bar but not fields the subclass assigns later.
        addOperation();
    }

    public CommonTitleBar getTitleBar() {
        return mCommonTitleBar;
    }

    public void setTitle(String title) {
        mCommonTitleBar.setTitle(title);
    }

    public void addOperation() {
        Button btn1 = new Button(this);
        btn1.setBackgroundResource(R.drawable.title_search_button);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaseActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });
        mCommonTitleBar.addOperation(btn1);
    }
}
