/*
 * Serializable comment record whose id, user name, content and date are all strings.
 */
package com.sellano.shucheng.model;

import java.io.Serializable;

public class Comment implements Serializable {
	private static final long serialVersionUID = 7599737377252025003L;
	public String mId;
	public String mUserName;
	public String mContent;
	public String mDate;
}
