// Stand-in for Baidu Frontia's FrontiaApplication: plain, there is nothing to set up.
package com.baidu.frontia;

import android.content.Context;

public class FrontiaApplication {
	public static void initFrontiaApplication(Context context) {
	}
}
