/*
 * Stores an int status and a date string under fixed keys in the private "appData" preferences
 * file. Setters write with commit, and getters fall back to 0 or "" when nothing was stored.
 */
package com.drareno.ckol.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {
	/**
	 * Preferences file name used by all four accessors, so each one reads what the others wrote.
	 */
	public final static String AppData = "appData";

	public final static String DownLoadDialogStatus="downLoadDialogStatus";
	
	public final static String DownLoadDialogLastDate="downLoadDialogLastDate";
	
	/**
	 * 设置下载对话框的状态：显示/不显示
	 * @param context
	 * @param status
	 */
	public static void setStatus(Context context, int status){
		SharedPreferences sp = context.getSharedPreferences(AppData, Context.MODE_PRIVATE);
		// commit writes to storage before returning, unlike apply; its boolean result is not read.
		sp.edit().putInt(DownLoadDialogStatus, status).commit();
	}
	/**
	 * 获取下载对话框的状态
	 * @param context
	 * @return
	 */
	public static int getStatus(Context context){
		SharedPreferences sp = context.getSharedPreferences(AppData, Context.MODE_PRIVATE);
		return sp.getInt(DownLoadDialogStatus, 0);
	}
	
	/**
	 * 设置显示下载对话的最后日期
	 * @param context
	 * @param date
	 */
	public static void setDate(Context context, String date){
		SharedPreferences sp = context.getSharedPreferences(AppData, Context.MODE_PRIVATE);
		sp.edit().putString(DownLoadDialogLastDate, date).commit();
	}
	
	/**
	 * 获取显示下载对话的最后日期
	 * @param context
	 */
	public static String getDate(Context context){
		SharedPreferences sp = context.getSharedPreferences(AppData, Context.MODE_PRIVATE);
		return sp.getString(DownLoadDialogLastDate,"");
	}
}
