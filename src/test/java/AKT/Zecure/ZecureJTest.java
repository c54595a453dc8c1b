/*
 * Checks that ZecureJ's key files and file encryption round-trip. Each file test writes seeded
 * random data into a JUnit temporary directory, encrypts it to the same name plus ".gr8", decrypts
 * it back and compares the bytes. The helpers pick the plain or SFF entry points by a flag and
 * share one fixed KEY, so any decryption can open what an earlier encryption wrote. The last test
 * calls initAES, updateAES and finishAES in that order.
 */
package AKT.Zecure;

import static org.junit.jupiter.api.Assertions.*;

import AKT.Common.Base64;
import AKT.CryptoModule.Encryption.uisAES;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZecureJTest {

    @TempDir
    Path dir;

    static final byte[] KEY = new byte[32];
    static {
        // The fixed seed gives the same KEY on every run, so failures can be repeated.
        new Random(7).nextBytes(KEY);
    }

    Path write(String name, int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding with the size gives same-sized files the same content: both 600_000-byte
        // large.bin files hold identical bytes.
        new Random(size).nextBytes(data);
        return Files.write(dir.resolve(name), data);
    }

    static uisAES aesWith(byte[] key) {
        uisAES aes = new uisAES();
        // The key length is passed in bytes (32 here), and a rejected key fails the calling test
        // at once.
        assertTrue(aes.InitializeSea(key, key.length));
        return aes;
    }

    static int encrypt(String name, boolean sff, boolean deleteFile) {
        // The image flag comes from the suffix alone, so picture.png gives true and large.bin
        // gives false.
        boolean image = name.endsWith(".png");
        return sff ? ZecureJ.encryptFileSFF(name, Base64.encodeToString(KEY), deleteFile, image, true, true)
                   : ZecureJ.encryptFile(name, aesWith(KEY), deleteFile);
    }

    // keeps the .gr8
    static int decrypt(String name, boolean sff) {
        // Both variants read name plus ".gr8", and the tests then read the decrypted bytes back at
        // the plain name.
        return sff ? ZecureJ.decryptFileSFF(name + ".gr8", aesWith(KEY), false)
                   : ZecureJ.decryptFile(name + ".gr8", aesWith(KEY), false);
    }

    // encrypts with the source file deleted, so that only the decryption can bring it back
    void assertFileRoundTrip(Path file, boolean sff) throws Exception {
        byte[] original = Files.readAllBytes(file);
        String name = file.toString();
        assertEquals(0, encrypt(name, sff, true));
        assertFalse(Files.exists(file));
        assertEquals(0, decrypt(name, sff));
        // Decryption must recreate the file at its original path, because encryption deleted it.
        assertArrayEquals(original, Files.readAllBytes(file));
    }

    @Test
    void keyFileOpensWithItsPasswordOnly() {
        String keyFile = dir.resolve("user.key").toString();
        byte[] fek = new byte[32];
        // The test later compares fek with what ZgetPB returns, so this call must fill it with the
        // file key.
        assertEquals(0, ZecureJ.CreateKey(keyFile, "alice12345", "password123", fek));
        assertTrue(ZecureJ.ZextractPB(keyFile).startsWith("PseudoBio="));

        uisAES aes = new uisAES();
        assertArrayEquals(fek, ZecureJ.ZgetPB(keyFile, "alice12345", "password123", aes));
        // Wrong credentials give a 2-byte array instead of the 32-byte key, and only its length is
        // checked.
        assertEquals(2, ZecureJ.ZgetPB(keyFile, "alice12345", "wrongpass1", new uisAES()).length);

        String noKeyFile = dir.resolve("none.key").toString();
        // An empty password gives -4, and no key file may be left behind.
        assertEquals(-4, ZecureJ.CreateKey(noKeyFile, "alice12345", "", new byte[32]));
        assertFalse(Files.exists(Path.of(noKeyFile)));
    }

    @Test
    void updatedKeyFileOpensWithTheNewCredentials() {
        String keyFile = dir.resolve("user.key").toString();
        byte[] fek = new byte[32];
        ZecureJ.CreateKey(keyFile, "alice12345", "password123", fek);
        // The first array holds the old user, the old password and the key file path; the second
        // holds the new user and password.
        assertEquals(0, ZecureJ.ZUpdatePB(new String[] {"alice12345", "password123", keyFile},
                                          new String[] {"bob1234567", "newpass456"}));
        // The same fek comes back, so an update must change the credentials without changing the
        // key.
        assertArrayEquals(fek, ZecureJ.ZgetPB(keyFile, "bob1234567", "newpass456", new uisAES()));
    }

    @Test
    void encryptedFilesDecryptAgain() throws Exception {
        assertFileRoundTrip(write("large.bin", 600_000), false);
        assertFileRoundTrip(write("picture.png", 130_000), false);
        assertEquals(0, ZecureJ.deleteFile(dir.resolve("picture.png.gr8").toString()));
        // A second delete of a file that is already gone gives -2 instead of 0.
        assertEquals(-2, ZecureJ.deleteFile(dir.resolve("picture.png.gr8").toString()));
    }

    @Test
    void sharedFormatFilesDecryptAgain() throws Exception {
        assertFileRoundTrip(write("large.bin", 600_000), true);
        assertFileRoundTrip(write("picture.png", 30_000), true);
    }

    // the longer .gr8 and the longer plain file are both there when the shorter version is written over them
    @Test
    void shorterFileWrittenOverALongerOneKeepsNoOldTail() throws Exception {
        for (boolean sff : new boolean[] {false, true}) {
            // The boolean in the name makes false.txt and true.txt, so the two runs never share
            // files.
            Path file = write(sff + ".txt", 5_000);
            byte[] longer = Files.readAllBytes(file);
            byte[] shorter = java.util.Arrays.copyOf(longer, 1_000);
            String name = file.toString();
            assertEquals(0, encrypt(name, sff, true));
            assertEquals(0, decrypt(name, sff));
            Files.write(file, shorter);
            assertEquals(0, encrypt(name, sff, false));
            Files.write(file, longer);
            assertEquals(0, decrypt(name, sff));
            // Trace: the 5,000-byte .gr8 is written over by the 1,000-byte version, so the output
            // must be exactly 1,000 bytes even though a 5,000-byte plain file was in place.
            assertArrayEquals(shorter, Files.readAllBytes(file));
        }
    }

    @Test
    void sharedFileOpensUnderTheNewKeyAfterReEncryption() throws Exception {
        Path file = write("shared.txt", 1_000);
        byte[] original = Files.readAllBytes(file);
        String name = file.toString();
        encrypt(name, true, true);
        // This ASCII text is exactly 32 bytes, the same length as KEY.
        byte[] newKey = "another key of thirty-two bytes!".getBytes();

        assertEquals(0, ZecureJ.reEncryptSFFKey(name + ".gr8", KEY, newKey, 2));
        byte[] token = new byte[12];
        boolean[] imageTffSff = ZecureJ.getFileHeader(name + ".gr8", new byte[4], token, new byte[32]);
        assertArrayEquals(new boolean[] {false, true, true}, imageTffSff);
        // The token is Base64 of 9 bytes, which is 12 characters with no padding, so it fills the
        // 12-byte array exactly.
        assertEquals(ZecureJ.createToken(newKey), new String(token));
        assertEquals(0x60, ZecureJ.getSFFHeader(name + ".gr8")[5]);
        assertEquals(0, ZecureJ.decryptFileSFF(name + ".gr8", aesWith(newKey), false));
        assertArrayEquals(original, Files.readAllBytes(file));
    }

    @Test
    void sharedFileWithoutTokenOpensBeforeAndAfterReEncryption() throws Exception {
        Path file = write("untokened.txt", 1_000);
        byte[] original = Files.readAllBytes(file);
        String name = file.toString();
        // This matches the helper's call except that the fifth argument is false, and the source
        // is kept because deleteFile is false.
        assertEquals(0, ZecureJ.encryptFileSFF(name, Base64.encodeToString(KEY), false, false, false, true));
        assertEquals(0, decrypt(name, true));
        assertArrayEquals(original, Files.readAllBytes(file));

        byte[] newKey = "another key of thirty-two bytes!".getBytes();
        assertEquals(0, ZecureJ.reEncryptSFFKey(name + ".gr8", KEY, newKey, 2));
        assertEquals(0, ZecureJ.decryptFileSFF(name + ".gr8", aesWith(newKey), false));
        assertArrayEquals(original, Files.readAllBytes(file));
    }

    @Test
    void keysAndTokens() throws Exception {
        byte[] key = ZecureJ.getRandomKey();
        assertEquals(32, key.length);
        assertFalse(java.util.Arrays.equals(key, ZecureJ.getRandomKey()));
        byte[] sessionKey = new byte[32];
        assertEquals(0, ZecureJ.MakeSessionKey(sessionKey));
        // MakeSessionKey fills the array it is given, so an all-zero result means nothing was
        // written.
        assertFalse(java.util.Arrays.equals(new byte[32], sessionKey));

        byte[] sha1 = java.security.MessageDigest.getInstance("SHA-1").digest(key);
        assertEquals(Base64.encodeToString(java.util.Arrays.copyOf(sha1, 9)), ZecureJ.createToken(key));
        // The char is split into two chars, low byte first: 0x1234 gives 0x34 and then 0x12.
        assertEquals("\u0034\u0012", ZecureJ.getUnicodeChar('\u1234'));

        byte[] clear = "a message longer than one block".getBytes();
        // Mode 0 encrypts here, and mode 1 decrypts further down.
        ZecureJ.initAES(key, 0);
        byte[] first = ZecureJ.updateAES(java.util.Arrays.copyOf(clear, 20));
        // The 31-byte message is split into 20 bytes for updateAES and 11 for finishAES, so output
        // has to carry across the calls.
        byte[] encrypted = concat(first, ZecureJ.finishAES(java.util.Arrays.copyOfRange(clear, 20, clear.length)));
        ZecureJ.initAES(key, 1);
        assertArrayEquals(clear, concat(ZecureJ.updateAES(encrypted), ZecureJ.finishAES()));
    }

    static byte[] concat(byte[] a, byte[] b) {
        // copyOf pads with zeros, and the arraycopy then writes b into that tail.
        byte[] both = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }
}
