/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the digest as lowercase hexadecimal.
 */
package net.evrino.utils;

import java.security.MessageDigest;

/**
 * MD5摘要
 */
public class MD5Util {

	/** UTF-8字节的MD5，32位小写十六进制 */
	public static String MD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff maps a negative byte into 0..255 and %02x pads to two digits,
				// so byte -1 gives "ff" and 10 gives "0a", 32 characters for the 16 bytes.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
