/*
 * Returns the MD5 digest of a string as 32 uppercase hex characters, or null if hashing throws;
 * the bytes come from the platform default charset.
 */
package com.nordaro.utils;

import java.security.MessageDigest;

public class MD5 {
	public static String getMD5(String info)// 大写。
	{
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(info.getBytes());
			byte[] encodedBytes = md.digest();
			// 把密文转换成十六进制的字符串形式
			int j = encodedBytes.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				// k表示转换结果中对应的字符位置
				byte byte0 = encodedBytes[i];
				// The byte widens with sign extension, so the mask is needed: 0xFF becomes
				// 0xFFFFFFFF, shifted to 0x0FFFFFFF, masked to 15, giving 'f'.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];// 取字节中高4位的数字转换 
				str[k++] = hexDigits[byte0 & 0xf];// 取字节中低4位的数字转换
			}
			return new String(str).toUpperCase();
		} catch (Exception ex) {
			return null;
		}
	}
}
