/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the 16-byte digest as 32 lowercase hex
 * characters.
 */
package com.fenvatia.ccbusiness.httpapi;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * 计算字符串(UTF-8)的MD5,返回小写十六进制
	 * 
	 * @param str
	 * @return 32位小写MD5,出错返回null
	 */
	public static String getMD5(String str) {
		if (str == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				// Masking maps a negative byte into 0 to 255. A value such as 10 gives "a", which
				// is padded to "0a".
				String hex = Integer.toHexString(digest[i] & 0xff);
				if (hex.length() == 1) {
					sb.append('0');
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
