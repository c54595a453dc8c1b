package AKT.CryptoModule.Hash;

import AKT.Common.CONST;
import AKT.Common.LIB;

/**
 * SHA-1 hashing for the crypto module, handed to akthash.
 */
public class uishash {

	public uishash() {
	}

	// 20-byte SHA-1 of the whole array
	public static byte[] GetHashString(byte[] baDataIn) {
		return akthash.GetHashString(baDataIn, baDataIn.length);
	}

	// SHA-1 of the string, each char taken as its low 8 bits
	public static byte[] GetHashBytes(String sIn) {
		return GetHashString(LIB.GetBytesFromString(sIn));
	}

	// known-answer test: SHA-1 of "abc" (FIPS 180)
	public long SHA1KAT() {
		byte[] bKnownAnswer = {(byte)0xa9,(byte)0x99,(byte)0x3e,(byte)0x36,(byte)0x47,
		                       (byte)0x06,(byte)0x81,(byte)0x6a,(byte)0xba,(byte)0x3e,
		                       (byte)0x25,(byte)0x71,(byte)0x78,(byte)0x50,(byte)0xc2,
		                       (byte)0x6c,(byte)0x9c,(byte)0xd0,(byte)0xd8,(byte)0x9d};
		if (!MessageDigest.isEqual(GetHashBytes("abc"), bKnownAnswer))
			return CONST.UIS_HASH_SELF_TEST_FAILED;
		return 0;
	}
}
