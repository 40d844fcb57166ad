// Stand-in for Umeng social's UMComment: a comment's text, user name and time (ms).
package com.umeng.socialize.bean;

public class UMComment {
	public String mText;
	public String mUname;
	public long mDt;
}
