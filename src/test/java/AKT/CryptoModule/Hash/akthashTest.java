package AKT.CryptoModule.Hash;

import static org.junit.jupiter.api.Assertions.*;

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
        byte[] data = new byte[1030];
        new Random(1).nextBytes(data);
        Path file = Files.write(dir.resolve("data.bin"), data);

        byte[] sha1 = java.security.MessageDigest.getInstance("SHA-1").digest(data);
        assertEquals(HexFormat.of().withUpperCase().formatHex(sha1), akthash.GetHashStringForFileSha1(file.toString()));
        byte[] sha256 = java.security.MessageDigest.getInstance("SHA-256").digest(data);
        assertEquals(java.util.Base64.getEncoder().encodeToString(sha256), akthash.GetHashStringForFileSha2(file.toString()));
    }
}
