/*
 * Tests pingpongping's three-message key exchange, its fixed testing mode, the name-value ping
 * store, unlocking the master key from a key file and posting a ping to a stub HTTP server. The
 * exchange test runs an initiator and a responder in one JVM: ping, then pong, then a final ping,
 * after which both sides must hold the same key. The master-key test writes the key file to the
 * working directory and deletes it afterwards, and the HTTP test starts the stub server as a
 * separate process and destroys it afterwards.
 */
package AKT.CryptoModule.PPP;

import static org.junit.jupiter.api.Assertions.*;

import AKT.Common.Base64;
import AKT.CryptoModule.Encryption.uisAES;
import AKT.CryptoModule.Hash.uishash;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

class pingpongpingTest {

    @Test
    void keyExchangeThenTextUnderTheExchangedKey() {
        // The whole exchange is repeated for each modulus size with fresh objects on both sides.
        for (String modulus : new String[] {"1024", "2048", "3072"}) {
            pingpongping initiator = new pingpongping();
            pingpongping responder = new pingpongping();
            initiator.SetModulus(modulus);
            responder.SetModulus(modulus);

            // GetBigE1D1 must run before pingData, and element 0 of its result is handed back to
            // pongData to build the final ping.
            BigInteger[] d1e1 = initiator.GetBigE1D1();
            String ping = initiator.pingData();
            String pong = responder.ClientPong(ping);
            String finalPing = initiator.pongData(pong, initiator.GetBigP(), d1e1[0]);
            responder.setBigD1(responder.getBigD1());
            // The responder passes its own D1 through setBigD1 and gives its Base64 form to
            // ClientProcessFinalPing, which returns the exchanged key.
            String key = responder.ClientProcessFinalPing(finalPing, responder.GetBigP(), responder.cinstrWithB64(responder.getBigD1()));

            // The responder's key is the Base64 form of the initiator's, and user data the
            // initiator encrypts must decrypt on the responder.
            assertEquals(Base64.encode(initiator.getPPPKey()), key, modulus);
            assertEquals("text for the responder", responder.decryptUserData(initiator.pingUserData("text for the responder")));
        }
    }

    @Test
    void testingModeUsesTheFixedKeyAndExponents() {
        pingpongping first = new pingpongping();
        pingpongping second = new pingpongping();
        first.SetTestingMode(1);
        second.SetTestingMode(1);
        first.GetBigE1D1();
        second.GetBigE1D1();
        // In testing mode two separate instances make the same ping, the key is fixed, and
        // PPPKATTest reports 1.
        assertEquals(first.pingData(), second.pingData());
        assertEquals("abcdefghijklmnopqrstuvwxyz123456", first.getPPPKey());
        assertEquals(1, first.PPPKATTest());
    }

    @Test
    void pingStore() {
        PingStore store = new PingStore();
        // A new store already reports size 1, addToPingStore returns the new size, a missing name
        // gives the string "null", and reset goes back to size 1.
        assertEquals(1, store.getPingStoreSize());
        assertEquals(2, store.addToPingStore("name", "value"));
        store.addToPingStore("other", "second");
        assertEquals("second", store.getFromPingStore("other"));
        assertEquals("null", store.getFromPingStore("missing"));
        store.resetPingStore();
        assertEquals(1, store.getPingStoreSize());
        assertEquals("null", store.getFromPingStore("name"));

        pingpongping ppp = new pingpongping();
        ppp.addToPingStore("name", "value");
        assertEquals("value", ppp.getFromPingStore("name"));
    }

    @Test
    void masterKeyIsUnlockedFromTheKeyFile() throws Exception {
        // With no AKT.masterKeyPassword property the key file is opened with the default password;
        // with the property set, its value is used instead.
        assertMasterKeyUnlocked("PLACEHOLDER_PASSWORD");
        System.setProperty("AKT.masterKeyPassword", "a password set for this server");
        try {
            assertMasterKeyUnlocked("a password set for this server");
        } finally {
            // Clearing the property in finally keeps it from reaching other tests.
            System.clearProperty("AKT.masterKeyPassword");
        }
    }

    static void assertMasterKeyUnlocked(String unlockPassword) throws Exception {
        byte[] masterKey = "a master key of thirty-two bytes".getBytes();

        // the key under which unlockAKTMasterKey opens the file: SHA-1 of its password as 16-bit chars
        byte[] password = unlockPassword.getBytes();
        // Each password byte becomes a 16-bit char with the byte first and a zero after it, which
        // matches ASCII text in UTF-16LE.
        byte[] unicode = new byte[2 * password.length];
        for (int i = 0; i < password.length; i++) unicode[2 * i] = password[i];
        byte[] hash = uishash.GetHashString(unicode);
        // The 32-byte wrap key is the 20 hash bytes, then 0xCA at index 20, then the first 11 hash
        // bytes again at 21..31.
        byte[] wrapKey = new byte[32];
        System.arraycopy(hash, 0, wrapKey, 0, 20);
        wrapKey[20] = (byte) 0xCA;
        System.arraycopy(hash, 0, wrapKey, 21, 11);
        uisAES wrap = new uisAES(true);
        wrap.InitializeSea(wrapKey);

        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // The file is a leading byte 2, two NUL-terminated strings, then the master key encrypted
        // with the EDC under the wrap key.
        file.write(2);
        file.write("TkFNRTE=\0TkFNRTI=\0".getBytes());
        file.write(wrap.EncryptData(masterKey));
        Path keyFile = Path.of("EnterpriseServerKey.bin");
        Files.write(keyFile, file.toByteArray());
        try {
            uisAES master = new uisAES(false);
            master.InitializeSea(masterKey);
            // EncryptText under the unlocked key must equal EncryptText under a key built directly
            // from the master key, which also requires the output to be the same for the same key
            // and text.
            assertEquals(master.EncryptText("some text"), new pingpongping().unlockAKTMasterKey().EncryptText("some text"));
        } finally {
            Files.delete(keyFile);
        }
    }

    @Test
    void pingIsPostedToTheServerAndItsPongParsed() throws Exception {
        int port;
        // Binding port 0 picks a free port; the socket is closed at once so the stub server can
        // take that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", "target/classes", "stubs/RejuvServer.java", String.valueOf(port)).redirectErrorStream(true).start();
        try {
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
            // Reading the server's first line waits until it is listening, so the post does not
            // race its startup.
            assertTrue(out.readLine().contains("listening"));

            pingpongping ppp = new pingpongping();
            ppp.GetBigE1D1();
            String ping = ppp.pingData();
            String url = "http://localhost:" + port + "/Rejuv?";
            // The reply holds names in row 0 and values in row 1, and a refused post leaves the
            // first name null.
            String[][] reply = ppp.postViaHttpConnection("AKTRequestID=AKTAUTHUSER&PING=" + ping, url, url);

            assertEquals("PONG", reply[0][0]);
            assertTrue(reply[1][0].length() > 100);
            // decode throws on anything that is not Base64, so this line is itself the check.
            java.util.Base64.getDecoder().decode(reply[1][0]);
            assertNotEquals(ping, reply[1][0]);

            // refused by the server: no PING
            assertNull(ppp.postViaHttpConnection("AKTRequestID=AKTAUTHUSER", url, url)[0][0]);
        } finally {
            server.destroy();
        }
    }
}
