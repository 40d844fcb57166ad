// Stand-in for Umeng social's MultiStatus: per-platform results of a post; the stand-in posts to no platform.
package com.umeng.socialize.bean;

public class MultiStatus {
}
