// Stand-in for a Baidu Frontia account: the one local account the sign-in stand-in hands out.
package com.baidu.frontia;

public class FrontiaUser {
	private String name;

	public FrontiaUser(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
