package com.drareno.ckol.helper;

import java.security.MessageDigest;

public class PwdHelper {

	/**
	 * 密码的MD5值（32位小写十六进制）
	 * @param pwd
	 * @return
	 */
	public String createMD5(String pwd) {
		try {
			byte[] b = MessageDigest.getInstance("MD5").digest(pwd.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < b.length; i++) {
				sb.append(String.format("%02x", b[i] & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 exist on every platform.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 输入的密码与保存的MD5值是否一致
	 * @param pwd
	 * @param md5
	 * @return
	 */
	public boolean checkMD5(String pwd, String md5) {
		return createMD5(pwd).equals(md5);
	}
}
