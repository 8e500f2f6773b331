/*
 * Keeps at most four digits after the decimal point by deleting the last character while more
 * follow it.
 */
package com.drareno.ckol.helper;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 数字输入最多保留4位小数，多个输入框共用一个实例
 */
public class NumberWatcher implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Same rule as Ruku_op: "1.23456" becomes "1.2345".
		int l = s.length() - 1;
		int position = s.toString().indexOf(".");
		// The position check matters: with no point, position is -1, so l minus position would
		// exceed 4 for any five-digit number.
		if (l - position > 4 && position != -1) {
			s.delete(l, l + 1);
		}
	}
}
