/*
 * Builds the settings screen as a column of SettingsItemView rows and handles every row's tap in
 * onClick. Four rows are switches: their state is read from PreferenceUtil when the rows are built
 * and written back under the key constants on each toggle. The other rows launch actions: web
 * pages, feedback, an update check, sharing and cache clearing. onClick matches the tapped view
 * against each row by identity, so addItemViews must fill the row fields before any tap arrives.
 * Each tapped view is disabled for 1.5 seconds to absorb repeated taps.
 */
package com.sellano.shucheng.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.sellano.shucheng.R;
import com.sellano.shucheng.ShuchengApplication;
import com.sellano.shucheng.net.Configs;
import com.sellano.shucheng.settings.SettingsWebviewActivity;
import com.sellano.shucheng.ui.SettingsItemView;
import com.sellano.shucheng.utils.PreferenceUtil;
import com.sellano.shucheng.utils.Utils;

public class SettingsFragment extends Fragment implements View.OnClickListener {
	/**
	 * Preference keys for the four switch rows. The defaults used when nothing is stored are set
	 * in addItemViews: push true, cover false, wifi-only true, progress true.
	 */
	public static final String PUSH_BOOK_UPDATE = "PushBookUpdate";
	public static final String SHOW_BOOK_COVER = "ShowBookCover";
	public static final String BATCH_DOWNLOAD_ONLY_WIFI = "BatchDownloadOnlyWifi";
	public static final String BATCH_DOWNLOAD_PROGRESS = "BatchDownloadProgress";

	LinearLayout mRootContentView;

	SettingsItemView mPushBookUpdateItemView;
	SettingsItemView mShowBookCoverItemView;
	SettingsItemView mBatchDownloadOnlyWifiItemView;
	SettingsItemView mBatchDownloadProgressItemView;
	SettingsItemView mDisclaimerItemView;
	SettingsItemView mShareItemView;
	SettingsItemView mCheckUpdateItemView;
	SettingsItemView mFeedbackItemView;
	SettingsItemView mClearCacheItemView;
	SettingsItemView mHelpItemView;

	/**
	 * Social service keyed by the package name; only the share row uses it.
	 */
	UMSocialService mController;

