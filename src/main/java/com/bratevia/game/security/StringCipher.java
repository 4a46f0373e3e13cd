/*
 * Encrypts and decrypts strings with AES, using a key derived from a text key, and carries the
 * cipher text as unwrapped Base64. One Cipher is kept and reinitialized before each operation, so
 * encrypt and decrypt may alternate on one instance.
 */
package com.bratevia.game.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES cipher for the game's stored records. The key text is hashed into the AES key, and the
 * cipher text is kept as Base64.
 */
public final class StringCipher {
	private final SecretKeySpec key;
	private final Cipher cipher;

	public StringCipher(String keyText) throws NoSuchAlgorithmException, NoSuchPaddingException {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(keyText.getBytes(StandardCharsets.UTF_8));
		// The first 16 of SHA-256's 32 bytes make a 128-bit AES key, so equal key texts always
		// give the same key.
		this.key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
		this.cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
	}

	public String encrypt(String text) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
		this.cipher.init(Cipher.ENCRYPT_MODE, this.key);
		return Base64.encodeToString(this.cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
	}

	public String decrypt(String text) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
		this.cipher.init(Cipher.DECRYPT_MODE, this.key);
		// Base64 is decoded first, then decrypted; a wrong key usually ends in
		// BadPaddingException.
		return new String(this.cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
	}
}
