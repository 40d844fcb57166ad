// Stand-in for Umeng social's SHARE_MEDIA (only the platform the app names).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	GENERIC
}
