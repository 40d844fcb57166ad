// Stand-in for Umeng social's Log switch (com.umeng.socialize.utils.Log).
package com.umeng.socialize.utils;

public class Log {
	public static boolean LOG = true;
}
