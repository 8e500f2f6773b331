// Stand-in for Baidu Frontia's sign-in callbacks.
package com.baidu.frontia.api;

import com.baidu.frontia.FrontiaUser;

public interface FrontiaAuthorizationListener {

	interface AuthorizationListener {
		void onSuccess(FrontiaUser account);

		void onFailure(int errCode, String errMsg);

		void onCancel();
	}
}
