// Stand-in for the Umeng auto-update SDK (asks Umeng's server for a newer APK): every check answers "no update".
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	/** Status the SDK reports when there is no newer version. */
	private static final int NO_UPDATE = 1;

	private static UmengUpdateListener updateListener;

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/** The stand-in shows no update dialog, so no button is ever pressed. */
	public static void setDialogListener(UmengDialogButtonListener listener) {
	}

	/** Reports "no update" to the listener set last, later on the UI thread. */
	public static void update(Context context) {
		final UmengUpdateListener listener = updateListener;
		if (listener == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onUpdateReturned(NO_UPDATE, null);
			}
		});
	}

	/** Never reached: the stand-in never reports an update, so there is no dialog to show. */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
