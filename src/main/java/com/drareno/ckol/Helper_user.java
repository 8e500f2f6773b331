package com.drareno.ckol;

/**
 * How-to-use screen (使用帮助); back returns to MainActivity, whose tab comes back from MainActivity.where.
 */
public class Helper_user extends Helper {

	@Override
	protected int layout() {
		return R.layout.helper_user;
	}
}
