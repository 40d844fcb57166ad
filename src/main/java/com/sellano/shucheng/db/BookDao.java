/*
 * Reads and writes the mybooks table through the shared DatabaseHelper. Every write except delete
 * stamps modify_time with the current time, and every query sorts by newest modify_time, so
 * adding, reading or updating a book moves it to the top. Rows are matched by the text id column,
 * not the _id key. Read methods log an error, rethrow it and close the cursor in all cases.
 */
package com.sellano.shucheng.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sellano.shucheng.model.Book;
import com.sellano.shucheng.model.Fenlei;

import java.util.ArrayList;
import java.util.List;

public class BookDao {
	public static List<Book> loadMyBooks(Context cxt) throws Exception {
		List<Book> mybooks = null;
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(cxt);
		// Column order here must match the indexes cursor2Book reads.
		Cursor cursor = dbHelper.getReadableDatabase()
				.rawQuery(
						"SELECT id,name,author,jianjie,cover,remen,tuijian,state,last_chaptername,fenlei_id,read_chapter,read_time,update_time FROM mybooks ORDER BY modify_time DESC ",
						null);
		// Result is null only for a null cursor; an empty table gives an empty list.
		if (cursor != null) {
			try {
				mybooks = new ArrayList<Book>();
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						mybooks.add(cursor2Book(cursor));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			} finally {
				cursor.close();
			}
		}
		return mybooks;
	}

	public static Book loadMyBookById(Context cxt, String id) throws Exception {
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(cxt);
		Cursor cursor = dbHelper
				.getReadableDatabase()
				.rawQuery(
						"SELECT id,name,author,jianjie,cover,remen,tuijian,state,last_chaptername,fenlei_id,read_chapter,read_time,update_time FROM mybooks where id=? ORDER BY modify_time DESC ",
						new String[] { id });
		if (cursor != null) {
			try {
				// Only the first match is returned, which with duplicate ids is the most recently
				// modified; no match returns null.
				if (cursor.getCount() > 0) {
					if (cursor.moveToNext()) {
						return cursor2Book(cursor);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			} finally {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Reads by column index from a cursor already on a row: index 9 becomes a Fenlei with only its
	 * id set, and index 10 (read_chapter) goes to mLastReadChapterName.
	 */
	static Book cursor2Book(Cursor cursor) {
		Book book = new Book();
		book.mId = cursor.getString(0);
		book.mName = cursor.getString(1);
		book.mAuthor = cursor.getString(2);
		book.mJianjie = cursor.getString(3);
		book.mCoverUrl = cursor.getString(4);
		book.mRemen = cursor.getInt(5);
		book.mTuijian = cursor.getInt(6);
		book.mState = cursor.getInt(7);
		book.mLastChapterName = cursor.getString(8);
		book.mFenlei = new Fenlei();
		book.mFenlei.mId = cursor.getInt(9);
		book.mLastReadChapterName = cursor.getString(10);
		book.mLastReadTime = cursor.getLong(11);
		book.mUpdateTime = cursor.getLong(12);
		return book;
	}

	/**
	 * Same order as loadMyBooks; the books adapter uses this list to mark shelved books.
	 */
	public static List<String> loadMyBookIds(Context cxt) throws Exception {
		List<String> mybookIds = null;
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(cxt);
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
				"SELECT id FROM mybooks ORDER BY modify_time DESC ", null);
		if (cursor != null) {
			try {
				mybookIds = new ArrayList<String>();
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						mybookIds.add(cursor.getString(0));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			} finally {
				cursor.close();
			}
		}
		return mybookIds;
	}

	/**
	 * Defaults to overwriting an existing row.
	 */
	public static void addBook(Context cxt, Book book) {
		addBook(cxt, book, true);
	}

	/**
	 * Upsert by id: a query checks for a row, then it updates (only when update is true) or
	 * inserts. The values carry no read_chapter, read_time or update_time, so an update keeps
	 * reading progress and an insert gets defaults of 0 for the two times.
	 */
	public static void addBook(Context cxt, Book book, boolean update) {
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(cxt);
		ContentValues values = new ContentValues();
		values.put("id", book.mId);
		values.put("name", book.mName);
		values.put("author", book.mAuthor);
		values.put("jianjie", book.mJianjie);
		values.put("cover", book.mCoverUrl);
		values.put("remen", book.mRemen);
		values.put("tuijian", book.mTuijian);
		values.put("last_chaptername", book.mLastChapterName);
		values.put("state", book.mState);
		values.put("fenlei_id", book.mFenlei.mId);
		values.put("modify_time", System.currentTimeMillis());
		Cursor c = dbHelper.getReadableDatabase().query("mybooks",
				new String[] { "id" }, "id=?", new String[] { book.mId }, null,
				null, null);
		// Any row with this id counts as existing.
		boolean exists = c != null && c.getCount() > 0;
		if (c != null)
			c.close();
		if (exists) {
			if (update)
				dbHelper.getWritableDatabase().update("mybooks", values,
						"id=?", new String[] { book.mId });
		} else
			dbHelper.getWritableDatabase().insert("mybooks", null, values);
	}

	/**
	 * Saves the chapter read and when; from the shelf, update_time is reset to 0. An unknown id
	 * updates no row.
	 */
	public static void updateBookLastReadTime(Context cxt, String id,
			String chapterid, boolean fromBookSelf) {
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(cxt);
		ContentValues values = new ContentValues();
		values.put("read_chapter", chapterid);
		values.put("read_time", System.currentTimeMillis());
		values.put("modify_time", System.currentTimeMillis());
		if (fromBookSelf)
			values.put("update_time", 0);
		dbHelper.getWritableDatabase().update("mybooks", values, "id=?",
				new String[] { id });
	}

	/**
	 * Stores the latest chapter name and stamps update_time, which also moves the book to the top.
	 */
	public static void updateBookNewChapter(Context cxt, String id,
			String newChapter) {
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(cxt);
		ContentValues values = new ContentValues();
		values.put("last_chaptername", newChapter);
		values.put("update_time", System.currentTimeMillis());
		values.put("modify_time", System.currentTimeMillis());
		dbHelper.getWritableDatabase().update("mybooks", values, "id=?",
				new String[] { id });
	}

	/**
	 * Removes every row carrying this id.
	 */
	public static void deleteBook(Context cxt, String id) {
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(cxt);
		dbHelper.getWritableDatabase().delete("mybooks", "id=?",
				new String[] { id });
	}
}
