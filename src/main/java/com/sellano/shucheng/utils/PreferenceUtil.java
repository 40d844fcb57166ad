/*
 * Wraps the app's default SharedPreferences in one shared instance that init creates. getInstance
 * returns null until init has run, so init must come first. Every setter opens an editor, stores
 * one value and commits it. Getters without a default return null for strings, 0 for numbers and
 * true for booleans. Key templates containing %s are filled with a book id through String.format,
 * so their values are kept per book.
 */
package com.sellano.shucheng.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sellano.shucheng.model.Book;

/**
 * Singleton access to the app's default shared preferences.
 */
public class PreferenceUtil {

    public static final String KEY_INIT_BOOKS_JSON = "InitBooksJson";

    /**
     * Filled with a book id, this gives one stored page index per book.
     */
    public static final String KEY_LAST_READ_PAGE = "KEY_LAST_READ_PAGE_%s";

    public static final String KEY_LAST_READ_CHAPTER = "KEY_LAST_READ_CHAPTER_%s";

    public static final String KEY_FENLEI_TIMESTAMP = "fenlei_time";

    public static final String KEY_FENLEI = "fenlei";

    /**
     * Filled with a book id; holds that book's last urge time in seconds.
     */
    static final String URGE_UPDATE_KEY = "UrgeUpdate_%s";

    private static PreferenceUtil instance;

    private SharedPreferences prfs;

    private PreferenceUtil(Context context) {
        // Only the first init call's context is used; later calls do nothing.
        prfs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * synchronized so that concurrent first calls create just one instance.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new PreferenceUtil(context);
        }
    }

    public static PreferenceUtil getInstance() {
        return instance;
    }

    public void updatePreference(String key, String value) {
        SharedPreferences.Editor ed = prfs.edit();
        ed.putString(key, value);
        // commit writes to storage synchronously, so it blocks the calling thread until the write
        // finishes.
        ed.commit();
    }

    public void updatePreference(String key, boolean value) {
        SharedPreferences.Editor ed = prfs.edit();
        ed.putBoolean(key, value);
        ed.commit();
    }

    public void updatePreference(String key, int value) {
        SharedPreferences.Editor ed = prfs.edit();
        ed.putInt(key, value);
        ed.commit();
    }

    public void updatePreference(String key, float value) {
        SharedPreferences.Editor ed = prfs.edit();
        ed.putFloat(key, value);
        ed.commit();
    }

    public void updatePreference(String key, long value) {
        SharedPreferences.Editor ed = prfs.edit();
        ed.putLong(key, value);
        ed.commit();
    }

    public String getStringPreference(String key) {
        return prfs.getString(key, null);
    }

    public String getStringPreference(String key, String defValue) {
        return prfs.getString(key, defValue);
    }

    public boolean getBooleanPreference(String key) {
        // This overload defaults to true, unlike the false, 0 or null defaults elsewhere.
        return prfs.getBoolean(key, true);
    }

    public boolean getBooleanPreference(String key, boolean defValue) {
        return prfs.getBoolean(key, defValue);
    }

    public int getIntPreference(String key) {
        return prfs.getInt(key, 0);
    }

    public int getIntPreference(String key, int defValue) {
        return prfs.getInt(key, defValue);
    }

    public long getLongPreference(String key) {
        return prfs.getLong(key, 0l);
    }

    public long getLongPreference(String key, long defValue) {
        return prfs.getLong(key, defValue);
    }

    public float getFloatPreference(String key) {
        return prfs.getFloat(key, 0.0f);
    }

    public float getFloatPreference(String key, float defValue) {
        return prfs.getFloat(key, defValue);
    }

    public long getLastUrgeUpdateTime(Book book) {
        // Returns 0 when the book has never been urged.
        return getLongPreference(String.format(URGE_UPDATE_KEY, book.mId), 0l);
    }

    public void updateUrgeUpdateTime(Book book) {
        // Stored in whole seconds, not milliseconds, so any comparison with getLastUrgeUpdateTime
        // must also use seconds.
        long currentTimeSeconds = System.currentTimeMillis() / 1000;
        updatePreference(String.format(URGE_UPDATE_KEY, book.mId), currentTimeSeconds);
    }
}
