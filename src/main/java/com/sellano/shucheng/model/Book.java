/*
 * Serializable book record with public fields, plus the DDL for a local table named mybooks.
 * Equality rests only on mId: a book equals another only when the other's mId is non-null and
 * equal to its own, so a book whose id is null never equals any book. mState is read as a code 0,
 * 1 or 2 by the status checks, and any mRemen above zero counts for isRemen.
 */
package com.sellano.shucheng.model;

import java.io.Serializable;

public class Book implements Serializable {
	private static final long serialVersionUID = -5981349382308228487L;
	public static final String TABLE_NAME = "mybooks";
	/**
	 * The autoincrement _id is separate from the text id column; read_time and update_time default
	 * to 0.
	 */
	public static final String DDL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ "(" + "_id INTEGER  PRIMARY KEY AUTOINCREMENT," + "id TEXT,"
			+ "name TEXT," + "author TEXT," + "jianjie TEXT," + "cover TEXT,"
			+ "remen INTEGER," + "tuijian INTEGER," + "state INTEGER,"
			+ "last_chaptername TEXT," + "fenlei_id INTEGER,"
			+ "modify_time INTEGER," + "read_chapter TEXT,"
			+ "read_time INTEGER DEFAULT 0,"
			+ "update_time INTEGER DEFAULT 0" + ")";

	public int mState;
	public int mRemen;
	public int mTuijian;
	public String mSrcSite;
	public String mId;
	public String mName;
	public String mAuthor;
	public String mJianjie;
	public String mCoverUrl;
	public String mLastChapterName;
	public Fenlei mFenlei;
	public String mGengxinTime;

	public long mLastReadTime;
	public long mUpdateTime;
	public String mLastReadChapterName;

	@Override
	public boolean equals(Object o) {
		return o instanceof Book && ((Book) o).mId != null
				&& ((Book) o).mId.equals(mId);
	}

	public boolean isWanben() {
		return mState == 0;
	}

	public boolean isLianzai() {
		return mState == 1;
	}

	public boolean isDuangeng() {
		return mState == 2;
	}

	public boolean isRemen() {
		return mRemen > 0;
	}
}