	/**
	 * Created with the no-argument constructor, so it posts to the Looper of the thread that
	 * builds the fragment. onClick uses it to re-enable views.
	 */
	Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mController = UMServiceFactory.getUMSocialService(getActivity()
				.getPackageName());
		Utils.initUmengSocial(getActivity(), mController, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Settings");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Settings");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup contentView = (ViewGroup) super.onCreateView(inflater,
				container, savedInstanceState);
		if (contentView == null) {
			contentView = (ViewGroup) inflater.inflate(
					R.layout.fragment_settings, container, false);
			// Rows go into the layout's first child, which must be a LinearLayout. Rows are built
			// only for a freshly inflated view.
			mRootContentView = (LinearLayout) contentView.getChildAt(0);
			addItemViews();
		}
		return contentView;
	}

	/**
	 * Row order here is display order, and each row gets this fragment as its click listener. The
	 * init overload taking a boolean is used for the rows that onClick later toggles, seeded from
	 * the stored preference. The one-argument form gives a row only a title.
	 */
	void addItemViews() {
		mPushBookUpdateItemView = new SettingsItemView(getActivity(), this);
		mPushBookUpdateItemView.init(R.string.setting_push_book_update_title,
				R.string.setting_push_book_update_subtitle, PreferenceUtil
						.getInstance().getBooleanPreference(PUSH_BOOK_UPDATE,
								true));
		mRootContentView.addView(mPushBookUpdateItemView);

		mShowBookCoverItemView = new SettingsItemView(getActivity(), this);
		mShowBookCoverItemView.init(R.string.setting_show_book_cover_title,
				R.string.setting_show_book_cover_subtitle, PreferenceUtil
						.getInstance()
						.getBooleanPreference(SHOW_BOOK_COVER, false));
		mRootContentView.addView(mShowBookCoverItemView);

		mBatchDownloadOnlyWifiItemView = new SettingsItemView(getActivity(),
				this);
		mBatchDownloadOnlyWifiItemView.init(
				R.string.setting_batch_download_only_wifi_title,
				R.string.setting_batch_download_only_wifi_subtitle,
				PreferenceUtil.getInstance().getBooleanPreference(
						BATCH_DOWNLOAD_ONLY_WIFI, true));
		mRootContentView.addView(mBatchDownloadOnlyWifiItemView);

		mBatchDownloadProgressItemView = new SettingsItemView(getActivity(),
				this);
		mBatchDownloadProgressItemView.init(
				R.string.setting_batch_download_progress_title,
				R.string.setting_batch_download_progress_subtitle,
				PreferenceUtil.getInstance().getBooleanPreference(
						BATCH_DOWNLOAD_PROGRESS, true));
		mRootContentView.addView(mBatchDownloadProgressItemView);

		mFeedbackItemView = new SettingsItemView(getActivity(), this);
		mFeedbackItemView.init(R.string.setting_feedback_title);
		mRootContentView.addView(mFeedbackItemView);

		mDisclaimerItemView = new SettingsItemView(getActivity(), this);
		mDisclaimerItemView.init(R.string.setting_disclaimer_title);
		mRootContentView.addView(mDisclaimerItemView);

		mClearCacheItemView = new SettingsItemView(getActivity(), this);
		mClearCacheItemView.init(R.string.setting_clear_cache_title);
		mRootContentView.addView(mClearCacheItemView);

		mCheckUpdateItemView = new SettingsItemView(getActivity(), this);
		// The update row shows the app version from Utils.getVersion as its subtitle.
		mCheckUpdateItemView.init(R.string.setting_check_update_title,
				Utils.getVersion(getActivity()));
		mRootContentView.addView(mCheckUpdateItemView);

		mShareItemView = new SettingsItemView(getActivity(), this);
		mShareItemView.init(R.string.setting_share_title,
				R.string.setting_share_subtitle);
		mRootContentView.addView(mShareItemView);

		mHelpItemView = new SettingsItemView(getActivity(), this);
		mHelpItemView.init(R.string.setting_help_title);
		mRootContentView.addView(mHelpItemView);
	}

	@Override
	public void onClick(final View view) {
		// The view is disabled before dispatch and re-enabled 1500 ms later by mHandler, so a
		// double tap in that window reaches no handler twice. A view that matches no row still
		// goes through this cycle.
		view.setEnabled(false);
		if (mPushBookUpdateItemView.getRootView() == view) {
			handlePushBookUpdateEvent();
		} else if (mShowBookCoverItemView.getRootView() == view) {
			handleShowBookCoverEvent();
		} else if (mBatchDownloadOnlyWifiItemView.getRootView() == view) {
			handleBatchDownloadOnlyWifiEvent();
		} else if (mBatchDownloadProgressItemView.getRootView() == view) {
			handleBatchDownloadProgressEvent();
		} else if (mDisclaimerItemView.getRootView() == view) {
			Intent i = new Intent(getActivity(), SettingsWebviewActivity.class);
			i.putExtra("title", getString(R.string.setting_disclaimer_title));
			i.putExtra("url", Configs.DISCLAIMER_URL);
			startActivity(i);
		} else if (mCheckUpdateItemView.getRootView() == view) {
			// Auto-popup is turned off so the listener set next decides what to show. The listener
			// must be set before forceUpdate starts the check.
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
					// The dialog and toasts use the application instance rather than the activity.
					// Status values other than 0 to 3 show nothing.
					switch (updateStatus) {
					case 0: // 有更新
						UmengUpdateAgent.showUpdateDialog(
								ShuchengApplication.getInstance(), updateInfo);
						break;
					case 1: // 无更新
						Toast.makeText(ShuchengApplication.getInstance(),
								"已经是最新版本，无须更新", Toast.LENGTH_SHORT).show();
						break;
					case 2: // none wifi
						Toast.makeText(ShuchengApplication.getInstance(),
								"当前网络不是wifi网络,请在wifi下更新", Toast.LENGTH_SHORT)
								.show();
						break;
					case 3: // time out
						Toast.makeText(ShuchengApplication.getInstance(),
								"检测超时，请稍后重试", Toast.LENGTH_SHORT).show();
						break;
					}
				}
			});
			UmengUpdateAgent.forceUpdate(getActivity());
		} else if (view == mFeedbackItemView.getRootView()) {
			new FeedbackAgent(getActivity()).startFeedbackActivity();
		} else if (view == mClearCacheItemView.getRootView()) {
			clearCache();
		} else if (view == mShareItemView.getRootView()) {
			// Opens the share panel that onCreate configured through Utils.initUmengSocial.
			mController.openShare(getActivity(), false);
		} else if (view == mHelpItemView.getRootView()) {
			Intent i = new Intent(getActivity(), SettingsWebviewActivity.class);
			i.putExtra("title", getString(R.string.setting_help_title));
			i.putExtra("url", Configs.HELP_URL);
			startActivity(i);
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setEnabled(true);
			}
		}, 1500);
	}

	private void handleShowBookCoverEvent() {
		mShowBookCoverItemView.toggle();
		PreferenceUtil.getInstance().updatePreference(SHOW_BOOK_COVER,
				mShowBookCoverItemView.isChecked());
	}

	private void handlePushBookUpdateEvent() {
		// The toggle comes first so that isChecked returns the new state, which is both stored and
		// used to start or stop push.
		mPushBookUpdateItemView.toggle();
		boolean on = mPushBookUpdateItemView.isChecked();
		PreferenceUtil.getInstance().updatePreference(PUSH_BOOK_UPDATE, on);
		if (on) {
			// Starting push takes the api_key meta value through Utils.getMetaValue; Utils.setTags
			// runs after it.
			PushManager.startWork(getActivity(),
					0,
					Utils.getMetaValue(getActivity(), "api_key"));
			Utils.setTags(getActivity());
		} else {
			PushManager.stopWork(getActivity());
		}
	}

	private void handleBatchDownloadOnlyWifiEvent() {
		mBatchDownloadOnlyWifiItemView.toggle();
		PreferenceUtil.getInstance().updatePreference(BATCH_DOWNLOAD_ONLY_WIFI,
				mBatchDownloadOnlyWifiItemView.isChecked());
	}

	private void handleBatchDownloadProgressEvent() {
		mBatchDownloadProgressItemView.toggle();
		PreferenceUtil.getInstance().updatePreference(BATCH_DOWNLOAD_PROGRESS,
				mBatchDownloadProgressItemView.isChecked());
	}

	/**
	 * Deleting the files in the app-private txt directory runs off the UI thread.
	 */
	private void clearCache() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Utils.deleteFileInDir(ShuchengApplication.getInstance().getDir(
						"txt", Context.MODE_PRIVATE));
				// The fragment may have been detached during the deletion, so the toast is skipped
				// when getActivity returns null. Otherwise it is posted to the UI thread.
				final Activity context = getActivity();
				if (context != null) {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context,
									R.string.setting_cache_cleared,
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
}
