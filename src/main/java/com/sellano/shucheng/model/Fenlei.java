/*
 * Serializable category with an int id and a name.
 */
package com.sellano.shucheng.model;

import java.io.Serializable;

public class Fenlei implements Serializable{
	private static final long serialVersionUID = 924759417338747637L;
	public int mId;
	public String mName;
}
