/*
 * Shows a book chapter by chapter as drawn pages, and hosts the reader's menus for theme, font
 * size, brightness, night mode, batch download and update requests. A Book from the intent selects
 * what to read. loadBookData fetches the catalog and the chapter file through ApiClient on a
 * worker thread, then on the UI thread has BookPageFactory lay it out and draw the current page
 * into one shared bitmap that PageWidget displays. Page and chapter moves arrive through the
 * OnGotoPageListener callbacks from ReadPageView, and each ends in either a redraw or another
 * loadBookData call. mCatalogList, mChapterIndex and mChapter are shared by the loader and those
 * callbacks. init() must run before any load, because it creates the factory, the bitmap and the
 * page views.
 */
package com.sellano.shucheng;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.adsmogo.adapters.AdsMogoCustomEventPlatformEnum;
import com.adsmogo.adapters.AdsMogoInterstitialCustomEventPlatformAdapter;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.listener.AdsMogoListener;
import com.adsmogo.interstitial.AdsMogoInterstitialListener;
import com.adsmogo.interstitial.AdsMogoInterstitialManager;
import com.adsmogo.util.L;
import com.valdaza.apps.dialogs.EasyDialog;
import com.umeng.analytics.MobclickAgent;
import com.sellano.shucheng.db.BookDao;
import com.sellano.shucheng.exception.ShuchengException;
import com.sellano.shucheng.listener.OnGotoPageListener;
import com.sellano.shucheng.model.Book;
import com.sellano.shucheng.model.Catalog;
import com.sellano.shucheng.net.ApiClient;
import com.sellano.shucheng.net.Configs;
import com.sellano.shucheng.ui.CommonTitleBar;
import com.sellano.shucheng.ui.LoadingView;
import com.sellano.shucheng.ui.MyLinearLayout;
import com.sellano.shucheng.ui.MyRelativeLayout;
import com.sellano.shucheng.ui.PageWidget;
import com.sellano.shucheng.ui.ReadPageView;
import com.sellano.shucheng.utils.BookPageFactory;
import com.sellano.shucheng.utils.DisplayUtils;
import com.sellano.shucheng.utils.PreferenceUtil;
import com.sellano.shucheng.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 读小说.
 *
 */
