/*
 * Hex-encodes bytes into a new array twice as long, high nibble first.
 */
package com.ixtebex.mobile.platform.util;

/**
 * Turns a cache key into a file-name-safe form: two lower-case hex digits per byte.
 */
public class ByteEncoder {
	private static final byte[] DIGITS = "0123456789abcdef".getBytes();

	public static byte[] encode(byte[] data) {
		byte[] out = new byte[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			// Byte 0xA7 gives nibbles 0xA and 0x7, so "a7". The & 0xF drops the sign bits that >>
			// copies into a negative byte.
			out[2 * i] = DIGITS[(data[i] >> 4) & 0xF];
			out[2 * i + 1] = DIGITS[data[i] & 0xF];
		}
		return out;
	}
}
