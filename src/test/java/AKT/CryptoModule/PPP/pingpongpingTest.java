package AKT.CryptoModule.PPP;

import static org.junit.jupiter.api.Assertions.*;

import AKT.CryptoModule.Encryption.uisAES;
import AKT.CryptoModule.Hash.uishash;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

class pingpongpingTest {

    @Test
    void masterKeyIsUnlockedFromTheKeyFile() throws Exception {
        byte[] masterKey = "a master key of thirty-two bytes".getBytes();

        // the key under which unlockAKTMasterKey opens the file: SHA-1 of its password as 16-bit chars
        byte[] unicode = new byte[40];
        byte[] password = "PLACEHOLDER_PASSWORD".getBytes();
        for (int i = 0; i < password.length; i++) unicode[2 * i] = password[i];
        byte[] hash = uishash.GetHashString(unicode);
        byte[] wrapKey = new byte[32];
        System.arraycopy(hash, 0, wrapKey, 0, 20);
        wrapKey[20] = (byte) 0xCA;
        System.arraycopy(hash, 0, wrapKey, 21, 11);
        uisAES wrap = new uisAES(true);
        wrap.InitializeSea(wrapKey);

        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(2);
        file.write("TkFNRTE=\0TkFNRTI=\0".getBytes());
        file.write(wrap.EncryptData(masterKey));
        Path keyFile = Path.of("EnterpriseServerKey.bin");
        Files.write(keyFile, file.toByteArray());
        try {
            uisAES master = new uisAES(false);
            master.InitializeSea(masterKey);
            assertEquals(master.EncryptText("some text"), new pingpongping().unlockAKTMasterKey().EncryptText("some text"));
        } finally {
            Files.delete(keyFile);
        }
    }
}
