package AKT.CryptoModule.PRNG;

import AKT.Common.CONST;

import java.security.SecureRandom;

/**
 * uisPRNG.java
 *
 * The module's pseudo-random generator, SHA1PRNG. After SetGeneratorSeed the
 * bytes that follow depend on the seed alone; before any seed the generator
 * seeds itself and its bytes are unpredictable.
 */
public class uisPRNG {
	private static final String RANDOM_GENERATOR_ALGORITHM = "SHA1PRNG";
	private static SecureRandom m_Generator = null;
	private static long m_nLastError = 0;

	public uisPRNG() {
	}

	private static SecureRandom NewGenerator(byte[] baSeed) throws Exception {
		SecureRandom generator = SecureRandom.getInstance(RANDOM_GENERATOR_ALGORITHM);
		if (baSeed != null) generator.setSeed(baSeed);
		return generator;
	}

	public static synchronized boolean SetGeneratorSeed(byte[] baSeed) {
		try {
			m_Generator = NewGenerator(baSeed);
		} catch (Exception e) {
			System.out.println("uisPRNG: SetGeneratorSeed error: " + e.toString());
			m_nLastError = CONST.UIS_SYSTEM_ERROR;
			return false;
		}
		m_nLastError = 0;
		return true;
	}

	// fills baOut with the next bytes of the generator
	public static synchronized boolean GetRandomString(byte[] baOut) {
		try {
			if (m_Generator == null) m_Generator = NewGenerator(null);
			m_Generator.nextBytes(baOut);
		} catch (Exception e) {
			System.out.println("uisPRNG: GetRandomString error: " + e.toString());
			m_nLastError = CONST.UIS_SYSTEM_ERROR;
			return false;
		}
		m_nLastError = 0;
		return true;
	}

	public static long GetLastError() {
		return m_nLastError;
	}

	// known-answer test: the seed 0x00..0x13 gives a fixed first 20 bytes
	public static long PerformSelfTest() {
		byte[] bKnownAnswer = {(byte)0x8f,(byte)0x61,(byte)0x09,(byte)0x62,(byte)0xf8,
		                       (byte)0x58,(byte)0x27,(byte)0x09,(byte)0x73,(byte)0x5b,
		                       (byte)0x1a,(byte)0x79,(byte)0x64,(byte)0xb8,(byte)0x62,
		                       (byte)0x02,(byte)0xa5,(byte)0xe4,(byte)0xa9,(byte)0xdf};
		byte[] baSeed = new byte[20];
		byte[] baOut = new byte[20];
		for (int iLoop = 0; iLoop < 20; iLoop++) baSeed[iLoop] = (byte) iLoop;
		try {
			NewGenerator(baSeed).nextBytes(baOut);
		} catch (Exception e) {
			System.out.println("uisPRNG: PerformSelfTest error: " + e.toString());
			return CONST.UIS_PRNG_SELF_TEST_FAILED;
		}
		for (int iLoop = 0; iLoop < 20; iLoop++) {
			if (baOut[iLoop] != bKnownAnswer[iLoop]) return CONST.UIS_PRNG_SELF_TEST_FAILED;
		}
		return 0;
	}
}
