package AKT.Common;

/** Base64.java
 *
 * Base64 in the standard alphabet, with '=' padding and no line breaks.
 * The String forms take and give one char per byte, as LIB does.
 */

public class Base64 {

	public static String encodeToString(byte[] baDataIn) {
		return java.util.Base64.getEncoder().encodeToString(baDataIn);
	}

	public static byte[] decodeToBytes(String sIn) {
		return java.util.Base64.getDecoder().decode(sIn);
	}

	/**
	 * encode()
	 * Each char's low 8 bits are one byte; an empty string gives an empty string.
	 */
	public static String encode(String sIn) {
		byte[] baDataIn = LIB.GetBytesFromString(sIn);
		if (baDataIn == null) return new String();
		return encodeToString(baDataIn);
	}

	/**
	 * decode()
	 * Returns one char per decoded byte.
	 */
	public static String decode(String sIn) {
		return LIB.GetStringFromBytes(decodeToBytes(sIn));
	}

	/**
	 * decodeToString()
	 * The bytes are Base64 text; returns one char per decoded byte.
	 */
	public static String decodeToString(byte[] baDataIn) {
		return LIB.GetStringFromBytes(java.util.Base64.getDecoder().decode(baDataIn));
	}
}// Base64
