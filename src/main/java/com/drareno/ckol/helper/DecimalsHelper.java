/*
 * Turns a float into text: whole values print without a decimal point, others are rounded to four
 * places, e.g. 1.5f gives "1.5".
 */
package com.drareno.ckol.helper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DecimalsHelper {
	
	/**
	 * 转换精度后保留4位小数
	 * @param f
	 * @return
	 */
	public static String Transfloat(float f){
		String s;
		if (Math.round(f) - f == 0) {
			s=String.valueOf((int) f);
		}else {
			// Locale.US keeps '.' as the decimal separator, so Float.parseFloat can read the
			// formatted text back; the parse also drops the trailing zeros that the pattern adds.
			DecimalFormat df = new DecimalFormat("########.0000", DecimalFormatSymbols.getInstance(Locale.US));
			s=String.valueOf(Float.parseFloat(df.format(f)));
		}
		
		return s;
	}
}
