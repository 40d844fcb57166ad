/*
 * Serializable cache entry: a content string stamped with creation time in milliseconds.
 */
package com.sellano.shucheng.model;

import java.io.Serializable;

public class CacheData implements Serializable {
	private static final long serialVersionUID = 5231182087823095938L;

	/**
	 * Set when the object is built, not when content is assigned.
	 */
	public long mCacheTimeStamp = System.currentTimeMillis();
	public String mCacheContent = null;
}
