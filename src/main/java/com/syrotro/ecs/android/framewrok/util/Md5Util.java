/*
 * Computes MD5 digests of strings and renders bytes as uppercase hexadecimal, two characters per
 * byte.
 */
package com.syrotro.ecs.android.framewrok.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	private static final char[] hexCode = "0123456789ABCDEF".toCharArray();

	public static String md5(String str) throws NoSuchAlgorithmException {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		byte[] digest = md5.digest(str.getBytes());
		return printHexBinary(digest);
	}

	public static String printHexBinary(byte[] data) {
		StringBuilder r = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// High nibble first, masked to drop the sign extension of negative bytes: byte 0xA5
			// gives 'A' then '5'.
			r.append(hexCode[(b >> 4) & 0xF]);
			r.append(hexCode[(b & 0xF)]);
		}
		return r.toString();
	}
}
