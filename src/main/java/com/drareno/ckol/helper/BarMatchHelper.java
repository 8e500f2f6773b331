/*
 * Keeps the context given to its constructor in a private field of each instance.
 */
package com.drareno.ckol.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class BarMatchHelper {
	boolean ismatch;
	SharedPreferences bp;
	private Context context;
	int num1,num2;
	
	public BarMatchHelper(Context mcontext) {
		context = mcontext;
	}

}
