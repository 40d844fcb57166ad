// Stand-in for AdsMogo's log switch (com.adsmogo.util.L).
package com.adsmogo.util;

public class L {
	public static boolean debug;
}
