/*
 * Tests akthash's file and buffer hashing against the JDK's MessageDigest, its sealing of a text
 * with a SHA-1 digest, and the MessageDigest base class helpers through SHA1. The file test writes
 * random bytes under a JUnit temporary directory and compares whole-file digests. The helper test
 * feeds a stream that fails part way to check that the digest stays incomplete.
 */
package AKT.CryptoModule.Hash;

import static org.junit.jupiter.api.Assertions.*;

import AKT.Common.LIB;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HexFormat;
import java.util.Random;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class akthashTest {

    @TempDir
    Path dir;

    @Test
    void fileHashesCoverTheWholeFile() throws Exception {
        // 1030 bytes is not a multiple of 16, 64 or 1024, so a reader that dropped a partial last
        // chunk would give a different digest.
        byte[] data = new byte[1030];
        new Random(1).nextBytes(data);
        Path file = Files.write(dir.resolve("data.bin"), data);

        byte[] sha1 = java.security.MessageDigest.getInstance("SHA-1").digest(data);
        // The two file forms differ: SHA-1 comes back as uppercase hex, SHA-256 as Base64.
        assertEquals(HexFormat.of().withUpperCase().formatHex(sha1), akthash.GetHashStringForFileSha1(file.toString()));
        byte[] sha256 = java.security.MessageDigest.getInstance("SHA-256").digest(data);
        assertEquals(java.util.Base64.getEncoder().encodeToString(sha256), akthash.GetHashStringForFileSha2(file.toString()));
    }

    @Test
    void hashing() throws Exception {
        byte[] abc = "abc".getBytes();
        byte[] sha1 = java.security.MessageDigest.getInstance("SHA-1").digest(abc);
        assertArrayEquals(sha1, akthash.GetHashString(abc, 3));
        // The bounds are start and end-exclusive indexes: 1 to 4 in "xabcx" selects "abc".
        assertArrayEquals(sha1, akthash.GetHashString("xabcx".getBytes(), 1, 4));
        assertArrayEquals(sha1, LIB.GetBytesFromString(akthash.GetHashString("abc")));

        String sealed = akthash.AddHashString("a text");
        // Sealing adds 20 chars, the SHA-1 length, to the 6-char text, giving 26.
        assertEquals(26, sealed.length());
        assertEquals("a text", akthash.RemoveHashString(sealed));
        // Any changed char, here the first, makes RemoveHashString return "big error" instead of
        // the text.
        assertEquals("big error", akthash.RemoveHashString("A" + sealed.substring(1)));

        String garbage = akthash.garbage(50);
        assertEquals(50, garbage.length());
        assertTrue(garbage.chars().allMatch(c -> c > 0 && c < 255));
        assertFalse(akthash.getInfo().isEmpty());
    }

    @Test
    void messageDigestHelpers() {
        SHA1 sha1 = new SHA1();
        // Before any digest toString gives "<incomplete>"; after one it gives the digest in
        // uppercase hex.
        assertEquals("<incomplete>", sha1.toString());
        sha1.computeDigest("abc".getBytes());
        assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", sha1.toString());
        SHA1 other = new SHA1();
        other.computeDigest(new java.io.ByteArrayInputStream("abc".getBytes()));
        assertTrue(sha1.isEqual(other.digestBits));
        assertFalse(MessageDigest.isEqual(sha1.digestBits, new byte[20]));

        java.io.InputStream failing = new java.io.InputStream() {
            int read;
            public int read() throws java.io.IOException {
                if (read++ < 2) return 'a';
                throw new java.io.IOException("read error");
            }
        };
        // The IOException thrown after two bytes comes out as UncheckedIOException, and the failed
        // digest is left incomplete.
        assertThrows(java.io.UncheckedIOException.class, () -> other.computeDigest(failing));
        assertEquals("<incomplete>", other.toString());
    }
}
