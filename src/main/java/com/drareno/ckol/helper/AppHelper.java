package com.drareno.ckol.helper;

import android.content.Context;
import android.content.pm.PackageManager;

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
}
