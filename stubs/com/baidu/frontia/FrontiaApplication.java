// Stand-in for Baidu Frontia's application setup: there is nothing to set up offline.
package com.baidu.frontia;

import android.content.Context;

public class FrontiaApplication {

	public static boolean initFrontiaApplication(Context context) {
		return true;
	}
}
