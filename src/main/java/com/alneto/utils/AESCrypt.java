/*
 * Encrypts and decrypts strings under one key derived in the constructor, building a fresh Cipher
 * for each call. Because the IV is fixed, the same text and key always give the same Base64
 * output, and decrypt can reverse encrypt without a stored IV.
 */
package com.alneto.utils;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES/CBC/PKCS5Padding under the SHA-256 of the key, with a zero IV, as Base64 text. */
public class AESCrypt {

	private final SecretKeySpec key;
	private final IvParameterSpec iv = new IvParameterSpec(new byte[16]);

	public AESCrypt(String key) throws Exception {
		// SHA-256 always yields 32 bytes, so the key is AES-256 whatever the length of the key
		// string.
		this.key = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), "AES");
	}

	public String encrypt(String plain) throws Exception {
		return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public String decrypt(String text) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
	}

	private Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, key, iv);
		return cipher;
	}
}
