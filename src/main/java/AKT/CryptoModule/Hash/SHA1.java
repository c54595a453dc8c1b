package AKT.CryptoModule.Hash;

import java.security.NoSuchAlgorithmException;

/***
* SHA-1 message digest. After finish(), digestBits holds the 20-byte digest
* and digestValid is true.
**/
public class SHA1 extends MessageDigest {
	private java.security.MessageDigest md;

	public SHA1() {
		init();
	}

	public void init() {
		try {
			md = java.security.MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		digestValid = false;
	}

	public synchronized void update(byte aValue) {
		md.update(aValue);
	}

	public void finish() {
		digestBits = md.digest();
		digestValid = true;
	}

	public String digout() {
		return toString();
	}

	public String getAlg() {
		return "SHA1";
	}
}
