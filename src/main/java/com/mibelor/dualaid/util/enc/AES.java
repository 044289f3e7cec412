package com.mibelor.dualaid.util.enc;

import android.util.Base64;

import com.galtenor.kxqp.util.CommonData;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encryption of the requests to the app's servers and of their answers: AES (ECB, PKCS5
 * padding) under a 16-byte key made from the key text (CommonData.AESKey unless one is given),
 * carried as Base64 text.
 */
public class AES {
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	/**
	 * a, c, f and h take only the data string. d and g take a second argument, and b and e work on
	 * raw byte arrays.
	 */
	// Encrypts data under the app key.
	public static String a(String data) {
		if (data == null) {
			return null;
		}
		byte[] out = b(data.getBytes(StandardCharsets.UTF_8), key(CommonData.AESKey));
		return out == null ? null : Base64.encodeToString(out, Base64.NO_WRAP);
	}

	// Encrypts bytes under key.
	public static byte[] b(byte[] data, byte[] key) {
		return run(Cipher.ENCRYPT_MODE, data, key);
	}

	// Decrypts data under the app key.
	public static String c(String data) {
		return d(data, CommonData.AESKey);
	}

	// Decrypts data under key; null when it isn't such text.
	public static String d(String data, String key) {
		if (data == null) {
			return null;
		}
		try {
			byte[] raw = Base64.decode(data.trim(), Base64.DEFAULT);
			byte[] out = e(raw, key(key));
			return out == null ? null : new String(out, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException ex) {
			return null;
		}
	}

	// Decrypts bytes under key.
	public static byte[] e(byte[] data, byte[] key) {
		return run(Cipher.DECRYPT_MODE, data, key);
	}

	// Encrypts data for a URL query (Base64, then URL-encoded).
	public static String f(String data) {
		String enc = a(data);
		if (enc == null) {
			return null;
		}
		try {
			return URLEncoder.encode(enc, "UTF-8");
		} catch (java.io.UnsupportedEncodingException ex) {
			return enc;
		}
	}

	// Encrypts data under the key made from the number value.
	public static String g(String data, int value) {
		if (data == null) {
			return null;
		}
		byte[] out = b(data.getBytes(StandardCharsets.UTF_8), key(String.valueOf(value)));
		return out == null ? null : Base64.encodeToString(out, Base64.NO_WRAP);
	}

	// Decrypts Base64 text under the app key.
	public static String h(String data) {
		return c(data);
	}

	private static byte[] key(String text) {
		byte[] bytes = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
		return Arrays.copyOf(bytes, 16);
	}

	private static byte[] run(int mode, byte[] data, byte[] key) {
		if (data == null || key == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
			return cipher.doFinal(data);
		} catch (Exception ex) {
			return null;
		}
	}

	// The named forms that the callers use.

	public static String encrypt(String data) {
		return a(data);
	}

	public static String encrypt(String data, String key) {
		if (data == null) {
			return null;
		}
		byte[] out = b(data.getBytes(StandardCharsets.UTF_8), key(key));
		return out == null ? null : Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static String encryptString(String data) {
		return a(data);
	}

	public static String encryptForUrl(String data) {
		return f(data);
	}

	public static String decrypt(String data, String key) {
		return d(data, key);
	}

	public static String decryptString(String data) {
		return c(data);
	}

	public static String decryptString(String data, String key) {
		return d(data, key);
	}

	public static String decryptFromBase64(String data) {
		return h(data);
	}

	public static String decryptResponse(String data) {
		return c(data);
	}
}
