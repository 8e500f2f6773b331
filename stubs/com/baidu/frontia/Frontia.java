// Stand-in for the Baidu Frontia entry point: hands out the local sign-in stand-in and the local-folder personal storage.
package com.baidu.frontia;

import android.content.Context;

import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaPersonalStorage;

import java.io.File;

public class Frontia {
	private static FrontiaPersonalStorage storage;
	private static FrontiaAuthorization authorization;

	/** The API key is not checked. Storage defaults to the folder frontia_pcs in the app's files dir. */
	public static boolean init(Context context, String apiKey) {
		storage = new FrontiaPersonalStorage(new File(context.getFilesDir(), "frontia_pcs"));
		authorization = new FrontiaAuthorization();
		return true;
	}

	public static FrontiaPersonalStorage getPersonalStorage() {
		return storage;
	}

	public static FrontiaAuthorization getAuthorization() {
		return authorization;
	}

	/** Only the one local account exists, so nothing needs to be kept. */
	public static void setCurrentAccount(FrontiaUser account) {
	}
}
