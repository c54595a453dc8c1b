/*
 * Static helpers around hashing: SHA1 digests of byte ranges, strings and files, a SHA-256 file
 * digest in Base64, and a scheme that appends a string's SHA1 digest to the string and later
 * strips it off and checks it. Strings become bytes by keeping the low 8 bits of each char. The
 * string digest is returned as one char per digest byte, so AddHashString and RemoveHashString
 * agree on a suffix of CONST.SHS_DIGEST_SIZE chars. garbage builds random strings from
 * SecureRandom.
 */
package AKT.CryptoModule.Hash;

import AKT.Common.Base64;
import AKT.Common.CONST;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public  class akthash   {
   String KAT = "9d31ea56f28c67c881761688f86613f8da835873000000000000002";


    public static String getInfo() {

        return "seal:v1.0.0:  CopyRight 1996-2002 Example Software Ltd";

    }

//=================================== GetHashString ==================
/**
* SHA-1 hash of the bytes from index s up to, but not including, index l.
* @param  s first index
* @param  l end index (exclusive)
* @return   The SHA-1 hash
*/
public static byte[]   GetHashString(byte[] tohash, int s, int l) {
    SHA1               sha1 = new SHA1();

    sha1.init();
    // Hashes tohash[s] through tohash[l-1]; when s >= l the loop feeds nothing, so the result is
    // the digest of empty input.
    for (int i = s; i < (l); i++) {
        sha1.update (tohash[i]);
    }

    sha1.finish();
    // Returns null rather than the digest when finish did not mark it valid.
    if (sha1.digestValid) {
        return(sha1.digestBits);
    } else {
        return null;
    }
}
public static byte[]   GetHashString(byte[] tohash, int l) {
    SHA1               sha1 = new SHA1();

    sha1.init();
    // Hashes the first l bytes of tohash.
    sha1.update (tohash,0,l);
    sha1.finish();
    if (sha1.digestValid) {
        return(sha1.digestBits);
    } else {
        return null;
    }
}

public static String GetHashString(String stringin) {
    SHA1               sha1 = new SHA1();
    // Keeps only the low 8 bits of each char, so the hash matches the bytes of ASCII or Latin-1
    // text.
    byte[] myArray = new byte[stringin.length()];
    for (int iLooper = 0; iLooper < stringin.length(); iLooper++) {
        myArray[iLooper] = (byte) stringin.charAt(iLooper);
    }

    sha1.init();
    sha1.update (myArray,0,stringin.length());
    sha1.finish();
    if (sha1.digestValid) {
        StringBuffer sb = new StringBuffer();
        for(int iLooper = 0; iLooper < CONST.SHS_DIGEST_SIZE; iLooper++)
        { 
           //take each byte from the hash
           char ch = (char) sha1.digestBits[iLooper];
           //append it as a raw char to the return buffer
           sb.append(ch);
        }
        return sb.toString();


    } else {
        return(new String(""));
    }
}

public static String GetHashStringForFileSha1(String name) {
	SHA1               sha1  = new SHA1();

	byte[] mydata = new byte[1024];

	sha1.init();
    try (RandomAccessFile istream = new RandomAccessFile  (name, "r")) {
		int     n;
		int     i = 0;

        // Copies the file one byte at a time into the 1024-byte buffer, hashing each full buffer
        // and then resetting the index.
        while (istream.getFilePointer() < istream.length()) {
            n   = istream.readUnsignedByte();
            byte chx = (byte) n;
            mydata[i]=chx;
            i++;

			if ( i >= 1024) {
				sha1.update(mydata);
				i = 0;
			}
		}
		// Hashes the partly filled final buffer; for an empty file only init and finish run.
		if (i > 0) {
			sha1.update( mydata,0,i);
       }
    } catch (Exception e) {
        System.out.println("Error: " + e.toString());
		// On any failure the digest is never finished, and this literal is returned instead of the
		// digest text.
		return("error condition");
	}
	sha1.finish(); 
	return(sha1.toString()); 
}

public static String GetHashStringForFileSha2(String fileName) {
        String hashB64 = null;
        byte[] buffer = new byte[8192];
        int count;
        try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(fileName))) {
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
            // read returns -1 at end of file, which ends the loop.
            while ((count = bis.read(buffer)) > 0) {
                digest.update(buffer, 0, count);
            }
 
            byte[] hash = digest.digest();
            hashB64 = Base64.encodeToString(hash);
            System.out.println("202 hash=" + hashB64);
        } catch (NoSuchAlgorithmException e) {
			System.out.println("207 error=" + e.toString());
        } catch (FileNotFoundException ef) {
			System.out.println("210 error=" + ef.toString());
        } catch (IOException ioe) {
			System.out.println("210 error=" + ioe.toString());
        }
		// Null when any of the caught exceptions occurred.
		return(hashB64);
    }

public static String AddHashString(String stringin) {
                                 // makes one w/ hash string on end
    String strhashed = GetHashString(stringin);
    return (stringin + strhashed);
}

public static String RemoveHashString(String stringin) {
                                // take off and verify hash string
    int l = stringin.length();
    // The last SHS_DIGEST_SIZE chars are the stored hash and the rest is the payload; input
    // shorter than that makes substring throw.
    String hashed = stringin.substring(l-CONST.SHS_DIGEST_SIZE,l);
    String tohash = stringin.substring(0,l-CONST.SHS_DIGEST_SIZE);
    String newhash = GetHashString(tohash);
    boolean result = newhash.equals(hashed);
    if( !result) {
        System.out.println("hashed not = newhash");
        // On a mismatch this marker replaces the payload, so callers receive it instead of the
        // data.
        tohash = "big error";
    }

    return (tohash);
}

public static String garbage(int len) {

    StringBuffer  keyString = new StringBuffer(20);

    // random chars in the range 1..254
    SecureRandom    rn2 = new SecureRandom();
    for (int k = 0; k < len;) {
        int j = (int) rn2.nextLong();
        if (j < 0)  {j=j*-1;}
        // Keeps j in 0..254, and a zero is drawn again, so every char falls in 1..254 and k counts
        // only appended chars.
        j=j % 255;
        if (j > 0) {
            keyString.append((char) j);
            k++;
        }
    }
    return keyString.toString();
    
}                                
}
