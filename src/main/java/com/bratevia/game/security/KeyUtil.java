package com.bratevia.game.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Keys for StringCipher and their stored form: encode wraps a key as "salt||key" in Base64, so
 * decode(encode(key)).split("\\|\\|")[1] gives the key back.
 */
public final class KeyUtil {
	private KeyUtil() {
	}

	/** A fresh random key. */
	public static String generateKey() {
		return UUID.randomUUID().toString();
	}

	public static String encode(String key) {
		String wrapped = UUID.randomUUID().toString() + "||" + key;
		return Base64.encodeToString(wrapped.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String decode(String text) {
		return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
	}
}