public class ReadActivity extends Activity implements OnGotoPageListener,
    LoadingView.RetryLoadCallback, View.OnTouchListener, View.OnClickListener {
  /** 目录缓存有效期（8小时）. */
  public static final long CATALOG_CACHE_TTL = 8 * 60 * 60 * 1000L;
  /** 章节缓存有效期（永久）. */
  public static final long CHAPTER_CACHE_TTL = Integer.MAX_VALUE;
  /** 原网页地址缓存有效期（永久）. */
  public static final long WEBURL_CACHE_TTL = Integer.MAX_VALUE;
  /** 最小字体. */
  static final int MIN_FONT = 12;
  /** 最大字体. */
  static final int MAX_FONT = 60;
  /** 书籍数据加载结果：异常. */
  public static final int LOAD_RESULT_EXCEPTION = 0;
  /** 书籍数据加载结果：空. */
  public static final int LOAD_RESULT_EMPTY = 1;
  /** 书籍数据加载结果：成功. */
  public static final int LOAD_RESULT_SUCCESS = 2;
  /** 书籍数据加载结果：读取sd卡错误. */
  public static final int LOAD_RESULT_SDCARD_ERROR = 4;
  /** 下载当前章节之后的50章. */
  final static int DOWNLOAD_50 = 0;
  /** 下载当前章节之后的全部章节. */
  final static int DOWNLOAD_LEFT = 1;
  /** 下载全部章节. */
  final static int DOWNLOAD_ALL = 2;

  /** pageWidget. */
  PageWidget mPageWidget;
  /** pageview. */
  ReadPageView mReadPageView;
  /** 书籍页面渲染工厂. */
  BookPageFactory mBookPageFactory;
  /** 书籍. */
  Book mBook;
  /** 章节. */
  Catalog mChapter;
  /** 下标章节数. */
  int mChapterIndex = 0;
  /** 书籍目录列表. */
  List<Catalog> mCatalogList;
  /** 屏幕宽度. */
  int mScreenWidth;
  /** 屏幕高度. */
  int mScreenHeight;
  /** 当前显示的位图. */
  Bitmap mCurPageBitmap;
  /** 当前画布. */
  Canvas mCurPageCanvas;

  /** loadingView. */
  LoadingView mLoadingView;
  /** 根布局，统一设置阅读背景. */
  View mReadRootLayout;
  /** 公共标题管理. */
  CommonTitleBar mCommonTitleBar;
  /** 顶部更多菜单View. */
  LinearLayout mMenuTopMoreLayout;
  /** 阅读主要布局. */
  RelativeLayout mReadLayout;

  /** 阅读相关菜单View. */
  LinearLayout mReadBottomLayout;
  /** 顶部主菜单View. */
  LinearLayout mMenuMainLayout;
  // 原网页按钮
  Button mMenuTopWebsiteUrl;
  // 评论按钮
  Button mMenuTopComment;
  /** 目录. */
  MyLinearLayout mReadMenuCatalog;
  /** 设置. */
  MyLinearLayout mReadMenuSettings;
  /** 切换阅读模式. */
  MyLinearLayout mReadMenuMode;
  /** 切换阅读模式图标. */
  ImageView mReadMenuModeIcon;
  /** 切换阅读模式文字. */
  TextView mReadMenuModeName;
  /** 刷新. */
  MyLinearLayout mReadMenuTxtRefresh;
  /** 下载. */
  MyLinearLayout mReadMenuTxtDownload;
  /** 阅读背景主题样式. */
  MyRelativeLayout mReadTheme0;
  /**
   * Theme swatches 1 to 6; getViewByTheme maps the theme index to the matching field, and the
   * first child of each swatch carries the highlight background.
   */
  MyRelativeLayout mReadTheme1;
  MyRelativeLayout mReadTheme2;
  MyRelativeLayout mReadTheme3;
  MyRelativeLayout mReadTheme4;
  MyRelativeLayout mReadTheme5;
  MyRelativeLayout mReadTheme6;

  /** 减小文字. */
  ImageView mImgFontZoomOut;
  /** 增加文字. */
  ImageView mImgFontZoomIn;
  /** 亮度条. */
  SeekBar mBrightnessSeekbar;
  /** 使用系统亮度. */
  MyLinearLayout mBrightnessSystemLayout;
  /** 使用系统亮度CheckBox. */
  CheckBox mBrightnessSystemCheckBox;
  /** 系统自带亮度. */
  int mSystemBrightness;

  /** 广告. */
  AdsMogoLayout mAdsMogoLayout;
  /** 广告容器UI. */
  FrameLayout mTopLayout;
  /**
   * Holds the banner ad when the application is not in verify mode; mTopLayout holds it otherwise,
   * and the other container is set to GONE.
   */
  FrameLayout mBottomLayout;
  /** 自家网页广告展示View. */
  WebView mSelfWebview;
  /**
   * Slogan text under the fallback web page; its background and text colour follow the reading
   * theme through refreshBg.
   */
  TextView mTxtSelfWeburl;

  /** 对话框. */
  EasyDialog mEasyDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps the display on for as long as this window is shown, so the screen does not time out
    // during long reading.
    getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // 关闭广告SDK调试日志
    L.debug = false;
    // Every findViewById below depends on this layout being set first.
    setContentView(R.layout.activity_read);

    mReadRootLayout = findViewById(R.id.read_root_layout);
    mCommonTitleBar = (CommonTitleBar) findViewById(R.id.menu_top);
    mMenuTopMoreLayout = (LinearLayout) findViewById(R.id.menu_top_more);
    mMenuTopWebsiteUrl = (Button) findViewById(R.id.menu_top_websiteurl);
    mMenuTopComment = (Button) findViewById(R.id.menu_top_comment);

    mReadBottomLayout = (LinearLayout) findViewById(R.id.read_bottom_menu);
    mReadMenuCatalog = (MyLinearLayout) findViewById(R.id.menu_catalog);
    mReadMenuSettings = (MyLinearLayout) findViewById(R.id.menu_settings);
    mReadMenuMode = (MyLinearLayout) findViewById(R.id.menu_mode);
    mReadMenuModeIcon = (ImageView) findViewById(R.id.menu_mode_icon);
    mReadMenuModeName = (TextView) findViewById(R.id.menu_mode_name);
    mReadMenuTxtRefresh = (MyLinearLayout) findViewById(R.id.menu_txt_refresh);
    mReadMenuTxtDownload = (MyLinearLayout) findViewById(R.id.menu_txt_download);
    mMenuMainLayout = (LinearLayout) findViewById(R.id.menu_main_layout);

    mReadTheme0 = (MyRelativeLayout) findViewById(R.id.read_theme0);
    mReadTheme1 = (MyRelativeLayout) findViewById(R.id.read_theme1);
    mReadTheme2 = (MyRelativeLayout) findViewById(R.id.read_theme2);
    mReadTheme3 = (MyRelativeLayout) findViewById(R.id.read_theme3);
    mReadTheme4 = (MyRelativeLayout) findViewById(R.id.read_theme4);
    mReadTheme5 = (MyRelativeLayout) findViewById(R.id.read_theme5);
    mReadTheme6 = (MyRelativeLayout) findViewById(R.id.read_theme6);

    mImgFontZoomOut = (ImageView) findViewById(R.id.img_font_zoom_out);
    mImgFontZoomIn = (ImageView) findViewById(R.id.img_font_zoom_in);

    mBrightnessSeekbar = (SeekBar) findViewById(R.id.brightness_seekbar);
    mBrightnessSystemLayout = (MyLinearLayout) findViewById(R.id.brightness_system_layout);
    mBrightnessSystemCheckBox = (CheckBox) findViewById(R.id.brightness_system_checkbox);

    mReadLayout = (RelativeLayout) findViewById(R.id.readlayout);
    mLoadingView = (LoadingView) findViewById(R.id.loading_view);
    mBottomLayout = (FrameLayout) findViewById(R.id.bottom_layout);
    mTopLayout = (FrameLayout) findViewById(R.id.top_layout);
    mSelfWebview = (WebView) findViewById(R.id.read_self_webview);
    mTxtSelfWeburl = (TextView) findViewById(R.id.read_self_weburl);
    // Set before any load starts, so the retry button in an empty or error state can call
    // onRetryLoad.
    mLoadingView.setRetryLoadCallback(this);

    Intent intent = getIntent();
    if (intent != null) {
      // The book arrives serialized in the "book" extra; without it the activity has nothing to
      // show and closes.
      mBook = (Book) intent.getSerializableExtra("book");
      if (mBook == null) {
        finish();
      } else {
        // init must come before loadBookData, because the loader draws through mBookPageFactory,
        // mCurPageCanvas and mPageWidget, all of which init creates.
        init();

        // 未指定章节时恢复上次阅读的章节，否则从该章节第一页开始
        mChapterIndex = intent.getIntExtra("chapter", -1);
        // A value of -1 means the caller gave no chapter. Otherwise the saved page for this book
        // is set to 0, because loadBookData with delta 0 reads that saved page to decide where to
        // open.
        if (mChapterIndex < 0) {
          mChapterIndex =
              PreferenceUtil.getInstance().getIntPreference(
                  String.format("KEY_LAST_READ_CHAPTER_%s", mBook.mId), 0);
        } else {
          PreferenceUtil.getInstance().updatePreference(
              String.format("KEY_LAST_READ_PAGE_%s", mBook.mId), 0);
        }

        // Records a "read" analytics event tagged with the book name.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("name", mBook.mName);
        MobclickAgent.onEvent(this, "read", map);

        // Delta 0 loads the chapter at mChapterIndex itself; false allows cached chapter content
        // to be used.
        loadBookData(0, false);

        // The interstitial ad is set up only after a book is confirmed, so a missing book finishes
        // before any ad code runs.
        initAdsMogoInterstitial();
      }
    } else {
      finish();
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if (intent != null) {
      // The book and chapter are taken from the new intent the same way as in onCreate. Views are
      // reused; the catalog and the page factory belong to the previous book and are made anew.
      mBook = (Book) intent.getSerializableExtra("book");
      if (mBook == null) {
        finish();
      } else {
        // Clearing the list makes loadBookData fetch the new book's catalog instead of reusing the
        // old one.
        mCatalogList = null;
        // The width and height still come from the first init, so the new factory draws into the
        // same bitmap size that PageWidget was built with.
        mBookPageFactory =
            new BookPageFactory(this, mScreenWidth, mScreenHeight, mBook, mReadPageView);
        mChapterIndex = intent.getIntExtra("chapter", -1);
        if (mChapterIndex < 0) {
          mChapterIndex =
              PreferenceUtil.getInstance().getIntPreference(
                  String.format("KEY_LAST_READ_CHAPTER_%s", mBook.mId), 0);
        } else {
          PreferenceUtil.getInstance().updatePreference(
              String.format("KEY_LAST_READ_PAGE_%s", mBook.mId), 0);
        }

        // Any menu left open from the previous book is closed before the new book loads.
        hideMenu();

        loadBookData(0, false);
      }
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

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The bitmap is shared by mCurPageCanvas and PageWidget, so its memory is released only once,
    // when the activity goes away, and only if it has not been recycled already.
    if (null != mCurPageBitmap && !mCurPageBitmap.isRecycled()) {
      mCurPageBitmap.recycle();
    }
  }

  void init() {
    // Measures the drawable area, builds the shared page bitmap, adds the two page views to
    // mReadLayout, and then sets up the background, menus and ads that depend on the factory.
    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    Rect frame = new Rect();
    getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

    mScreenWidth = dm.widthPixels;
    // Removes the status bar and a 60dp strip from the display height. For example, a 1920px
    // display with a 72px status bar at density 3 gives 1920 - 72 - 180 = 1668px of page height.
    mScreenHeight = dm.heightPixels - getStatusBarHeight() - (int) DisplayUtils.dp2px(this, 60.0F);

    // One ARGB_8888 bitmap is the single drawing target. The factory draws into it through
    // mCurPageCanvas, and PageWidget shows it, so a redraw is a doDraw followed by postInvalidate.
    mCurPageBitmap = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
    mCurPageCanvas = new Canvas(mCurPageBitmap);

    mReadPageView = new ReadPageView(this);
    // The same id is used at the ABOVE rule below to put PageWidget above this view, so both
    // places must change together.
    mReadPageView.setId(4671);
    RelativeLayout.LayoutParams readPageParams =
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    // ReadPageView sits at the bottom of the reading area and reports navigation through this
    // activity's OnGotoPageListener methods.
    readPageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    mReadLayout.addView(mReadPageView, readPageParams);
    mReadPageView.setOnGotoPageListener(this);

    mPageWidget = new PageWidget(this, mScreenWidth, mScreenHeight);
    mPageWidget.setBitmaps(mCurPageBitmap);
    RelativeLayout.LayoutParams pageWidgetParams =
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    pageWidgetParams.addRule(RelativeLayout.ABOVE, 4671);
    mReadLayout.addView(mPageWidget, pageWidgetParams);
    // Touches on the page go to onTouch, which toggles the menus when the user taps the centre of
    // the page.
    mPageWidget.setOnTouchListener(this);

    // The factory receives ReadPageView so it can work with that view while laying out pages.
    mBookPageFactory =
        new BookPageFactory(this, mScreenWidth, mScreenHeight, mBook, mReadPageView);

    // refreshBg and initMenu both read the theme, night mode and font size from the factory, so
    // they must run after it exists.
    refreshBg();

    initMenu();

    initSelfWebView();

    initAdsMogoView();
  }

  /**
   * 加载自家网站的推广页.
   * <p>
   * 采用WebView显示，"ads:"开头的链接跳转到外部浏览器中打开。
   * </p>
   */
  void initSelfWebView() {
    // The promotion page needs JavaScript. The client is attached after loadUrl, so only
    // navigation that happens after this point goes through the overrides below.
    mSelfWebview.getSettings().setJavaScriptEnabled(true);
    mSelfWebview.loadUrl(Configs.AD_URL);

    mSelfWebview.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("ads:")) {
          String realUrl = url.substring(4, url.length());
          Intent it = new Intent(Intent.ACTION_VIEW);
          it.setData(Uri.parse(realUrl));
          startActivity(it);
        } else {
          // 其它链接在该webview中显示
          view.loadUrl(url);
        }
        // Returning true tells WebView the URL has been dealt with here, whether it went to an
        // outside app or was loaded again in this view.
        return true;
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // The web view is hidden only when the failing URL begins with the configured ad page
        // address; errors on any other URL leave it visible.
        if (failingUrl.startsWith(Configs.AD_URL)) {
          mSelfWebview.setVisibility(View.GONE);
        }
      }
    });

    mTxtSelfWeburl.setTextSize(15.0F);
    // The slogan is HTML from the application, and LinkMovementMethod makes its links tappable
    // inside the TextView.
    mTxtSelfWeburl.setText(Html.fromHtml(ShuchengApplication.getInstance().getSiteSlogan()));
    mTxtSelfWeburl.setMovementMethod(LinkMovementMethod.getInstance());
    // 根据不同的主题设置不同的颜色
    mTxtSelfWeburl.setTextColor(mBookPageFactory.getTextColor());
  }

  void initBrightness() {
    // Keeps the brightness that was in effect on entry, so checking "use system brightness" can
    // return the screen to it.
    mSystemBrightness = DisplayUtils.getScreenBrightness(this);
    // 默认亮度为10
    int brightness = PreferenceUtil.getInstance().getIntPreference("brightness", 10);
    // The progress is set before the seek bar listener is attached, so this first value neither
    // unchecks the system box nor writes the preference again.
    mBrightnessSeekbar.setProgress(brightness);

    // The checkbox starts out matching the device's auto-brightness setting. Its listener is
    // attached afterwards, so this setChecked does not start or stop auto brightness.
    if (DisplayUtils.isAutoBrightness(this)) {
      mBrightnessSystemCheckBox.setChecked(true);
    } else {
      // 如果之前不是自动亮度调节，那么就将亮度恢复到之前手动调节亮度的值
      mBrightnessSystemCheckBox.setChecked(false);
      DisplayUtils.setBrightness(this, brightness);
    }

    mBrightnessSystemCheckBox
        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
              DisplayUtils.startAutoBrightness(ReadActivity.this);
              // 选中将使用系统亮度，系统亮度调到进入app之前的亮度
              DisplayUtils.setBrightness(ReadActivity.this, mSystemBrightness);
            } else {
              DisplayUtils.stopAutoBrightness(ReadActivity.this);
              // 不选中将使用手动亮度，亮度调到之前保存的手动调节的亮度值
              int brightness =
                  PreferenceUtil.getInstance().getIntPreference("brightness", 10);
              // Setting the progress here fires onProgressChanged, which writes the same value
              // back to the preference and applies it again.
              mBrightnessSeekbar.setProgress(brightness);
              DisplayUtils.setBrightness(ReadActivity.this, brightness);
            }
          }
        });

    mBrightnessSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Moving the bar by hand unchecks the system box. If the box was checked, its listener
        // stops auto brightness before the manual level is applied.
        mBrightnessSystemCheckBox.setChecked(false);
        PreferenceUtil.getInstance().updatePreference("brightness", progress);
        DisplayUtils.setBrightness(ReadActivity.this, progress);
      }
    });
  }

  void initMenu() {
    // 设置顶部标题
    mCommonTitleBar.setTitle(getString(R.string.bottombar_store));
    // Adds the redownload and more-menu buttons to the shared title bar.
    addOperationButton();
    mMenuTopWebsiteUrl.setOnClickListener(this);
    mMenuTopComment.setOnClickListener(this);

    mReadBottomLayout.setOnClickListener(this);

    mReadMenuCatalog.setOnClickListener(this);
    mReadMenuSettings.setOnClickListener(this);
    mReadMenuMode.setOnClickListener(this);
    mReadMenuTxtRefresh.setOnClickListener(this);
    mReadMenuTxtDownload.setOnClickListener(this);

    // The settings panel gets this activity as its click listener as well, so taps on its
    // background land in onClick.
    mMenuMainLayout.setOnClickListener(this);

    mReadTheme0.setOnClickListener(this);
    mReadTheme1.setOnClickListener(this);
    mReadTheme2.setOnClickListener(this);
    mReadTheme3.setOnClickListener(this);
    mReadTheme4.setOnClickListener(this);
    mReadTheme5.setOnClickListener(this);
    mReadTheme6.setOnClickListener(this);

    mImgFontZoomOut.setOnClickListener(this);
    mImgFontZoomIn.setOnClickListener(this);

    mBrightnessSystemLayout.setOnClickListener(this);

    // The mode button always offers the opposite mode. In night mode it shows the normal-mode icon
    // and text, and otherwise the night-mode ones.
    if (mBookPageFactory.isNightMode()) {
      mReadMenuModeIcon.setImageResource(R.drawable.ic_read_mode_normal);
      mReadMenuModeName.setText(R.string.readmode_normal);
    } else {
      mReadMenuModeIcon.setImageResource(R.drawable.ic_read_mode_night);
      mReadMenuModeName.setText(R.string.readmode_night);
    }

    initBrightness();
    initFontMenu();
  }

  private void initFontMenu() {
    // The limits are compared in pixels: 2 × MIN_FONT = 24dp and 72dp, each turned into pixels by
    // dp2px. At or below 24dp only zoom-in is enabled; at or above 72dp only zoom-out is enabled.
    if (mBookPageFactory.mFontSize <= DisplayUtils.dp2px(this, MIN_FONT * 2)) {
      mImgFontZoomOut.setEnabled(false);
      mImgFontZoomIn.setEnabled(true);
    } else if (mBookPageFactory.mFontSize >= DisplayUtils.dp2px(this, 72.0F)) {
      mImgFontZoomOut.setEnabled(true);
      mImgFontZoomIn.setEnabled(false);
    } else {
      mImgFontZoomOut.setEnabled(true);
      mImgFontZoomIn.setEnabled(true);
    }
  }

  @Override
  public void onClick(View v) {
    // Each id is tested on its own. Views have distinct ids, so at most one branch runs per click.
    if (v.getId() == R.id.menu_catalog) {
      Intent intent = new Intent(this, BookCatalogActivity.class);
      intent.putExtra("book", mBook);
      startActivity(intent);
      hideMainMenu();
    }

    if (v.getId() == R.id.menu_mode) {
      switchReadMode();
    }

    if (v.getId() == R.id.menu_settings) {
      if (isMainMenuShown()) {
        hideMainMenu();
      } else {
        showMainMenu();
      }
    }

    if (v.getId() == R.id.menu_txt_refresh) {
      urgeUpdate();
    }

    if (v.getId() == R.id.menu_txt_download) {
      handleDownload();
    }

    if (v.getId() == R.id.read_theme0) {
      setReadTheme(0);
    }

    if (v.getId() == R.id.read_theme1) {
      setReadTheme(1);
    }

    if (v.getId() == R.id.read_theme2) {
      setReadTheme(2);
    }

    if (v.getId() == R.id.read_theme3) {
      setReadTheme(3);
    }

    if (v.getId() == R.id.read_theme4) {
      setReadTheme(4);
    }

    if (v.getId() == R.id.read_theme5) {
      setReadTheme(5);
    }

    if (v.getId() == R.id.read_theme6) {
      setReadTheme(6);
    }

    if (v.getId() == R.id.img_font_zoom_out) {
      // The font size changes by 2 per tap, in the same units as mFontSize.
      setTextSize(-2);
    }

    if (v.getId() == R.id.img_font_zoom_in) {
      setTextSize(2);
    }

    if (v.getId() == R.id.brightness_system_layout) {
      // Tapping the row flips the checkbox, and that fires its listener, which switches between
      // system and manual brightness.
      mBrightnessSystemCheckBox.setChecked(!mBrightnessSystemCheckBox.isChecked());
    }

    if (v.getId() == R.id.menu_top_websiteurl) {
      gotoWebsitePage();
    }

    if (v.getId() == R.id.menu_top_comment) {
      gotoComment();
    }
  }

  private void gotoWebsitePage() {
    hideMenu();
    // 显示加载图标
    mLoadingView.onLoading();
    // The source URL lookup may go to the network, so it runs off the UI thread. The browser
    // launch and the toast are posted back to the UI thread.
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          final String webUrl =
              ApiClient
                  .loadWebUrl(ReadActivity.this, mBook.mId, mChapter.mId, WEBURL_CACHE_TTL);
          if (TextUtils.isEmpty(webUrl) || !webUrl.startsWith("http://")) {
            throw new ShuchengException();
          }
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Uri uri = Uri.parse(webUrl);
              Intent it = new Intent(Intent.ACTION_VIEW, uri);
              startActivity(it);
            }
          });
        } catch (ShuchengException e) {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Toast.makeText(ReadActivity.this, R.string.fail_to_get_source_webpage_url,
                  Toast.LENGTH_SHORT).show();
            }
          });
        } finally {
          // Runs on success and on ShuchengException alike, so the loading indicator is cleared on
          // both paths.
          mLoadingView.onSuccess();
        }
      }
    }).start();
  }

  private void gotoComment() {
    hideMenu();
    Intent intent = new Intent(this, CommentActivity.class);
    intent.putExtra("book", mBook);
    startActivity(intent);
  }

  private void handleDownload() {
    // The checks run in a fixed order: catalog present, not already on the last chapter, network
    // up, Wi-Fi-only rule, and then a warning for mobile data.
    if (mCatalogList == null || mCatalogList.size() == 0) {
      Toast.makeText(this, R.string.if_no_chapter, Toast.LENGTH_SHORT).show();
      return;
    }

    // On the last index there are no later chapters, and both "after current" options would
    // download nothing.
    if (mChapterIndex >= mCatalogList.size() - 1) {
      Toast.makeText(this, R.string.download_if_last_chapter, Toast.LENGTH_SHORT).show();
      return;
    }

    if (!Utils.isNetworkConnected(this)) {
      Toast.makeText(this, R.string.network_problem_tips, Toast.LENGTH_SHORT).show();
      return;
    }

    // 批量下载需要提示没有连接wifi
    if (!Utils.isWifiConnected(this)
        && PreferenceUtil.getInstance().getBooleanPreference("BatchDownloadOnlyWifi", true)) {
      Toast.makeText(this, R.string.download_if_only_wifi_open, Toast.LENGTH_LONG).show();
      return;
    }

    // 移动网络下需要确认是否继续下载
    if (!Utils.isWifiConnected(this) && Utils.isMobileConnected(this)) {
      mEasyDialog = new EasyDialog.Builder(this).setBackground(R.drawable.dialog_bg)
          .setIcon(R.drawable.ic_alert).setTitle(R.string.download_alert_in_mobile_network_title)
          .setMessage(R.string.download_alert_in_mobile_network_message)
          .setPositiveButton(R.string.download_alert_in_mobile_network_continue,
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  showDownloadDialog();
                }
              }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          }).create();
      mEasyDialog.hideButtonDividers();
      mEasyDialog.show();
    } else {
      // wifi的情况下直接给予开始下载
      showDownloadDialog();
    }

  }

  private void showDownloadDialog() {
    HashMap<String, String> map = new HashMap<String, String>();
    map.put("adName", mBook.mName);
    MobclickAgent.onEvent(ShuchengApplication.getInstance(), "download", map);
    hideMenu();
    final String[] options;
    // The count leaves out the current chapter. With 100 chapters at index 49 it is 50, so the "50"
    // option is shown, and DOWNLOAD_50 then yields the 50 chapters after it.
    if ((mCatalogList.size() - mChapterIndex - 1) >= 50) {
      options = new String[] { "后面50章", "后面全部", "全部" };
    } else {
      options = new String[] { "后面全部", "全部" };
    }

    mEasyDialog =
        new EasyDialog.Builder(this).setBackground(R.drawable.dialog_bg)
            .setIcon(R.drawable.ic_alert).setTitle(R.string.dialog_download_title)
            .setItems(options, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // 组装好要下载的章节数
                final String[] ids;
                // The list position maps to a download type. With three options, positions 0, 1
                // and 2 match DOWNLOAD_50, DOWNLOAD_LEFT and DOWNLOAD_ALL directly. With two,
                // position 0 becomes DOWNLOAD_LEFT (1) and position 1 becomes DOWNLOAD_ALL (2).
                if (options.length == 3) {
                  ids = extractDownloadChapterIds(which);
                } else {
                  ids = extractDownloadChapterIds(which + 1);
                }
                if (ids != null && ids.length > 0) {
                  runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      Intent downloadServiceIntent =
                          new Intent("com.sellano.shucheng.ACTION_BATCH_DOWNLOAD_CHAPTERS");
                      // Limiting the custom action to this app's package makes the intent
                      // explicit, so only this app's service can receive the batch download
                      // request.
                      downloadServiceIntent.setPackage(getPackageName());
                      Bundle bundle = new Bundle();
                      bundle.putSerializable("book", mBook);
                      // The service gets the book and the chapter ids in the order of the catalog.
                      bundle.putStringArray("chapters", ids);
                      downloadServiceIntent.putExtras(bundle);
                      startService(downloadServiceIntent);
                    }
                  });
                }
                dialog.dismiss();
              }
            }).setListItemTextColor(getResources().getColor(R.color.light_theme_text))
            .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            }).create();
    mEasyDialog.hideButtonDividers();
    mEasyDialog.show();
  }

  String[] extractDownloadChapterIds(int type) {
    // Builds the ids to download from mCatalogList. A null catalog gives an empty array, which the
    // dialog then ignores.
    List<String> ids = new ArrayList<String>();
    if (mCatalogList != null) {
      int start = 0;
      // DOWNLOAD_ALL starts at index 0; both other types start at the chapter after the current
      // one.
      if (type != DOWNLOAD_ALL) {
        start = mChapterIndex + 1;
      }

      for (int i = start; i < mCatalogList.size(); i++) {
        ids.add(mCatalogList.get(i).mId);
        // For example, with 100 chapters and the current index 10, DOWNLOAD_50 takes indices 11 to
        // 60, DOWNLOAD_LEFT takes 11 to 99 (89 ids), and DOWNLOAD_ALL takes all 100.
        if (type == DOWNLOAD_50 && ids.size() >= 50) {
          break;
        }
      }
    }
    return ids.toArray(new String[0]);
  }

  void switchReadMode() {
    // Flips the factory's night mode, sets the button to offer the other mode, and redraws the
    // page.
    boolean isNightMode = mBookPageFactory.isNightMode();
    mBookPageFactory.setIsNightMode(!isNightMode);
    if (mBookPageFactory.isNightMode()) {
      mReadMenuModeIcon.setImageResource(R.drawable.ic_read_mode_normal);
      mReadMenuModeName.setText(R.string.readmode_normal);
    } else {
      mReadMenuModeIcon.setImageResource(R.drawable.ic_read_mode_night);
      mReadMenuModeName.setText(R.string.readmode_night);
    }

    invalidate();
  }

  void setReadTheme(int theme) {
    // The factory keeps the theme. The swatch highlights are then all cleared and set only on the
    // chosen one.
    mBookPageFactory.setTheme(theme);

    mReadTheme0.getChildAt(0).setBackgroundResource(0);
    mReadTheme1.getChildAt(0).setBackgroundResource(0);
    mReadTheme2.getChildAt(0).setBackgroundResource(0);
    mReadTheme3.getChildAt(0).setBackgroundResource(0);
    mReadTheme4.getChildAt(0).setBackgroundResource(0);
    mReadTheme5.getChildAt(0).setBackgroundResource(0);
    mReadTheme6.getChildAt(0).setBackgroundResource(0);

    ViewGroup themeView = getViewByTheme(theme);
    // getViewByTheme returns null for an index outside 0 to 6; in that case no swatch is
    // highlighted.
    if (themeView != null) {
      themeView.getChildAt(0).setBackgroundResource(R.drawable.readbg_theme_highlight);
    }

    // After any theme pick the mode button goes back to its night-mode icon and text, whatever
    // mode the factory reports.
    mReadMenuModeIcon.setImageResource(R.drawable.ic_read_mode_night);
    mReadMenuModeName.setText(R.string.readmode_night);
    invalidate();
  }

  ViewGroup getViewByTheme(int theme) {
    // Only indices 0 to 6 map to a swatch; callers must allow for null.
    MyRelativeLayout themeLayout;
    switch (theme) {
    case 0:
      themeLayout = mReadTheme0;
      break;
    case 1:
      themeLayout = mReadTheme1;
      break;
    case 2:
      themeLayout = mReadTheme2;
      break;
    case 3:
      themeLayout = mReadTheme3;
      break;
    case 4:
      themeLayout = mReadTheme4;
      break;
    case 5:
      themeLayout = mReadTheme5;
      break;
    case 6:
      themeLayout = mReadTheme6;
      break;
    default:
      themeLayout = null;
      break;
    }
    return themeLayout;
  }

  public void setTextSize(int delta) {
    // The read position is saved as a fraction before the resize, because the number of pages
    // changes once the font size does.
    float readPercent = mBookPageFactory.getReadPercent();
    mBookPageFactory.setTextSize(mBookPageFactory.mFontSize + delta);

    // 由于界面的总页数已经变化，需要重新确定当前对应的页码
    mBookPageFactory.gotoPage((int) (mBookPageFactory.getPageCount() * readPercent));

    // The zoom buttons are checked again against the new size before the page is redrawn.
    initFontMenu();
    invalidate();
  }

  void invalidate() {
    // The background goes first, then the page is drawn into the shared bitmap. postInvalidate
    // asks PageWidget to repaint that bitmap.
    refreshBg();
    mBookPageFactory.doDraw(mCurPageCanvas);
    mPageWidget.postInvalidate();
  }

  void addOperationButton() {
    // Redownload reloads the current chapter with refresh set to true, which bypasses the chapter
    // cache and opens at page 0.
    Button btnReDownload = new Button(this);
    btnReDownload.setText(R.string.redownload_chapter);
    btnReDownload.setGravity(Gravity.CENTER_VERTICAL);
    btnReDownload.setBackgroundResource(R.drawable.title_back_background_selector);
    btnReDownload.setTextColor(getResources().getColor(R.color.fenlei_item_bg_normal));
    btnReDownload.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        hideMenu();
        loadBookData(0, true);
      }
    });

    Button btnShowMoreMenu = new Button(this);
    btnShowMoreMenu.setGravity(Gravity.CENTER_VERTICAL);
    btnShowMoreMenu.setBackgroundResource(R.drawable.more_btn_selector);
    btnShowMoreMenu.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The more-menu button toggles the top more menu between VISIBLE and GONE.
        if (mMenuTopMoreLayout.getVisibility() == View.VISIBLE) {
          mMenuTopMoreLayout.setVisibility(View.GONE);
        } else {
          mMenuTopMoreLayout.setVisibility(View.VISIBLE);
        }
      }
    });

    mCommonTitleBar.addOperation(btnReDownload, btnShowMoreMenu);
  }

  /**
   * 催更.
   * <p>
   * 一小时至多只能催更一次.
   * </p>
   */
  void urgeUpdate() {
    hideMenu();
    // A book that is not ongoing only gets a toast, and no request is sent.
    if (!mBook.isLianzai()) {
      Toast.makeText(this, R.string.urge_update_wanben, Toast.LENGTH_SHORT).show();
    } else {
      long lastUrgeUpdateTime = PreferenceUtil.getInstance().getLastUrgeUpdateTime(mBook);
      // The current time is turned into seconds before it is compared with the stored time, so the
      // wait is 3600 seconds measured from the last successful request.
      if (System.currentTimeMillis() / 1000L - lastUrgeUpdateTime < 60 * 60) {
        Toast.makeText(this, R.string.urge_update_one_time_one_hour, Toast.LENGTH_SHORT).show();
        return;
      }

      HashMap<String, String> map = new HashMap<String, String>();
      map.put("adName", mBook.mName);
      MobclickAgent.onEvent(ShuchengApplication.getInstance(), "urgeupdate", map);
      mLoadingView.onLoading();
      new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            // The request runs on a worker thread. The time is stored only after the server
            // reports success, so a failed attempt does not start a new one-hour wait.
            boolean success = ApiClient.urgeUpdate(ReadActivity.this, mBook.mId);
            if (success) {
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  PreferenceUtil.getInstance().updateUrgeUpdateTime(mBook);
                  Toast.makeText(ReadActivity.this, R.string.urge_update_success,
                      Toast.LENGTH_SHORT).show();
                }
              });
            } else {
              throw new ShuchengException();
            }
          } catch (Exception e) {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                Toast.makeText(ReadActivity.this, R.string.urge_update_failure, Toast.LENGTH_SHORT).show();
              }
            });
          } finally {
            // Runs after both success and failure, so the loading indicator does not stay up.
            mLoadingView.onSuccess();
          }
        }
      }).start();
    }
  }

  /**
   * 获取当前的状态栏高度.
   */
  public int getStatusBarHeight() {
    int statusBarHeight = 0;
    try {
      // Reads the status bar height through reflection on a platform-internal dimension. Any
      // failure falls back to 0, and the page is then measured with no status bar deducted.
      Class<?> clazz = Class.forName("com.android.internal.R$dimen");
      Object instance = clazz.newInstance();
      int height = Integer.parseInt(clazz.getField("status_bar_height").get(instance).toString());
      // The reflected field holds a resource id, and getDimensionPixelSize turns it into pixels
      // for this device.
      statusBarHeight = getResources().getDimensionPixelSize(height);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return statusBarHeight;
  }

  private void refreshBg() {
    // The same background resource is used for the root, the loading view and the slogan, the
    // slogan takes the page's text colour, and the current theme's highlight is set again.
    mReadRootLayout.setBackgroundResource(mBookPageFactory.getBgRes());
    mLoadingView.setReadBackground(mBookPageFactory.getBgRes());
    mTxtSelfWeburl.setBackgroundResource(mBookPageFactory.getBgRes());
    mTxtSelfWeburl.setTextColor(mBookPageFactory.getTextColor());
    // refreshBg runs from init and from each invalidate. The swatch highlight therefore follows
    // the theme the factory holds at the moment.
    ViewGroup themeView = getViewByTheme(mBookPageFactory.getTheme());
    if (themeView != null) {
      themeView.getChildAt(0).setBackgroundResource(R.drawable.readbg_theme_highlight);
    }
  }

  /**
   * 目录未加载时获取书籍目录(优先从本地缓存获取), 目录为空则显示无数据提示;<br>
   * 再尝试获取章节内容(优先从本地缓存获取), 获取失败, 则显示无数据提示;<br>
   * 成功获取章节内容后, 显示章节内容, 出现异常则显示网络错误;
   * 
   * @param delta 相对下标章节数，即delta=1表示加载当前下标下的下一个章节
   * @param refresh 是否忽略缓存重新获取章节内容.
   */
  private void loadBookData(final int delta, final boolean refresh) {
    // 放到子线程中去获取，否则会卡.
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              mLoadingView.onLoading();
            }
          });

          // The catalog is fetched once and kept in memory. Ongoing books use the 8-hour catalog
          // cache so new chapters show up, and other books use the chapter cache period.
          if (null == mCatalogList) {
            mCatalogList =
                ApiClient.loadBookCatalogs(ReadActivity.this, mBook.mId, mBook.isLianzai()
                    ? CATALOG_CACHE_TTL : CHAPTER_CACHE_TTL);
          }

          // A missing or empty catalog shows the no-data state with a retry action, and no chapter
          // is loaded.
          if (null == mCatalogList || mCatalogList.size() == 0) {
            mLoadingView.onEmpty(R.string.network_nodata, R.string.click_retry);
            return;
          }

          // Clamps a saved or requested index that is past the end of a catalog that may have
          // become shorter.
          if (mChapterIndex > mCatalogList.size() - 1) {
            mChapterIndex = mCatalogList.size() - 1;
          }

          // The clamps keep mChapterIndex + delta inside the catalog. For example, with 10
          // chapters, index 9 and delta 1, the index becomes 8, so the target is still chapter 9.
          // With index 0 and delta -1, the index becomes 1 and the target is 0.
          if (mChapterIndex + delta > mCatalogList.size() - 1) {
            mChapterIndex = mCatalogList.size() - 1 - delta;
          }

          if (mChapterIndex + delta < 0) {
            mChapterIndex = -delta;
          }

          mChapter = mCatalogList.get(mChapterIndex + delta);

          // A refresh passes a cache period of 0, so the chapter is fetched again; otherwise any
          // cached copy is used. The result is a path to the chapter text.
          String txtPath =
              ApiClient.loadChapterContent(ReadActivity.this, mBook.mId, mChapter.mId,
                  refresh ? 0 : CHAPTER_CACHE_TTL);

          // A null path shows the no-data state, and mChapterIndex keeps its old value.
          if (null == txtPath) {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                mLoadingView.onEmpty(R.string.network_nodata, R.string.click_retry);
              }
            });
            return;
          }

          // 到此已经成功获取了章节
          mChapterIndex = mChapterIndex + delta;
          PreferenceUtil.getInstance().updatePreference(
              String.format("KEY_LAST_READ_CHAPTER_%s", mBook.mId), mChapterIndex);

          // 预加载下一章
          if (mChapterIndex < mCatalogList.size() - 1) {
            final Catalog catalog = mCatalogList.get(mChapterIndex + 1);
            new Thread(new Runnable() {
              @Override
              public void run() {
                try {
                  ApiClient.loadChapterContent(ReadActivity.this, mBook.mId, catalog.mId,
                      CHAPTER_CACHE_TTL);
                } catch (ShuchengException e) {
                  // 预加载失败时忽略
                }
              }
            }).start();
          }

          // 发到界面线程中去渲染时，必须要切换
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              mLoadingView.onSuccess();
            }
          });

          // Layout and drawing touch the views and the shared bitmap, so they run on the UI thread
          // after the loading view has been cleared.
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              try {
                // The file is opened, split into pages, and titled with the chapter count and a
                // 1-based chapter number before a page is chosen.
                mBookPageFactory.openbook(txtPath, 0);
                mBookPageFactory.page();
                // 设置标题
                mBookPageFactory.setTitle(mCatalogList.size(), mChapterIndex + 1, mChapter.mTitle);

                if (delta < 0) {
                  // 翻到上一章时从最后一页开始
                  mBookPageFactory.gotoPage(mBookPageFactory.getPageCount() - 1);
                } else if (delta > 0) {
                  mBookPageFactory.gotoPage(0);
                } else {
                  // With delta 0, a refresh opens at page 0. Otherwise the book's saved page is
                  // used, which onCreate and onNewIntent set to 0 when a chapter was given
                  // explicitly.
                  mBookPageFactory.gotoPage(refresh ? 0
                      : PreferenceUtil.getInstance().getIntPreference(
                          String.format("KEY_LAST_READ_PAGE_%s", mBook.mId), 0));
                }

                mBookPageFactory.doDraw(mCurPageCanvas);
                mPageWidget.postInvalidate();

                // Records the last-read time and chapter title for this book in the local database
                // once the page is on screen.
                BookDao.updateBookLastReadTime(ReadActivity.this, mBook.mId, mChapter.mTitle,
                    true);
              } catch (Exception e) {
                e.printStackTrace();
                mLoadingView.onError(R.string.network_error);
              }
            }
          });

        } catch (Exception e) {
          e.printStackTrace();
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              mLoadingView.onError(R.string.network_error);
            }
          });
        }
      }
    }).start();
  }

  @Override
  public boolean onTouch(View v, MotionEvent e) {
    // Only the release of a touch counts, and only inside the central half of the page in each
    // direction. For example, on a 1080px-wide page, x must be between 270 and 810.
    if (v == mPageWidget && e.getAction() == MotionEvent.ACTION_UP) {
      if (e.getY() > mScreenHeight / 4 && e.getY() < mScreenHeight * 3 / 4 && e.getX() > mScreenWidth / 4
          && e.getX() < mScreenWidth * 3 / 4) {
        if (isMenuShown()) {
          hideMenu();
        } else {
          showMenu();
        }
      }
    }
    // Returning true consumes every touch on PageWidget.
    return true;
  }

  /**
   * 隐藏整个菜单.
   */
  void hideMenu() {
    // Hiding the whole menu also closes the settings panel and the more menu, so the next showMenu
    // starts with only the title and bottom bars.
    mCommonTitleBar.setVisibility(View.GONE);
    mReadBottomLayout.setVisibility(View.GONE);
    mMenuMainLayout.setVisibility(View.GONE);
    hideMoreMenu();
  }

  /**
   * 显示整个菜单.
   */
  void showMenu() {
    mCommonTitleBar.setVisibility(View.VISIBLE);
    mReadBottomLayout.setVisibility(View.VISIBLE);
  }

  void hideMainMenu() {
    mMenuMainLayout.setVisibility(View.GONE);
  }

  void showMainMenu() {
    mMenuMainLayout.setVisibility(View.VISIBLE);
  }

  void showMoreMenu() {
    mMenuTopMoreLayout.setVisibility(View.VISIBLE);
  }

  void hideMoreMenu() {
    mMenuTopMoreLayout.setVisibility(View.GONE);
  }

  private boolean isMenuShown() {
    return mCommonTitleBar.getVisibility() == View.VISIBLE;
  }

  private boolean isMainMenuShown() {
    return mMenuMainLayout.getVisibility() == View.VISIBLE;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean ret = false;
    // A first press of Back only closes the menu while it is visible. Repeats, and presses with no
    // menu showing, go to the default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && (isMenuShown())) {
      hideMenu();
      ret = true;
    } else {
      ret = super.onKeyDown(keyCode, event);
    }
    return ret;
  }

  @Override
  public void onGotoNextPage() {
    hideMenu();
    // Each navigation callback first closes the menu and refuses to move until a catalog has
    // loaded.
    if (mCatalogList == null || mCatalogList.size() == 0) {
      Toast.makeText(this, R.string.if_no_chapter, Toast.LENGTH_SHORT).show();
      return;
    }

    // Within a chapter the factory turns the page and redraws. At the end of the chapter the next
    // chapter loads, and loadBookData with delta 1 opens it at page 0.
    if (mBookPageFactory.islastPage()) {
      if (mChapterIndex == mCatalogList.size() - 1) {
        // 小说的最后一章，不需进行跳转
        if (mBook.isLianzai()) {
          // At the end of the last chapter, an ongoing book may offer an update request; a
          // finished book just shows the last-chapter toast.
          showUrgeUpdateDialogIfNecessary();
        } else {
          Toast.makeText(this, R.string.last_chapter, Toast.LENGTH_SHORT).show();
        }
      } else {
        loadBookData(1, false);
      }
    } else {
      mBookPageFactory.nextPage();
      mBookPageFactory.doDraw(mCurPageCanvas);
      mPageWidget.postInvalidate();
    }

  }

  @Override
  public void onGotoPrevPage() {
    hideMenu();
    if (mCatalogList == null || mCatalogList.size() == 0) {
      Toast.makeText(this, R.string.if_no_chapter, Toast.LENGTH_SHORT).show();
      return;
    }

    // At the first page of a chapter the previous chapter loads, and delta -1 makes it open at its
    // last page.
    if (mBookPageFactory.isfirstPage()) {
      if (mChapterIndex == 0) {
        Toast.makeText(this, R.string.first_chapter, Toast.LENGTH_SHORT).show();
      } else {
        loadBookData(-1, false);
      }
    } else {
      mBookPageFactory.prePage();
      mBookPageFactory.doDraw(mCurPageCanvas);
      mPageWidget.postInvalidate();
    }
  }

  @Override
  public void onGotoNextChapter() {
    hideMenu();
    if (mCatalogList == null || mCatalogList.size() == 0) {
      Toast.makeText(this, R.string.if_no_chapter, Toast.LENGTH_SHORT).show();
      return;
    }

    // Skips the rest of the current chapter and loads the next one from page 0, with the same
    // last-chapter handling as onGotoNextPage.
    if (mChapterIndex == mCatalogList.size() - 1) {
      // 小说的最后一章，不需进行跳转
      if (mBook.isLianzai()) {
        showUrgeUpdateDialogIfNecessary();
      } else {
        Toast.makeText(this, R.string.last_chapter, Toast.LENGTH_SHORT).show();
      }
    } else {
      loadBookData(1, false);
    }
  }

  void showUrgeUpdateDialogIfNecessary() {
    // The dialog is offered only when more than 3600 seconds have passed since the last successful
    // request; otherwise the last-chapter toast is shown.
    if (System.currentTimeMillis() / 1000L
        - PreferenceUtil.getInstance().getLastUrgeUpdateTime(mBook) > 60 * 60) {
      showUrgeUpdateDialog();
    } else {
      // 一个小时内最多催更一次
      Toast.makeText(this, R.string.last_chapter, Toast.LENGTH_SHORT).show();
    }
  }

  private void showUrgeUpdateDialog() {
    // Confirming runs urgeUpdate, which checks the book's status and the one-hour limit again
    // before it sends anything.
    mEasyDialog =
        new EasyDialog.Builder(this).setBackground(R.drawable.dialog_bg)
            .setIcon(R.drawable.ic_alert).setTitle(R.string.dialog_urge_update_title)
            .setMessage(R.string.dialog_urge_update_message)
            .setPositiveButton(R.string.dialog_urge_update_ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                urgeUpdate();
              }
            }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            }).create();
    mEasyDialog.hideButtonDividers();
    mEasyDialog.show();
  }

  @Override
  public void onGotoPrevChapter() {
    hideMenu();
    if (mCatalogList == null || mCatalogList.size() == 0) {
      Toast.makeText(this, R.string.if_no_chapter, Toast.LENGTH_SHORT).show();
      return;
    }

    if (mChapterIndex == 0) {
      Toast.makeText(this, R.string.first_chapter, Toast.LENGTH_SHORT).show();
    } else {
      loadBookData(-1, false);
    }
  }

  @Override
  public void onRetryLoad() {
    // Retries the chapter at the current index with the cache allowed, as the first load did.
    loadBookData(0, false);
  }

  /**
   * 广告插屏实例化.
   */
  void initAdsMogoInterstitial() {
    // The app key and the host activity are set on the interstitial manager before the default
    // interstitial is created, and the listener is attached after that.
    AdsMogoInterstitialManager
        .setDefaultInitAppKey(ShuchengApplication.getInstance().getMogoId());
    AdsMogoInterstitialManager.setInitActivity(this);
    AdsMogoInterstitialManager.shareInstance().initDefaultInterstitial();
    AdsMogoInterstitialManager.shareInstance()
        .defaultInterstitial().setAdsMogoInterstitialListener(adsmogoFullListener);
  }

  /**
   * 广告View实例化.
   */
  void initAdsMogoView() {
    // Creates the banner ad view with the application's ad id. Verify mode decides whether it sits
    // in the top or the bottom container.
    mAdsMogoLayout =
        new AdsMogoLayout(ReadActivity.this, ShuchengApplication.getInstance().getMogoId(),
            3, false);
    FrameLayout.LayoutParams parentLayputParams =
        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
    if (ShuchengApplication.getInstance().isVerifyMode()) {
      mBottomLayout.setVisibility(View.GONE);
      mTopLayout.setVisibility(View.VISIBLE);
      mTopLayout.addView(mAdsMogoLayout, parentLayputParams);
    } else {
      mTopLayout.setVisibility(View.GONE);
      mBottomLayout.setVisibility(View.VISIBLE);
      mBottomLayout.addView(mAdsMogoLayout, parentLayputParams);
    }
    mAdsMogoLayout.setAdsMogoListener(new AdsMogoListener() {

      @Override
      public void onClickAd(String adName) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("adName", adName);
        MobclickAgent.onEvent(ReadActivity.this, "onClickAd", map);

      }

      @Override
      public boolean onCloseAd() {
        MobclickAgent.onEvent(ReadActivity.this, "onCloseAd");
        return true;
      }

      @Override
      public void onCloseMogoDialog() {
        MobclickAgent.onEvent(ReadActivity.this, "onCloseMogoDialog");
      }

      // When no banner arrives, the app's own promotion page is shown and reloaded on the UI
      // thread in its place.
      @Override
      public void onFailedReceiveAd() {
        MobclickAgent.onEvent(ReadActivity.this, "onFailedReceiveAd");
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            mSelfWebview.setVisibility(View.VISIBLE);
            mSelfWebview.loadUrl(Configs.AD_URL);
          }
        });
      }

      @Override
      public void onRealClickAd() {
        MobclickAgent.onEvent(ReadActivity.this, "onRealClickAd");
      }

      @Override
      public void onReceiveAd(ViewGroup view, String adName) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("adName", adName);
        MobclickAgent.onEvent(ReadActivity.this, "onReceiveAd", map);
        // When a banner does arrive, the promotion page is hidden again, so the two do not show at
        // once.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            mSelfWebview.setVisibility(View.GONE);
          }
        });
      }

      @Override
      public void onRequestAd(String adName) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("adName", adName);
        MobclickAgent.onEvent(ReadActivity.this, "onRequestAd", map);
      }

      @Override
      public Class getCustomEvemtPlatformAdapterClass(AdsMogoCustomEventPlatformEnum enumIndex) {
        // A null adapter class means no custom banner platform is supplied.
        return null;
      }

      @Override
      public void onInitFinish() {
        MobclickAgent.onEvent(ReadActivity.this, "onInitFinish");
      }
    });
  }

  /**
   * Interstitial callbacks mostly log analytics events. This field is assigned during
   * construction, so it is set before onCreate calls initAdsMogoInterstitial.
   */
  AdsMogoInterstitialListener adsmogoFullListener = new AdsMogoInterstitialListener() {
    @Override
    public void onInterstitialRealClickAd(String adName) {
      Map<String, String> dy_map = new HashMap<String, String>();
      dy_map.put("adName", adName);
      MobclickAgent.onEvent(ReadActivity.this, "onInterstitialRealClickAd", dy_map);
    }

    @Override
    public View onInterstitialGetView() {
      MobclickAgent.onEvent(ReadActivity.this, "onInterstitialGetView");
      // The interstitial is given mReadPageView as the view to attach to.
      return mReadPageView;
    }

    @Override
    public boolean onInterstitialClickCloseButton() {
      // The default interstitial is closed only when the manager still has one. The close-button
      // callback then returns false.
      if (AdsMogoInterstitialManager.shareInstance().defaultInterstitial() != null) {
        AdsMogoInterstitialManager.shareInstance().defaultInterstitial().closeAdsMogoInterstitial();
      }
      MobclickAgent.onEvent(ReadActivity.this, "onInterstitialClickCloseButton");
      return false;
    }

    @Override
    public Class<? extends AdsMogoInterstitialCustomEventPlatformAdapter> getCustomEvemtPlatformAdapterClass(
        AdsMogoCustomEventPlatformEnum enumIndex) {
      // 不使用自定义事件平台
      return null;
    }

    @Override
    public void onShowInterstitialScreen(String adName) {
      Map<String, String> dy_map = new HashMap<String, String>();
      dy_map.put("adName", adName);
      MobclickAgent.onEvent(ReadActivity.this, "onShowInterstitialScreen", dy_map);
    }

    @Override
    public void onInterstitialClickAd(String adName) {
      Map<String, String> dy_map = new HashMap<String, String>();
      dy_map.put("adName", adName);
      MobclickAgent.onEvent(ReadActivity.this, "onInterstitialClickAd", dy_map);
    }

    @Override
    public void onInterstitialCloseAd(boolean finished) {
      MobclickAgent.onEvent(ReadActivity.this, "onInterstitialCloseAd");
    }

    @Override
    public boolean onInterstitialStaleDated(String adName) {
      Map<String, String> dy_map = new HashMap<String, String>();
      dy_map.put("adName", adName);
      MobclickAgent.onEvent(ReadActivity.this, "onInterstitialStaleDated", dy_map);
      // Returns false after logging the event tagged with the ad name.
      return false;
    }

    @Override
    public void onInitFinish() {
      MobclickAgent.onEvent(ReadActivity.this, "onInitInterstitialFinish");
    }
  };

}
