/*
 * Sets up app-wide state once per process. onCreate stores the instance for getInstance, starts
 * Baidu Frontia, prepares PreferenceUtil, inits the shared image loader and imports starter books.
 * Subclasses supply site-specific values through the abstract getters. initBooks reads
 * preferences, so it must run after PreferenceUtil.init.
 */
package com.sellano.shucheng;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.frontia.FrontiaApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sellano.shucheng.db.BookDao;
import com.sellano.shucheng.model.Book;
import com.sellano.shucheng.utils.JSONParseUtil;
import com.sellano.shucheng.utils.PreferenceUtil;

import java.util.List;

public abstract class ShuchengApplication extends Application {
    static ShuchengApplication instance;

    /**
     * One loader shared by all callers; initImageLoader lets activities init it again after
     * MainActivity.onDestroy destroys it.
     */
    static ImageLoader mImageLoader = ImageLoader.getInstance();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance works for everything that follows.
        instance = this;
        FrontiaApplication.initFrontiaApplication(this);
        PreferenceUtil.init(this);
        mImageLoader.init(ImageLoaderConfiguration.createDefault(this));
        initBooks();

    }

    public static void initImageLoader(Context context) {
        if (!mImageLoader.isInited()) {
            mImageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
    }

    public static ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public static ShuchengApplication getInstance() {
        return instance;
    }

    public abstract String getMogoId();
    public abstract String getSiteBaseUrl();
    public abstract String getSocialShareUrl();
    public abstract boolean isVerifyMode();
    public abstract String getInitBooksJson();
    public abstract String getSiteSlogan();
    public abstract String[] getWXKeyInfo();
    public abstract String getWXAppName();
    public abstract int getNotificationIcon();

    // 初始书单的JSON与上次导入的不同时，将其中的书加入数据库
    void initBooks() {
        String initBooksJson = getInitBooksJson();
        if (!TextUtils.isEmpty(initBooksJson)) {
            String preInitBooksJson = PreferenceUtil.getInstance().getStringPreference(
                    "InitBooksJson");
            // Unchanged JSON skips the import, so books are added only when the text differs from
            // the last stored text.
            if (!initBooksJson.equals(preInitBooksJson)) {
                try {
                    List<Book> books = JSONParseUtil.parseBookList(initBooksJson);
                    if (books != null && books.size() > 0) {
                        for (Book book : books) {
                            BookDao.addBook(this, book);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // In finally, the JSON is stored even when parsing or adding fails, so a bad
                    // list is not retried on later starts unless its text changes.
                    PreferenceUtil.getInstance().updatePreference(
                            "InitBooksJson", initBooksJson);
                }
            }
        }
    }
}
