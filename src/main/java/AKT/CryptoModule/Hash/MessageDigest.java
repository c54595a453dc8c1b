/*
 * Defines the input side of a digest: every typed update overload breaks its value into bytes,
 * most significant byte first, and passes them to the single abstract update(byte) that a subclass
 * implements. Callers run init, then any updates, then finish, and computeDigest performs that
 * sequence for a byte array or a stream. After that, toString renders digestBits as uppercase hex
 * when digestValid is set, and isEqual compares the raw digest bytes.
 */
package AKT.CryptoModule.Hash;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;

/***
* Abstract base class for computing a message digest.  The input to the
* message digest is defined in terms of integers, binary data, or streams.
* The module will generate its digest at the time the "finish" method is called.
**/
public abstract class MessageDigest {
	/**
	 * Result bytes, read by isEqual and by toString; toString uses them only when digestValid is
	 * true.
	 */
	public byte []  digestBits;
	public boolean  digestValid;

	public abstract void init();

	// Update methods
	public abstract void update(byte aValue);
	public synchronized void update(boolean aValue)  {
	    byte b =  (byte) (aValue?1:0);
	    update(b);
	}
	public synchronized void update(short aValue)  {
	    byte b1, b2;
	    // Big-endian split: 0x1234 feeds 0x12 then 0x34.
	    b1 = (byte) ((aValue >>> 8) & 0xFF);
        b2 = (byte) ((aValue >>> 0) & 0xFF);
        update(b1);
        update(b2);
	}
	public synchronized void update(int aValue) {
	    byte b;
	    int i;
	    // Shifts by 24, 16, 8 and 0 bits, so 0x01020304 feeds 01, 02, 03, 04.
	    for (i = 3; i >= 0; i--) {
	        b = (byte) ((aValue>>> (i*8)) & 0xFF);
	        update(b);
	    }
	}
	public synchronized void update(long aValue) {
	    byte b;
	    int i;
	    for (i = 7; i >= 0; i--) {
	        b = (byte) ((aValue>>> (i*8)) & 0xFF);
	        update(b);
	    }
	}
	public synchronized void update(byte[] input, int offset, int len) {
	    int i;
	    for (i = 0; i < len; i++) {
		// Feeds input[offset] through input[offset+len-1]; a len of 0 feeds nothing.
		update(input[i+offset]);
		}
	}
	public synchronized void update(byte[] input) {
	    update(input, 0, input.length);
	}

	// Multi-element update methods
	public synchronized void update(short[] input) {
	    int i;
	    for (i = 0; i < input.length; i++) {
	        update(input[i]);
	    }
	}
	public synchronized void update(int[] input) {
    	int i;
        for (i = 0; i < input.length; i++) {
            update(input[i]);
        }
    }
	public synchronized void update(long[] input) {
	    int i;
	    for (i = 0; i < input.length; i++) {
	        update(input[i]);
	    }
	}

	// String input: two bytes per char, or one byte per char for ASCII
	public void update(String input) {
	    int len = input.length();
	    short x;
	    for (int i = 0; i < len; i++) {
	        // Each char goes in as a 16-bit big-endian short, so "A" feeds 0x00 then 0x41.
	        x = (short) input.charAt(i);
	        update(x);
	    }
	}
	public void updateASCII(String input) {
	    // Null input is ignored, and only the low 8 bits of each char are fed.
	    if (input == null) return;
	    int len = input.length();
	    byte x;
	    for (int i = 0; i < len; i++) {
	        x = (byte) (input.charAt(i) & 0xFF);
	        update(x);
	    }
	}
    public void update(InputStream in) {
	    try {
			int b;
	    	while ((b = in.read()) !=  -1) update((byte) b);
	    } catch (IOException e) {
	        // Wraps the checked exception, so the method declares no IOException.
	        throw new UncheckedIOException(e);
	    }
	}
	public abstract void finish();
	public abstract String digout();

	// Computing digest from data
	public void	computeDigest(byte[] source) {
		// Runs init, update and finish in one call, in the order the abstract methods are used.
		init();
		update(source);
		finish();
	}
	public void	computeDigest(InputStream in) {
		init();
		update(in);
		finish();
	}

	// Converting to strings
	private void hexDigit(PrintStream out, byte x) {
	    char c;
	    // Upper nibble first: 0x3C writes '3' then 'C', and the mask drops sign bits, so byte -1
	    // gives "FF".
	    c = (char) ((x >> 4) & 0xF);
	    if (c > 9) {
		c = (char) ((c-10) + 'A');
		} else {
		c = (char) (c + '0');
	    }
	    out.write(c);
	    c = (char) (x & 0xF);
	    if (c > 9) {
		c = (char) ((c-10) + 'A');
		} else {
		c = (char) (c + '0');
	    }
	    out.write(c);
	}

	public String toString() {
	    ByteArrayOutputStream ou = new ByteArrayOutputStream();
	    PrintStream p = new PrintStream(ou);
	    if (digestValid) {
		int i;
		for (i = 0; i < digestBits.length; i++) hexDigit(p, digestBits[i]);
		} else {
		// Printed instead of hex while no valid digest is held.
		p.print("<incomplete>");
	    }
	    return(ou.toString());
	}

	// Helper function for equality
	public static boolean isEqual(byte[] digesta, byte[] digestb) {
	    // Arrays of different lengths are unequal; otherwise the bytes are compared in order,
	    // stopping at the first mismatch.
	    if (digesta.length != digestb.length) return(false);
	    for (int i = 0; i < digesta.length; i++) {
		if (digesta[i] != digestb[i]) return false;
	    }
	    return true;
	}

	public boolean isEqual(byte[] otherDigest) {
	    return(isEqual(digestBits, otherDigest));
	}

	// Identification
	abstract public String getAlg();

}
