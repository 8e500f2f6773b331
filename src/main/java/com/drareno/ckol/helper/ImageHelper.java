package com.drareno.ckol.helper;

import android.graphics.Bitmap;

public class ImageHelper {
	
	public static int Img(String tabText){
		int isImg=0;
		if (tabText!=null&&!tabText.equals("")) {
			String parts[]=tabText.split("\t");
			isImg=parts.length;
		}
		return isImg;
	}
	
	public static Bitmap GetBm(String path) {
		return null;
     }
}
