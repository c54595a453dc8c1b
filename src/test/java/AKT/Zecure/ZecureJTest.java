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
        new Random(7).nextBytes(KEY);
    }

    Path write(String name, int size) throws Exception {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        return Files.write(dir.resolve(name), data);
    }

    static uisAES aesWith(byte[] key) {
        uisAES aes = new uisAES();
        assertTrue(aes.InitializeSea(key, key.length));
        return aes;
    }

    // encrypts with the source file deleted, so that only the decryption can bring it back
    void assertFileRoundTrip(Path file, boolean sff) throws Exception {
        byte[] original = Files.readAllBytes(file);
        String name = file.toString();
        boolean image = name.endsWith(".png");
        assertEquals(0, sff ? ZecureJ.encryptFileSFF(name, Base64.encodeToString(KEY), true, image, true, true)
                            : ZecureJ.encryptFile(name, aesWith(KEY), true));
        assertFalse(Files.exists(file));
        assertEquals(0, sff ? ZecureJ.decryptFileSFF(name + ".gr8", aesWith(KEY), false)
                            : ZecureJ.decryptFile(name + ".gr8", aesWith(KEY), false));
        assertArrayEquals(original, Files.readAllBytes(file));
    }

    @Test
    void keyFileOpensWithItsPasswordOnly() {
        String keyFile = dir.resolve("user.key").toString();
        byte[] fek = new byte[32];
        assertEquals(0, ZecureJ.CreateKey(keyFile, "alice12345", "password123", fek));
        assertTrue(ZecureJ.ZextractPB(keyFile).startsWith("PseudoBio="));

        uisAES aes = new uisAES();
        assertArrayEquals(fek, ZecureJ.ZgetPB(keyFile, "alice12345", "password123", aes));
        assertEquals(2, ZecureJ.ZgetPB(keyFile, "alice12345", "wrongpass1", new uisAES()).length);
    }

    @Test
    void updatedKeyFileOpensWithTheNewCredentials() {
        String keyFile = dir.resolve("user.key").toString();
        byte[] fek = new byte[32];
        ZecureJ.CreateKey(keyFile, "alice12345", "password123", fek);
        assertEquals(0, ZecureJ.ZUpdatePB(new String[] {"alice12345", "password123", keyFile},
                                          new String[] {"bob1234567", "newpass456"}));
        assertArrayEquals(fek, ZecureJ.ZgetPB(keyFile, "bob1234567", "newpass456", new uisAES()));
    }

    @Test
    void encryptedFilesDecryptAgain() throws Exception {
        assertFileRoundTrip(write("large.bin", 600_000), false);
        assertFileRoundTrip(write("picture.png", 130_000), false);
    }

    @Test
    void sharedFormatFilesDecryptAgain() throws Exception {
        assertFileRoundTrip(write("large.bin", 600_000), true);
        assertFileRoundTrip(write("picture.png", 30_000), true);
    }

    @Test
    void sharedFileOpensUnderTheNewKeyAfterReEncryption() throws Exception {
        Path file = write("shared.txt", 1_000);
        byte[] original = Files.readAllBytes(file);
        String name = file.toString();
        ZecureJ.encryptFileSFF(name, Base64.encodeToString(KEY), true, false, true, true);
        byte[] newKey = "another key of thirty-two bytes!".getBytes();

        assertEquals(0, ZecureJ.reEncryptSFFKey(name + ".gr8", KEY, newKey, 2));
        assertEquals(0, ZecureJ.decryptFileSFF(name + ".gr8", aesWith(newKey), false));
        assertArrayEquals(original, Files.readAllBytes(file));
    }
}
