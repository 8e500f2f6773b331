package com.drareno.ckol.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AppHelper {
	
	/**
	 * 判断是否安装该APK
	 * @param context
	 * @param packageName
	 * @return
	 */
    public static boolean checkApkExist(Context context, String packageName) {
    	  if (packageName == null || "".equals(packageName))
    	   return false;
    	  try {
    		  context.getPackageManager().getApplicationInfo(packageName,
    				  PackageManager.GET_UNINSTALLED_PACKAGES);
    	   return true;
    	  } catch (PackageManager.NameNotFoundException e) {
    		  return false;
    	  }
    	}

	/**
	 * Copies a file picked as a content URI into the cache folder under its display name (the
	 * URI's last segment when the provider gives none), and returns the copy's path.
	 */
	public static String copyPicked(Context context, Uri uri) throws IOException {
		String name = uri.getLastPathSegment();
		Cursor c = context.getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
		if (c != null) {
			if (c.moveToFirst())
				name = c.getString(0);
			c.close();
		}
		File f = new File(context.getCacheDir(), new File(name).getName());
		try (InputStream in = context.getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(f)) {
			byte[] b = new byte[1024];
			for (int n; (n = in.read(b)) > 0;) {
				out.write(b, 0, n);
			}
		}
		return f.getPath();
	}
}
