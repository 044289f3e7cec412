package com.mibelor.dualaid.util.enc;

public class AES {
	/**
	 * a, c, f and h take only the data string. d and g take a second argument, and b and e work on
	 * raw byte arrays.
	 */
	public static native String a(String data);

	public static native byte[] b(byte[] data, byte[] key);

	public static native String c(String data);

	public static native String d(String data, String key);

	public static native byte[] e(byte[] data, byte[] key);

	public static native String f(String data);

	public static native String g(String data, int value);

	public static native String h(String data);
}
