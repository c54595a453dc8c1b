/*
 * Checks the HMAC helpers against the JDK's HmacSHA1 Mac. Each helper returns its tag as one char
 * per byte, and assertHmacSha1 turns key, text and tag back into bytes with LIB.GetBytesFromString
 * before comparing the tag with the Mac output. The second test uses a key longer than 64 bytes,
 * the SHA-1 block size, where HMAC hashes the key first.
 */
package AKT.Common;

import static org.junit.jupiter.api.Assertions.*;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class HMACTest {

    static void assertHmacSha1(String text, String key, String hmac) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(LIB.GetBytesFromString(key), "HmacSHA1"));
        assertArrayEquals(mac.doFinal(LIB.GetBytesFromString(text)), LIB.GetBytesFromString(hmac));
    }

    @Test
    void hmacsAreHmacSha1() throws Exception {
        // The known-answer test reports success as 0.
        assertEquals(0, HMAC.HMACKATTest());
        assertHmacSha1("a message", "a short key", HMAC.GetHMAC("a message", "a short key"));
        assertHmacSha1("a message", "a short key", HMAC.GetHMACSha1("a message", "a short key"));
    }

    @Test
    void keysLongerThanABlockAreHashedFirst() throws Exception {
        String longKey = "a key that is longer than the sixty-four bytes of one SHA-1 block..";
        assertHmacSha1("a message", longKey, HMAC.GetHMAC("a message", longKey));
        assertHmacSha1("a message", longKey, HMAC.GetHMACSha1("a message", longKey));
    }
}
