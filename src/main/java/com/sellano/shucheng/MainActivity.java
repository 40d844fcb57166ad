/*
 * Hosts the tabbed main screen: the bottom bar fragment calls OnItemSelected on a tab change,
 * which puts that tab's page from MainPagerAdapter into main_content, and setSelected moves the
 * bar and the page together. At start it hides the network tip and starts Baidu push if the
 * PushBookUpdate preference (default true) allows. It also schedules a silent Umeng update check 5
 * seconds later. Tab 0 is where book update notifications are cleared.
 */
package com.sellano.shucheng;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.sellano.shucheng.adapter.MainPagerAdapter;
import com.sellano.shucheng.fragment.BottomBarFragment;
import com.sellano.shucheng.fragment.NetworkProblemFragment;
import com.sellano.shucheng.ui.BottomBar;
import com.sellano.shucheng.utils.PreferenceUtil;
import com.sellano.shucheng.utils.Utils;

public class MainActivity extends FragmentActivity implements BottomBar.OnItemChangeListener {

	/**
	 * Set true in onResume and false in onPause; being static, one value is shared by all
	 * instances.
	 */
	public static boolean mIsInFront = false;
	
	/**
	 * Time of the last back press that showed the exit toast; 0 means none yet, so the first press
	 * always counts as more than 2000 ms ago.
	 */
	long mExitTime = 0;

	BottomBarFragment mBottomBar;
	NetworkProblemFragment mNetworkProblemFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ShuchengApplication.initImageLoader(getApplicationContext());

		mNetworkProblemFragment = (NetworkProblemFragment) getSupportFragmentManager().findFragmentById(R.id.network_problem_tips);
		getSupportFragmentManager().beginTransaction().hide(mNetworkProblemFragment).commit();

		mBottomBar = (BottomBarFragment) getSupportFragmentManager().findFragmentById(R.id.bottom_bar);
		mBottomBar.setmOnItemChangeListener(this);
		// Needs mBottomBar found and the listener attached first; this selects tab 0 and puts its
		// page in main_content.
		setSelected(0);

		// 默认打开更新
		if (PreferenceUtil.getInstance().getBooleanPreference("PushBookUpdate", true)) {
			PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(this, "api_key"));
			Utils.setTags(this);
		}

		// 友盟更新 5秒后自动检查更新
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				UmengUpdateAgent.silentUpdate(MainActivity.this);
			}
		}, 5000);

		// 友盟用户反馈
		FeedbackAgent agent = new FeedbackAgent(this);
		agent.sync();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsInFront = true;
		MobclickAgent.onResume(this);

	     if (mBottomBar.getSelected() == 0) {
	         Utils.cancelUpdateNotification(this);
	     }
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsInFront = false;
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShuchengApplication.getImageLoader().destroy();
	}

	@Override
	public void OnItemSelected(int index) {
		getSupportFragmentManager().beginTransaction().replace(R.id.main_content, MainPagerAdapter.getItem(index)).commit();

		// 选中第一页时取消更新通知
        if (index == 0) {
            Utils.cancelUpdateNotification(this);
        }
	}

	public void setSelected(int i) {
		mBottomBar.setSelected(i);
		OnItemSelected(i);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rel = false;

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a press at 10000 ms with mExitTime 9000 is 1000 ms later, so the activity
			// finishes; at 12000 ms it would only show the toast and reset mExitTime.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				// 将系统当前的时间赋值给mExitTime
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// The back key is consumed either way, so super's handling of back never runs.
			rel = true;
		} else {
			rel = super.onKeyDown(keyCode, event);
		}
		return rel;
	};
	
	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    
	    if (intent!=null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                // The notification action always jumps to tab 0; the plain updated action only
                // re-selects tab 0 when it is already shown, which places its page again and
                // clears the update notification.
                if ("com.sellano.shucheng.ACTION_BOOK_UPDATED_NOTIFICATION".equalsIgnoreCase(action)
                        || ("com.sellano.shucheng.ACTION_BOOK_UPDATED".equalsIgnoreCase(action)
                        && mBottomBar.getSelected() == 0)) {
                    setSelected(0);
                }
            }
	    }
	}
}
