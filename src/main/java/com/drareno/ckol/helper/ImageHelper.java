/*
 * Counts the tab-separated fields in a string, returning 0 for null or empty text.
 */
package com.drareno.ckol.helper;

import android.graphics.Bitmap;

public class ImageHelper {
	
	public static int Img(String tabText){
		int count=0;
		if (tabText!=null&&!tabText.equals("")) {
			String parts[]=tabText.split("\t");
			count=parts.length;
		}
		return count;
	}
	
	public static Bitmap GetBm(String path) {
		return null;
     }
}
