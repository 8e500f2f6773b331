package com.drareno.ckol.helper;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 去掉输入中的单引号，多个输入框共用一个实例
 */
public class CheckEditWatcher implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Each delete fires this watcher again, so every quote goes.
		int pos = s.toString().indexOf("'");
		if (pos > -1) {
			s.delete(pos, pos + 1);
		}
	}
}
