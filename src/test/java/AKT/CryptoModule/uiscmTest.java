package AKT.CryptoModule;

import static org.junit.jupiter.api.Assertions.*;

import AKT.Common.CONST;
import AKT.Common.LIB;
import org.junit.jupiter.api.Test;

class uiscmTest {

    static uiscm login(String username, String password) {
        uiscm cm = new uiscm();
        cm.SetUsername(username);
        cm.SetPassword(password);
        assertTrue(cm.SetInitialAuthenticationKey());
        return cm;
    }

    @Test
    void selfTestRunsTheKnownAnswerTests() {
        uiscm cm = new uiscm();
        assertEquals(CONST.UIS_PENDING_HMAC_TEST, cm.PerformSelfTest());
        assertEquals("AKT Enabled", cm.GetModuleStatus());
    }

    @Test
    void libAndModuleDeriveTheSameK5() {
        byte[] k5 = login("alice12345", "password123").GetK5();
        assertArrayEquals(LIB.MakeK5(LIB.GetBytesFromString("alice12345"), "password123"), k5);
        assertFalse(java.util.Arrays.equals(k5, login("alice12345", "password124").GetK5()));
    }
}
