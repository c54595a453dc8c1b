package AKT.CryptoModule.Encryption;

import static org.junit.jupiter.api.Assertions.*;

import AKT.Common.Base64;
import org.junit.jupiter.api.Test;

class uisAESTest {

    static uisAES keyed(boolean edc) {
        uisAES aes = new uisAES(edc);
        assertTrue(aes.InitializeSea("0123456789abcdef0123456789abcdef".getBytes()));
        return aes;
    }

    @Test
    void textWithEdcRoundTripsAndDetectsAChangedBlock() {
        uisAES aes = keyed(true);
        String cipherText = aes.EncryptText("a line of text to keep");
        assertEquals("a line of text to keep", aes.DecryptText(cipherText));

        byte[] raw = Base64.decodeToBytes(cipherText);
        raw[3] ^= 1;
        assertEquals("", aes.DecryptText(Base64.encodeToString(raw)));
    }
}
