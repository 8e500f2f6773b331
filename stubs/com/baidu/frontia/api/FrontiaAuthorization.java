// Stand-in for Baidu Frontia's account sign-in (Baidu OAuth): every request is authorized at once with a local account.
package com.baidu.frontia.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.baidu.frontia.FrontiaUser;

import java.util.ArrayList;

public class FrontiaAuthorization {

	public enum MediaType {
		BAIDU
	}

	/** Calls onSuccess with the local account, later on the UI thread; no sign-in screen is shown. */
	public void authorize(Activity activity, String mediaType,
			ArrayList<String> scope, final FrontiaAuthorizationListener.AuthorizationListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onSuccess(new FrontiaUser("本机账号"));
			}
		});
	}

	/** Nothing is stored, so signing out always succeeds. */
	public boolean clearAllAuthorizationInfos() {
		return true;
	}
}
