/*
 * Computes a SHA-1 based HMAC over strings, taking one byte from each char. The key is brought to
 * a 64-byte block (hashed if longer, zero-padded otherwise), XORed with 0x36 and prefixed to the
 * text for an inner hash, then XORed with 0x5C and prefixed to that digest for an outer hash.
 * GetHMAC drives SHA1 directly, GetHMACSha1 builds the same chain from akthash string hashes, and
 * HMACKATTest checks GetHMAC against a fixed answer.
 */
package AKT.Common;

import AKT.CryptoModule.Hash.SHA1;
import AKT.CryptoModule.Hash.akthash;

public class HMAC
{
    /**
     * Returns the 20 digest bytes as a 20-char string; only the low 8 bits of each text and key
     * char take part.
     */
    public static String GetHMAC( String text, String key )
    {
        char[] K0 = null;
        char[] K0ipad = null;
        char[] K0opad = null;
        byte[] forsha = null;
        int blocksize = CONST.SHS_DATASIZE;
        char ipad = 0x36;
        char opad = 0x5C;

        K0 = new char[blocksize];
        K0ipad = new char[blocksize + text.length()];
        K0opad = new char[blocksize + CONST.SHS_DIGEST_SIZE];
        // Sized for the larger of the two hash inputs: 64 plus the text length for the inner pass,
        // or 64 plus 20 for the outer pass. For a 9-char text that is 64 + 20 = 84.
        forsha = new byte[blocksize + Math.max(text.length(), CONST.SHS_DIGEST_SIZE)];

        // utility variables
        int j = 0;
        StringBuffer sb = new StringBuffer();
        int i;
        int n = 0;
        int keyLength = key.length();
        SHA1 sha = new SHA1();

        // ensure that the key length is == blocksize
        if(keyLength > blocksize)
        {
            // A key over 64 chars is replaced by its 20-byte SHA-1 digest, and the remaining 44
            // block bytes are set to zero.
            sha.init();
            byte[] tmpKey = new byte[keyLength];
            for ( i = 0; i < keyLength; i++ )
                tmpKey[i] = (byte) key.charAt(i);

            sha.update(tmpKey, 0, keyLength);
            sha.finish();
            byte[] tmpArray = sha.digestBits;
            sb.setLength(0);

            n = tmpArray.length;
            for(i = 0; i < n; i++)
                K0[i] = (char) tmpArray[i];
            for(i = n; i < blocksize; i++)
                K0[i] = 0;
        }
        else if (keyLength == blocksize)
        {
             for(i = 0; i < blocksize; i++)
                 K0[i] = key.charAt(i);
        }
        else
        {
            for(i = 0; i < keyLength; i++)
                K0[i] = key.charAt(i);
            for(i = keyLength; i < blocksize; i++)
                K0[i] = 0;
        }

        for(i = 0; i < blocksize; i++)
        {
            K0ipad[i] = (char) (K0[i] ^ ipad);
            K0opad[i] = (char) (K0[i] ^ opad);
        }
        for(j = 0; j < text.length(); j++)
            K0ipad[blocksize + j] = text.charAt(j);

        // j becomes the inner message length, the padded key block plus the text.
        j = blocksize + text.length();

        for(i = 0; i < j; i++)
            forsha[i] = (byte) K0ipad[i];

        sha.init();
        sha.update(forsha, 0, j);
        sha.finish();
        byte[] tmpArray = sha.digestBits;
        int k = tmpArray.length;
        // The inner digest goes right after the opad block, so the outer hash covers 84 bytes.
        for(i = 0; i < tmpArray.length; i++)
            K0opad[i + blocksize] = (char) tmpArray[i];

        j = blocksize + k;
        for(i = 0; i < j; i++)
            forsha[i] = (byte) K0opad[i];

        sha.init();
        sha.update(forsha, 0, j);
        sha.finish();
        tmpArray = sha.digestBits;
        sb.setLength(0);
        for(i = 0; i < tmpArray.length; i++)
            sb.append((char) tmpArray[i]);

        return sb.toString();
    }




    public static String GetHMACSha1(String m,String key){
        String hmac=null;
        try{
         byte[] kprime=new byte[ CONST.SHS_DATASIZE ];
         byte[] ipadx=new byte[ CONST.SHS_DATASIZE ];
         byte[] opadx=new byte[ CONST.SHS_DATASIZE ];


         // The hash string replaces the long key before it is zero-padded to 64 bytes.
         if(key.length()>CONST.SHS_DATASIZE) key=akthash.GetHashString(key);

         for(int i=0;i<CONST.SHS_DATASIZE;i++)
                if (i < key.length())
                    kprime[i] = (byte) key.charAt(i);
                    else kprime[i] = 0;

         for (int i=0;i<CONST.SHS_DATASIZE;i++) {
                opadx[i] = (byte) (0x5C^kprime[i]);
                ipadx[i] = (byte) (0x36^kprime[i]);
         }
            String msg=LIB.GetStringFromBytes(ipadx)+m;
            String SHAmsg=akthash.GetHashString(msg);
            String keyh=LIB.GetStringFromBytes(opadx)+SHAmsg;
            hmac=akthash.GetHashString(keyh);
        }
        catch (Exception e){
            System.out.println("Error : "+e);

        }
        return hmac;
    }


    public static long HMACKATTest()
    {
        // known-answer test vector for "Sample #2"
        char[] HMACKAT = new char[] {   0x09,0x22,0xD3,0x40,0x5F,
                                        0xAA,0x3D,0x19,0x4F,0x82,
                                        0xA4,0x58,0x30,0x73,0x7D,
                                        0x5C,0xC6,0xC7,0x5D,0x24  };
        String text2 = "Sample #2";
        StringBuffer sb = new StringBuffer();
        // The key is the 20 chars '0' through 'C', which is shorter than 64, so GetHMAC takes its
        // zero-padding branch.
        for(int i = 0; i < 20; i++)
            sb.append((char) (i + 0x30));
        String finalx = GetHMAC(text2, sb.toString());

        // The low bytes are compared one by one; the first mismatch returns the failure code, and
        // a full match returns 0.
        for(int i = 0; i < finalx.length(); i++)
        {
            if((byte) (HMACKAT[i]) != (byte) finalx.charAt(i))
                return CONST.UIS_HMAC_SELF_TEST_FAILED;
        }

        return 0;
    }
}
