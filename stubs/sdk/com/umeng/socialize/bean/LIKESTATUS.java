// Stand-in for Umeng social's LIKESTATUS.
package com.umeng.socialize.bean;

public enum LIKESTATUS {
	LIKE, UNLIKE
}
