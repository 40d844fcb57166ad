/*
 * Serializable catalog entry holding a chapter title, an id and a web URL.
 */
package com.sellano.shucheng.model;

import java.io.Serializable;

public class Catalog implements Serializable {
	private static final long serialVersionUID = 8781271853512992057L;

	public String mTitle;
	public String mId;
	public String mWebUrl;
}
