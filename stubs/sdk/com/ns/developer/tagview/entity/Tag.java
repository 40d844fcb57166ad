// Stand-in for the tag cloud library's Tag (com.ns.developer.tagview.entity): one word of the cloud.
package com.ns.developer.tagview.entity;

public class Tag {
	private final int mId;
	private final String mText;

	public Tag(int id, String text) {
		mId = id;
		mText = text;
	}

	public String getText() {
		return mText;
	}
}
