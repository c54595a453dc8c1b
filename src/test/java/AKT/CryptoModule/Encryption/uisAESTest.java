/*
 * Tests uisAES, the block cipher wrapper with optional EDC, through its raw, data and text forms.
 * The keyed helper gives every test the same fixed 32-byte key, so ciphertext made by one instance
 * can be decrypted by another. The tests cover round trips, the growth EDC adds, the refusal of
 * changed or corrupted messages, and the error codes when no key is set or input is not whole
 * blocks.
 */
package AKT.CryptoModule.Encryption;

import static org.junit.jupiter.api.Assertions.*;

import AKT.Common.Base64;
import AKT.Common.CONST;
import org.junit.jupiter.api.Test;

class uisAESTest {

    static uisAES keyed(boolean edc) {
        uisAES aes = new uisAES(edc);
        assertTrue(aes.InitializeSea("0123456789abcdef0123456789abcdef".getBytes()));
        return aes;
    }

    @Test
    void aesOnItsOwn() {
        uisAES kat = new uisAES();
        assertEquals(0, kat.AESKAT());
        assertEquals("AKT Enabled", kat.GetStatus());

        uisAES aes = keyed(false);
        byte[] blocks = "thirty-two bytes in two blocks!!".getBytes();
        // EncryptRaw works on whole 16-byte blocks, here two, and DecryptRaw inverts it block by
        // block.
        byte[] raw = aes.EncryptRaw(blocks);
        assertArrayEquals(blocks, aes.DecryptRaw(raw));
        String text = "sixteen char txt";
        // The String forms take one char per byte, so sixteen chars make one block.
        assertEquals(text, aes.DecryptRaw(aes.EncryptRaw(text)));
        text = "sixteen chars \u00e9!";
        assertEquals(text, aes.DecryptRaw(aes.EncryptRaw(text)));

        byte[] data = "ten bytes!".getBytes();
        // EncryptData frames the data: ten bytes fit in one 16-byte block, and turning on the EDC
        // makes the same ten bytes take 48.
        assertEquals(16, aes.EncryptData(data).length);
        assertArrayEquals(data, aes.DecryptData(aes.EncryptData(data)));
        aes.SetAppendEDC(true);
        assertEquals(48, aes.EncryptData(data).length);
        // An instance made without EDC still decrypts EDC output, so what DecryptData does is
        // decided by the ciphertext, not by the decrypting object's setting.
        assertArrayEquals(data, keyed(false).DecryptData(aes.EncryptData(data)));
    }

    @Test
    void textWithEdcRoundTripsAndDetectsAChangedBlock() {
        uisAES aes = keyed(true);
        String cipherText = aes.EncryptText("a line of text to keep");
        assertEquals("a line of text to keep", aes.DecryptText(cipherText));
        assertEquals("caf\u00e9 au lait", aes.DecryptText(aes.EncryptText("caf\u00e9 au lait")));

        byte[] raw = Base64.decodeToBytes(cipherText);
        // Flipping one bit in the fourth byte makes DecryptText return an empty string rather than
        // changed text.
        raw[3] ^= 1;
        assertEquals("", aes.DecryptText(Base64.encodeToString(raw)));
    }

    // plays a corrupted message: one block whose stored length or EDC flag decrypts to a bad value
    static byte[] corrupted(int offset, int length, int value) {
        byte[] block = new byte[16];
        java.util.Arrays.fill(block, offset, offset + length, (byte) value);
        return keyed(false).EncryptRaw(block);
    }

    @Test
    void corruptedMessagesAreDecryptFailures() {
        uisAES aes = keyed(false);
        // Bytes 11..14 set to 0xff, or byte 15 set to 1, decrypt to a stored value DecryptData
        // refuses: it returns null and records UIS_DECRYPT_FAILED.
        assertNull(aes.DecryptData(corrupted(11, 4, 0xff)));
        assertEquals(CONST.UIS_DECRYPT_FAILED, aes.GetLastError());
        assertNull(aes.DecryptData(corrupted(15, 1, 1)));
        assertEquals(CONST.UIS_DECRYPT_FAILED, aes.GetLastError());
    }

    @Test
    void refusesWithNoKeyAndWithPartialBlocks() {
        uisAES aes = new uisAES();
        // With no key, EncryptRaw returns an empty array and records UIS_CIPHER_KEY_NOT_SET.
        assertEquals(0, aes.EncryptRaw(new byte[16]).length);
        assertEquals(CONST.UIS_CIPHER_KEY_NOT_SET, aes.GetLastError());
        // AESKAT passes yet encryption is still refused afterwards, so the known-answer test
        // leaves no key behind.
        assertEquals(0, aes.AESKAT());
        assertEquals(0, aes.EncryptRaw(new byte[16]).length);
        // An empty key is refused and leaves the object unkeyed, as the next check shows.
        assertFalse(aes.InitializeSea(new byte[0]));
        assertEquals(0, aes.EncryptRaw(new byte[16]).length);
        assertEquals(CONST.UIS_CIPHER_KEY_NOT_SET, aes.GetLastError());
        assertNull(aes.EncryptData(new byte[16]));
        assertEquals("", aes.EncryptText("text"));
        assertEquals(CONST.UIS_CIPHER_KEY_NOT_SET, aes.GetLastError());

        aes = keyed(false);
        // Twenty bytes is not a whole number of blocks, so both directions return an empty array,
        // and the seventeen-char String form returns an empty string, with
        // UIS_INVALID_INPUT_BUFFER.
        assertEquals(0, aes.EncryptRaw(new byte[20]).length);
        assertEquals(CONST.UIS_INVALID_INPUT_BUFFER, aes.GetLastError());
        assertEquals(0, aes.DecryptRaw(new byte[20]).length);
        assertEquals("", aes.EncryptRaw("seventeen chars!!"));
        assertEquals(CONST.UIS_INVALID_INPUT_BUFFER, aes.GetLastError());
    }
}
