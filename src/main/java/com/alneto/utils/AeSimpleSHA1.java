/*
 * Hashes the UTF-8 bytes of a string with SHA-1 and returns 40 lowercase hex characters.
 */
package com.alneto.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** SHA-1 as lowercase hex. */
public class AeSimpleSHA1 {

	public static String SHA(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// %02x formats a signed byte by its unsigned value and pads it to two digits: -1 gives
			// "ff" and 10 gives "0a".
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
