/*
 * Exercises LIB's byte packing, string and byte conversions, console input and output, and K5
 * derivation. The console tests swap System.in and System.out for in-memory streams and restore
 * them in finally blocks, so what LIB reads and prints can be checked without a terminal.
 */
package AKT.Common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.time.Duration;
import org.junit.jupiter.api.Test;

class LIBTest {

    @Test
    void packing() {
        byte[] bytes = new byte[8];
        // get_4bytes stores low byte first: 0x12345678 at offset 2 puts 0x78 at index 2, and
        // get_word reads it back the same way.
        LIB.get_4bytes(bytes, 2, 0x12345678);
        assertEquals(0x12345678, LIB.get_word(bytes, 2));
        assertEquals(0x78, bytes[2]);
        char[] chars = new char[4];
        LIB.get_4bytes(chars, 0, 0x89ABCDEF);
        assertEquals(0x89ABCDEF, LIB.get_word(chars, 0));

        // htonl reverses the four bytes, while shft(1, x) rotates left by one byte: 0x12345678
        // becomes 0x34567812.
        assertEquals(0x78563412, LIB.htonl(0x12345678));
        assertEquals(0x34567812, LIB.shft(1, 0x12345678));
        assertEquals(0x12345678, LIB.bytes2word((short) 0x78, (short) 0x56, (short) 0x34, (short) 0x12));
        // Bytes are counted from the low end: byte 2 of 0x12345678 is 0x34.
        assertEquals(0x34, LIB.get_byte(2, 0x12345678));

        // get_string writes the high byte first, so 0x12 lands at index 4, and get_int reads in
        // that same order.
        LIB.get_string(0x12345678, bytes, 4);
        assertEquals(0x12, bytes[4]);
        assertEquals(0x12345678, LIB.get_int(bytes, 4));
        LIB.get_string(0x0A0B0C0D, chars);
        assertArrayEquals(new char[] {0x0A, 0x0B, 0x0C, 0x0D}, chars);

        // getBytesFromLong gives eight bytes, low byte first: 0x102 becomes 2, 1 and six zeros.
        assertArrayEquals(new byte[] {2, 1, 0, 0, 0, 0, 0, 0}, LIB.getBytesFromLong(0x102));
        assertArrayEquals(new byte[] {3, 2, 1}, LIB.Endian(new byte[] {1, 2, 3}));
    }

    @Test
    void conversions() {
        // Only the low 8 bits of each char are kept, so U+0180 becomes 0x80.
        byte[] bytes = LIB.GetBytesFromString("a\u0180b");
        assertArrayEquals(new byte[] {'a', (byte) 0x80, 'b'}, bytes);
        // An empty string gives null, not an empty array.
        assertNull(LIB.GetBytesFromString(""));
        // On the way back the byte is sign-extended: 0x80 is -128 and comes back as U+FF80, not
        // U+0080.
        assertEquals("a\uff80b", LIB.GetStringFromBytes(bytes));
        assertEquals("61626364", LIB.HEXFormat("abcd"));
        assertEquals(" 0A FF", LIB.GetPrintableBytes(new byte[] {10, -1}));
        assertEquals(" 0A 41", LIB.GetPrintableChars(new char[] {10, 'A'}));
        // getUnicodeChar splits a char into its low byte then its high byte: U+1234 gives 0x34,
        // 0x12.
        assertEquals("\u0034\u0012", LIB.getUnicodeChar('\u1234'));

        String garbage = LIB.GetGarbage(40);
        assertEquals(40, garbage.length());
        assertTrue(garbage.charAt(0) >= 32 && garbage.charAt(0) < 126);
        for (byte b : LIB.GetGarbageBytes(200)) assertNotEquals(0, b);
        // An empty password gives null instead of a K5.
        assertNull(LIB.MakeK5("alice12345".getBytes(), ""));
    }

    @Test
    void console() {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            // Both CRLF and LF end a line, and stringIn then bytesIn read consecutive lines from
            // one stream.
            System.setIn(new ByteArrayInputStream("typed line\r\nsecond\n".getBytes()));
            System.setOut(new PrintStream(printed));
            assertEquals("typed line", LIB.stringIn());
            assertArrayEquals("second".getBytes(), LIB.bytesIn());
            LIB.PrintError("Title", "message");
            LIB.NotifyUser(null, "Note", "text");

            // input that ends without a newline
            System.setIn(new ByteArrayInputStream("last line".getBytes()));
            // The preemptive timeout makes the test fail instead of hanging if the reader waits
            // for a newline that never comes.
            assertEquals("last line", assertTimeoutPreemptively(Duration.ofSeconds(5), LIB::stringIn));
            System.setIn(new ByteArrayInputStream("last bytes".getBytes()));
            assertArrayEquals("last bytes".getBytes(), assertTimeoutPreemptively(Duration.ofSeconds(5), LIB::bytesIn));
        } finally {
            // Restoring in finally keeps the real console for later tests even when an assertion
            // above fails.
            System.setIn(in);
            System.setOut(out);
        }
        // PrintError and NotifyUser, here with a null first argument, print the same two-line
        // layout: the title between asterisks, then the message after a dash.
        assertEquals(String.join(System.lineSeparator(), "*** Title ***", " - message", "*** Note ***", " - text", ""), printed.toString());
    }

    @Test
    void makeK5PrintsNoKeyMaterial() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        byte[] k5;
        try {
            System.setOut(new PrintStream(printed));
            k5 = LIB.MakeK5("alice12345".getBytes(), "password123");
        } finally {
            System.setOut(out);
        }
        // Everything printed while MakeK5 runs is captured, and the hex form of the K5 it returns
        // must not appear in it.
        assertFalse(printed.toString().contains(LIB.GetPrintableBytes(k5)));
    }
}
