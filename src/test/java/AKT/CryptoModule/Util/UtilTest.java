/*
 * Tests the utilities: AKTLogger writing to catalina.out in the working directory, the GetServers
 * lookup, and globals, whose instances all share one application state. The globals test writes
 * through one instance and reads through another to show that tags, credentials, the vector, the
 * crypto objects and the authenticated flag are shared. It also shows that a state change clears
 * the trade tags.
 */
package AKT.CryptoModule.Util;

import static org.junit.jupiter.api.Assertions.*;

import AKT.CryptoModule.Encryption.uisAES;
import AKT.CryptoModule.uiscm;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

class UtilTest {

    @Test
    void logsToCatalinaOut() throws Exception {
        // nanoTime makes the line unique, so a log left by an earlier run cannot satisfy the
        // check.
        String line = "a line for the log " + System.nanoTime();
        new AKTLogger("UtilTest").log("severe", line);
        new AKTLogger("UtilTestOther").log("info", line + " from another logger");
        // Both loggers, under different names, append to the same file.
        String log = Files.readString(Path.of("catalina.out"));
        assertTrue(log.contains(line));
        assertTrue(log.contains(line + " from another logger"));
    }

    @Test
    void serverLookUp() {
        GetServers servers = new GetServers();
        assertEquals("203.0.113.20,12312", servers.GetServers("Chicago"));
        // The lookup is case-sensitive: the lowercase name gives null.
        assertNull(servers.GetServers("chicago"));
    }

    @Test
    void sharedApplicationState() {
        globals first = new globals(1);
        globals second = new globals(2);
        // State is shared: the second construction set it to 2 for the first instance too.
        assertEquals(2, first.getState());

        String[] tags = new String[50];
        tags[7] = "100";
        first.setTradeTags(tags);
        assertEquals("100", second.getTradeTags()[7]);
        second.setState(3);
        // After setState the tag at index 7 is gone for either instance.
        assertNull(first.getTradeTags()[7]);
        assertEquals(3, first.getState());

        String[] credentials = {"user", "pass", "phone", "mail", "U5", "C", "session", "pseudo", "K5", "to", "token"};
        first.setCredentials(credentials);
        assertArrayEquals(credentials, second.getCredentials());
        // getReverseTag maps an index to its label; 0 and 50 are checked.
        assertEquals("account number", first.getReverseTag(0));
        assertEquals("Quote Data", first.getReverseTag(50));

        first.setNewVector();
        first.addToVector("entry");
        assertEquals("entry", second.getLastVector().elementAt(0));

        uiscm cm = new uiscm();
        uisAES aes = new uisAES();
        first.setGlobalCM(cm);
        first.setGlobalAES(aes);
        first.setAuthenticated(true);
        // assertSame shows the very objects are shared, not copies.
        assertSame(cm, second.getGlobalCM());
        assertSame(aes, second.getGlobalAES());
        assertTrue(second.getAuthenticated());
    }
}
