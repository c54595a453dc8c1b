/*
 * Tests uiscm, the module that turns a username, a password and optional pseudo-bio or fingerprint
 * data into K5, the C value and a cipher key. The login helper sets both credentials and the
 * initial authentication key; tests then add the local key, a session ID, HMAC checks or direct
 * key setting as needed. Keyed uisAES objects built from the same bytes act as a reference, so raw
 * output can be compared block for block. The tests also check the module states and error codes
 * on refusals.
 */
package AKT.CryptoModule;

import static org.junit.jupiter.api.Assertions.*;

import AKT.Common.Base64;
import AKT.Common.CONST;
import AKT.Common.HMAC;
import AKT.Common.LIB;
import AKT.CryptoModule.Encryption.uisAES;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class uiscmTest {

    static final byte[] BLOCK = "sixteen byte blk".getBytes();

    /**
     * login neither runs VerifyU_and_P nor sets the local key; tests that need more add it
     * themselves.
     */
    static uiscm login(String username, String password) {
        uiscm cm = new uiscm();
        cm.SetUsername(username);
        cm.SetPassword(password);
        assertTrue(cm.SetInitialAuthenticationKey());
        return cm;
    }

    static uisAES keyed(byte[] key, boolean edc) {
        uisAES aes = new uisAES(edc);
        assertTrue(aes.InitializeSea(key));
        return aes;
    }

    /**
     * Length decides what is accepted: pseudo-bio takes 32 bytes and a fingerprint 20.
     */
    static String bytesB64(int length, int value) {
        byte[] data = new byte[length];
        Arrays.fill(data, (byte) value);
        return Base64.encodeToString(data);
    }

    @Test
    void selfTestRunsTheKnownAnswerTests() {
        uiscm cm = new uiscm();
        // PerformSelfTest returns UIS_PENDING_HMAC_TEST rather than 0, yet the status still reads
        // "AKT Enabled".
        assertEquals(CONST.UIS_PENDING_HMAC_TEST, cm.PerformSelfTest());
        assertEquals("AKT Enabled", cm.GetModuleStatus());
    }

    @Test
    void tooShortCredentialsFail() {
        uiscm cm = new uiscm();
        cm.SetUsername("alice");
        cm.SetPassword("pass");
        // Each check records its own error code; the combined check records UIS_U_AND_P_ERROR and
        // moves to STATE_3_91, and valid credentials move to STATE_3_2.
        assertFalse(cm.VerifyUsername());
        assertEquals(CONST.UIS_USERNAME_ERROR, cm.GetLastError());
        assertFalse(cm.VerifyPassword());
        assertEquals(CONST.UIS_PASSWORD_ERROR, cm.GetLastError());
        assertFalse(cm.VerifyU_and_P());
        assertEquals(CONST.UIS_U_AND_P_ERROR, cm.GetLastError());
        assertEquals(uiscm.STATE_3_91, cm.GetModuleState());

        cm.SetUsername("alice12345");
        cm.SetPassword("password123");
        assertTrue(cm.VerifyUsername() && cm.VerifyPassword() && cm.VerifyU_and_P());
        assertEquals(uiscm.STATE_3_2, cm.GetModuleState());
    }

    @Test
    void libAndModuleDeriveTheSameK5() {
        byte[] k5 = login("alice12345", "password123").GetK5();
        // The module's K5 matches LIB.MakeK5 given the username as one byte per char and the
        // password as text, and changing one password char changes K5.
        assertArrayEquals(LIB.MakeK5(LIB.GetBytesFromString("alice12345"), "password123"), k5);
        assertFalse(Arrays.equals(k5, login("alice12345", "password124").GetK5()));
    }

    @Test
    void passwordLoginKeysAreTheSameOnEveryLogin() {
        uiscm cm = login("alice12345", "password123");
        uiscm again = login("alice12345", "password123");
        // C and U5 are the same on every login with the same credentials, and U5 decodes to 20
        // bytes.
        assertFalse(cm.GetCValue().isEmpty());
        assertEquals(again.GetCValue(), cm.GetCValue());
        assertEquals(again.GetU5(), cm.GetU5());
        assertEquals(20, Base64.decodeToBytes(cm.GetU5()).length);
        // GetEncodedK5 is the Base64 form of K5, and GetDecoded turns it back into one char per
        // byte.
        assertEquals(Base64.encodeToString(cm.GetK5()), cm.GetEncodedK5());
        assertEquals(LIB.GetStringFromBytes(cm.GetK5()), cm.GetDecoded(cm.GetEncodedK5()));
        // The Base64 C value decrypts under K5 with EDC to a 12-char text.
        assertEquals(12, keyed(cm.GetK5(), true).DecryptText(cm.getCValueS64()).length());
    }

    @Test
    void keysFollowANewUsernameOrPassword() {
        uiscm cm = login("alice12345", "password123");
        // U5 is read once under the old username; the comparison below shows it follows the new
        // one rather than keeping the old value.
        cm.GetU5();
        cm.SetUsername("bob1234567");
        assertTrue(cm.SetInitialAuthenticationKey());
        uiscm bob = login("bob1234567", "password123");
        assertArrayEquals(bob.GetK5(), cm.GetK5());
        assertEquals(bob.GetU5(), cm.GetU5());
        cm.SetPassword("otherpass99");
        assertTrue(cm.SetInitialAuthenticationKey());
        assertArrayEquals(login("bob1234567", "otherpass99").GetK5(), cm.GetK5());
    }

    @Test
    void pseudoBioAndFingerprintLogin() {
        uiscm cm = new uiscm();
        cm.SetUsername("alice12345");
        cm.SetPassword("password123");
        cm.SetPseudoBioAuthentication(true);
        cm.SetFingerprintAuthentication(true);
        // With both flags on, 32 bytes of pseudo-bio and 20 of fingerprint lead to a working local
        // key and a C value different from the password-only one.
        assertTrue(cm.SetPseudoBioAndAuthenticate(bytesB64(32, 1)));
        assertTrue(cm.SetFingerprintAndAuthenticate(bytesB64(20, 2)));
        assertTrue(cm.SetInitialAuthenticationKey());
        assertTrue(cm.SetLocalKey());
        assertEquals("secret", cm.DecryptText(cm.EncryptText("secret")));
        assertNotEquals(login("alice12345", "password123").GetCValue(), cm.GetCValue());
    }

    @Test
    void fingerprintTakesPrecedenceOverPseudoBioOverPassword() {
        uiscm cm = login("alice12345", "password123");
        String passwordC = cm.GetCValue();
        // The key mask is 2 for password alone, 4 once pseudo-bio is on and 0x16 once fingerprint
        // is on too; each new mode refuses the key until its data is given, with UIS_PAD_ERROR or
        // UIS_BIOMETRIC_DATA_ERROR.
        assertEquals(2, cm.GetKeyMask());

        cm.SetPseudoBioAuthentication(true);
        assertEquals(4, cm.GetKeyMask());
        assertFalse(cm.SetInitialAuthenticationKey());
        assertEquals(CONST.UIS_PAD_ERROR, cm.GetLastError());
        cm.SetPseudoBioAndAuthenticate(bytesB64(32, 1));
        assertTrue(cm.SetInitialAuthenticationKey());
        String pseudoBioC = cm.GetCValue();
        assertNotEquals(passwordC, pseudoBioC);

        cm.SetFingerprintAuthentication(true);
        assertEquals(0x16, cm.GetKeyMask());
        assertFalse(cm.SetInitialAuthenticationKey());
        assertEquals(CONST.UIS_BIOMETRIC_DATA_ERROR, cm.GetLastError());
        cm.SetFingerprintAndAuthenticate(bytesB64(20, 2));
        assertTrue(cm.SetInitialAuthenticationKey());
        assertNotEquals(pseudoBioC, cm.GetCValue());
    }

    @Test
    void bioDataOfTheWrongLengthIsRefused() {
        uiscm cm = new uiscm();
        // Swapped lengths, 20 bytes for pseudo-bio and 32 for a fingerprint, are refused, and the
        // module ends in STATE_3_92.
        assertFalse(cm.SetPseudoBioAndAuthenticate(bytesB64(20, 1)));
        assertEquals(CONST.UIS_PSEUDOBIO_ERROR, cm.GetLastError());
        assertFalse(cm.SetFingerprintAndAuthenticate(bytesB64(32, 2)));
        assertEquals(CONST.UIS_FINGERPRINT_ERROR, cm.GetLastError());
        assertEquals(uiscm.STATE_3_92, cm.GetModuleState());
    }

    @Test
    void localKeyEncryptsAndDecrypts() {
        uiscm cm = login("alice12345", "password123");
        assertTrue(cm.SetLocalKey());
        assertEquals("some text", cm.DecryptText(cm.EncryptText("some text")));
        byte[] data = "some data".getBytes();
        assertArrayEquals(data, cm.DecryptData(cm.EncryptData(data)));
        // One raw block under the local key equals plain AES under K5 without EDC, so the local
        // key is K5.
        byte[] raw = cm.EncryptRaw(BLOCK, 16);
        assertArrayEquals(keyed(cm.GetK5(), false).EncryptRaw(BLOCK, 16), raw);
        assertArrayEquals(BLOCK, cm.DecryptRaw(raw, 16));
    }

    // plays the server: the session under the password, the HMAC under K5 and the session
    static uiscm sessionWithHmacChecked(String text) {
        uiscm cm = login("alice12345", "password123");
        byte[] session = "a session of 32 bytes, two block".getBytes();
        uisAES password = keyed("password123".getBytes(), false);
        // The session is 32 bytes, encrypted raw under the password bytes as a zero-filled key,
        // then given to SetSessionID as Base64.
        assertTrue(cm.SetSessionID(Base64.encodeToString(password.EncryptRaw(session))));

        // The 32-byte key for the HMAC is the 20 bytes of K5 followed by the first 12 session
        // bytes.
        byte[] dek = new byte[32];
        System.arraycopy(cm.GetK5(), 0, dek, 0, 20);
        System.arraycopy(session, 0, dek, 20, 12);
        // The HMAC of "signed text" is keyed with K5 as text and encrypted with EDC; VerifyHMAC
        // gets the text as Base64 and must succeed only when the text matches.
        String hmac = HMAC.GetHMAC("signed text", LIB.GetStringFromBytes(cm.GetK5()));
        String encryptedHmac = keyed(dek, true).EncryptText(hmac);
        assertEquals(text.equals("signed text"), cm.VerifyHMAC(encryptedHmac, Base64.encode(text)));
        return cm;
    }

    @Test
    void serverSessionHmacIsChecked() {
        uiscm cm = sessionWithHmacChecked("signed text");
        // A passed check leaves the module error code 0; the second call only asserts, inside the
        // helper, that other text fails.
        assertEquals(0, cm.GetModuleErrorCode());
        sessionWithHmacChecked("other text");
    }

    @Test
    void failedHmacStopsEncryptionUntilANewUser() {
        uiscm cm = sessionWithHmacChecked("other text");
        // After a failed HMAC, EncryptText returns an empty string with UIS_HMAC_ERROR, and
        // setting a username alone enables it again.
        assertEquals("", cm.EncryptText("x"));
        assertEquals(CONST.UIS_HMAC_ERROR, cm.GetLastError());
        cm.SetUsername("bob1234567");
        assertNotEquals("", cm.EncryptText("x"));
    }

    @Test
    void cipherKeySetDirectly() {
        uiscm cm = login("alice12345", "password123");
        byte[] k5 = cm.GetK5();
        // Each setter replaces the cipher key, and its raw output is compared with plain AES under
        // the same bytes.
        assertTrue(cm.setCipherKeyFromK5());
        assertArrayEquals(keyed(k5, false).EncryptRaw(BLOCK, 16), cm.EncryptRaw(BLOCK, 16));
        assertTrue(cm.setCipherKey("a key given as text"));
        assertArrayEquals(keyed("a key given as text".getBytes(), false).EncryptRaw(BLOCK, 16), cm.EncryptRaw(BLOCK, 16));

        uiscm other = new uiscm();
        // SetDEKFromK5 works on a module that never logged in: it sets K5 and the cipher key
        // together.
        assertTrue(other.SetDEKFromK5(k5));
        assertArrayEquals(k5, other.GetK5());
        assertArrayEquals(keyed(k5, false).EncryptRaw(BLOCK, 16), other.EncryptRaw(BLOCK, 16));
    }

    @Test
    void endOfSessionClearsTheKeys() {
        uiscm cm = login("alice12345", "password123");
        cm.SetLocalKey();
        // Ending the session drops K5, empties C, returns to STATE_1_2 and refuses encryption with
        // UIS_CIPHER_KEY_NOT_SET.
        cm.EndUserSession();
        assertNull(cm.GetK5());
        assertEquals("", cm.GetCValue());
        assertEquals(uiscm.STATE_1_2, cm.GetModuleState());
        assertEquals("", cm.EncryptText("x"));
        assertEquals(CONST.UIS_CIPHER_KEY_NOT_SET, cm.GetLastError());
    }
}
