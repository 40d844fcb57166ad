// Stand-in for Umeng's UpdateResponse: the update info; there is never a newer version here, so it holds nothing.
package com.umeng.update;

public class UpdateResponse {
}
