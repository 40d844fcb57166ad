// Stand-in for Umeng social's SocializeEntity: the like state of one descriptor, kept in memory.
package com.umeng.socialize.bean;

public class SocializeEntity {
	public boolean mInitialized;
	private LIKESTATUS mLikeStatus = LIKESTATUS.UNLIKE;
	private int mLikeCount;

	public LIKESTATUS getLikeStatus() {
		return mLikeStatus;
	}

	public int getLikeCount() {
		return mLikeCount;
	}

	/** Used by the stand-in service's likeChange. */
	public void toggleLike() {
		if (mLikeStatus == LIKESTATUS.LIKE) {
			mLikeStatus = LIKESTATUS.UNLIKE;
			mLikeCount--;
		} else {
			mLikeStatus = LIKESTATUS.LIKE;
			mLikeCount++;
		}
	}
}
