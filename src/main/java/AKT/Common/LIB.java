package AKT.Common;

import AKT.CryptoModule.Hash.uishash;
import AKT.CryptoModule.PRNG.uisPRNG;

import java.awt.Container;
import java.security.SecureRandom;
import java.util.Random;

/** LIB.java
 *
 * LIB is a collection of functions which are commonly used in the AKT, OSS and or other servers.
 *
 */

public class LIB {
	
	public static void get_4bytes(char[] z, int loc, int x)
	{
		z[loc]=(char)(x&0xff);
		z[loc+1]=(char)((x>>8)&0xff);
		z[loc+2]=(char)((x>>16)&0xff);
		z[loc+3]=(char)((x>>24)&0xff);
	}
	
	public static void get_4bytes(byte[] z, int loc, int x) {
		z[loc]=(byte)(x&0xffL);
		z[loc+1]=(byte)((x>>8)&0xffL);
		z[loc+2]=(byte)((x>>16)&0xffL);
		z[loc+3]=(byte)((x>>24)&0xffL);
	}
	
	/**
	 * Reads a little-endian 32-bit word starting at loc.
	 */
	public static int get_word(char[] y,int loc)
	{
		int iWord=y[loc]&0xff;
		iWord|=(y[loc+1]&0xff)<<8;
		iWord|=(y[loc+2]&0xff)<<16;
		iWord|=(y[loc+3]&0xff)<<24;
		return iWord;
	}
	
		  /**
		   * Reverses the byte order of a 32-bit word.
		   */
		  public static int htonl(int iNum)
		  {
		    int a,b,c,d;
		    int output;

		    a=iNum&0xff;
		    iNum>>=8;
		    b=iNum&0xff;
		    iNum>>=8;
		    c=iNum&0xff;
		    iNum>>=8;
		    d=iNum&0xff;
		    output=d;
		    output|=c<<8;
		    output|=b<<16;
		    output|=a<<24;
		    return output;
		  }
	
	/**
	 * Reads a little-endian 32-bit word starting at loc.
	 */
	public static int get_word(byte[] y,int loc)
	{
		int iWord=y[loc]&0xff;
		iWord|=(y[loc+1]&0xff)<<8;
		iWord|=(y[loc+2]&0xff)<<16;
		iWord|=(y[loc+3]&0xff)<<24;
		return iWord;
	}
	
	/**
	 * Rotates x left by 8*shift bits (shift being 1, 2 or 3).
	 */
	public static int shft(int shift, int x) {
		  int v;
		  if (shift==1) v=x>>24&0xff;
		  else if (shift==2) v=x>>16&0xffff;
		  else v=x>>8&0xffffff;
		  
		  return x << 8*shift | v;//shft
	}
	
	/**
	 * Packs four bytes into a word, b0 being the lowest byte
	 * and b3 the highest.
	 */
	public static int bytes2word(short b0, short b1, short b2, short b3) {
		int iByte3 = (0xff&b3) << 24;
		int iByte2 = (0xff&b2) << 16;
		int iByte1 = (0xff&b1) << 8;
		int iWord = iByte3 | iByte2 | iByte1 | (0xff&b0);
		return iWord;
	}
	
	/**
	 * get_string(long x, uchar* y)
	 *
	 *	Writes the word x into y in big-endian order.
	 */ 
	public static void get_string(int x, byte[] y) {
		get_string(x, y, 0);
	}//get_string
	
	public static void get_string(int x, byte[] y, int iOffset) {
		byte a,b,c,d;
		a = (byte)(x&0xff);
	    x>>=8;
	    b = (byte)(x&0xff);
	    x>>=8;
	    c = (byte)(x&0xff);
	    x>>=8;
	    d = (byte)(x&0xff);
	    y[iOffset] = d;y[iOffset+1] = c;y[iOffset+2] = b;y[iOffset+3] = a;
	}
	public static void get_string(int x, char[] y) {
		get_string(x, y, 0);
	}//get_string
	
	public static void get_string(int x, char[] y, int iOffset) {
		byte a,b,c,d;
		a = (byte)(x&0xff);
	    x>>=8;
	    b = (byte)(x&0xff);
	    x>>=8;
	    c = (byte)(x&0xff);
	    x>>=8;
	    d = (byte)(x&0xff);
	    y[iOffset] = (char)d;y[iOffset+1] = (char)c;y[iOffset+2] = (char)b;y[iOffset+3] = (char)a;
	}
	
	/**
	 * get_int()
	 * 	(byte at location 0, -> integer)
	 * 	(byte at location iOffset,-> integer)
	 */
	public static int get_int(byte[] baDataIn) {
		return get_int(baDataIn, 0);
	}
	public static int get_int(byte[] baDataIn, int iOffset) {
		int iWord = (0x000000ff&baDataIn[iOffset+3]);
		iWord |= ((0x000000ff&baDataIn[iOffset+2])<<8);
		iWord |= ((0x000000ff&baDataIn[iOffset+1])<<16);
		iWord |= ((0x000000ff&baDataIn[iOffset])<<24);
		return iWord;
	}//get_int()
	
	/**
	 * getRandom
	 * -Put some unreadable characters in the user's
	 * 	hash source.
	 * -The user can manipulate the characters if they wish,
	 * 	but if they don't, the string is still random.
	 *@param iLength, number of chracters to return.<br>
	 *@see GetGarbageBytes.
	 */
	public static String GetGarbage(int iLength) {
		if (iLength<1) return new String();
		
		StringBuffer keyString = new StringBuffer(iLength);
		byte[] garbage = LIB.GetGarbageBytes(iLength);
		//Use the public functions in the LIB class...
		for (int iLooper = 0; iLooper < iLength; iLooper++) {
			keyString.append((char)garbage[iLooper]);
		}//iLooper.
	
		return keyString.toString();
	}

	/**
	 * @param iLength
	 * @return Byte array of iLength pseudo-random non-zero bytes.
	 */
	public static byte[] GetGarbageBytes(int iLength) {
		byte[] garbage = new byte[iLength];
		Random rn2 = GetRandomNumber();
		int j = 0;
		int iCounter = 0;
		while (iCounter<iLength) {
			j = (int)(rn2.nextLong());
			if (j < 0) j *= -1;
			//For the very first position, the character must be ascii (non-null).
			if (iCounter==0) j = (j%94)+32;
			//After which, the character may be any non-null,
			//	and non-rollover character...
			else j %= 255;
			if (j>0) {
				garbage[iCounter] = (byte)j;
				++iCounter;
			}//if j>0
		}//iLooper
		return garbage;
	}//GetGarbage
	
	/**
	 * GetRandomNumber()
	 * Returns a cryptographically strong generator.
	 */
	public static Random GetRandomNumber() {
		return new SecureRandom();
	}//GetRandomNumber()
	
	/**
	 * GetBytesFromString()
	 * Converts each character to a byte by keeping its low 8 bits.
	 * Returns null for a null or empty string.
	 */
	public static byte[] GetBytesFromString(String sIn) {
		if (sIn == null || sIn.length() == 0) return null;//eval(), short-circuit
		int iLength = sIn.length();
		byte[] bOut = new byte[iLength];
		for (int iLoop = 0; iLoop<iLength; ++iLoop) {
			bOut[iLoop] = (byte) sIn.charAt(iLoop);
		}
		return bOut;
	}//GetBytesFromString
	
	/**
	 * GetStringFromBytes
	 * Returns a string taken from a byte input,
	 * 	one character per byte.
	 */
	public static String GetStringFromBytes(byte[] baDataIn) {
		if (baDataIn==null) return new String();
		StringBuffer buf = new StringBuffer();
		for (int iLoop = 0; iLoop<baDataIn.length; ++iLoop) {
			buf.append((char) baDataIn[iLoop]);
		}//iLoop
		return buf.toString();
	}//GetStringFromBytes

	/**
	 * get_byte(int index, int value)<br>
	 *
	 * Gets an individual byte out of a multi-byte (usually 4-byte) word.
	 * If index is 0, it gets the lowest (first) byte.
	 *@param index, index of returned byte
	 *@param value, integer of origional value
	 *@return integer value of the byte selected. <br>
	 */
	public static int get_byte(int index, int value) {
		//works with a 32 bit integer... could be more adaptable.
		return (value>>8*(index))&0xFF;
	}

	/** HEXFormat():
	 * This function is to be used with a single arg. (digestBits)
	 *@param digestBits, the string which is to be converted to HEXADECIMAL.
	 *@return String, in HEXADECIMAL. IE: "abcd" would return 61626364
	 */
	public static String HEXFormat(String digestBits) {
	char c1,c2;
	if (digestBits==null) return new String();
	StringBuffer sb=new StringBuffer();
	for(int i=0;i<digestBits.length();i++)
	{
	  c1=(char)((digestBits.charAt(i)>>>4)&0xf);
	  c2=(char)(digestBits.charAt(i)&0xf);
	  c1=c1>9?(char)('a'+(c1-10)):(char)('0'+c1);
	  c2=c2>9?(char)('a'+(c2-10)):(char)('0'+c2);
	  sb.append(c1);
	  sb.append(c2);
	}
	return (sb.toString());
	}//HEXFormat

	/**
	 * GetPrintableBytes(byte[] bDatain)<br>
	 *
	 * Returns the bytes as space-separated upper-case hex pairs.
	 */
	public static String GetPrintableBytes(byte[] bDatain) {
		String outString = new String();
		char[] cDatain = new char[bDatain.length];
		for (int iLoop = 0; iLoop < bDatain.length; iLoop++) {
			byte bTmp=bDatain[iLoop];
			cDatain[iLoop] = (char) ((bTmp < 0)?(bTmp+256):bTmp);
			outString += ((cDatain[iLoop] < 16) ? " 0" : " ") + Integer.toHexString(cDatain[iLoop]).toUpperCase();
		}
		return outString;//GetPrintableBytes
	}

	/**
	 * GetPrintableChars(char[] cDatain)<br>
	 *
	 * Returns the chars as space-separated upper-case hex values.
	 * Chars with high bits set are shifted by 256 in place.
	 */
	public static String GetPrintableChars(char[] cDatain) {
		String outString = new String();
		char cTmp;
		for (int iLoop = 0; iLoop < cDatain.length; iLoop++) {
			cTmp=cDatain[iLoop];
			cDatain[iLoop] = (char)(((cTmp&0xff00)>1)?(cTmp+256):cTmp);
			outString += ((cDatain[iLoop] < 16) ? " 0" : " ") + Integer.toHexString(cDatain[iLoop]).toUpperCase();
		}
		return outString;//GetPrintableChars
	}

	public static void PrintError(String Title,String Message) {
		System.out.println("*** "+Title+" ***");
		System.out.println(" - "+Message);
	}

	public static void NotifyUser(Container con /*UNUSED*/,
		String Title,String Message) {
		
		System.out.println("*** "+Title+" ***");
		System.out.println(" - "+Message);
	}
	
	public static byte[] MakeK5(byte[] baUsername, String Password)
	{
		if((baUsername==null)
			||(Password==null)
			||(Password.compareTo("")==0))
			return null;

		byte[] bUserSeed = new byte[40], bUserHash, bPassHash;
		bUserHash = uishash.GetHashString(baUsername);
		bPassHash = uishash.GetHashBytes(Password);
		//Seed is the user hash followed by the password hash.
		System.arraycopy(bUserHash , 0, bUserSeed, 0, CONST.SHS_DIGEST_SIZE);
		System.arraycopy(bPassHash , 0, bUserSeed, CONST.SHS_DIGEST_SIZE, CONST.SHS_DIGEST_SIZE);
		byte[] baK5 = new byte[20];
		String seed = LIB.GetPrintableBytes(bUserSeed);
		System.out.println("LIB 496 seed length="+seed.length());
		if((uisPRNG.SetGeneratorSeed(bUserSeed))&&(uisPRNG.GetRandomString(baK5))) {
			String K5Prt = LIB.GetPrintableBytes(baK5);
			System.out.println ("LIB 503 K5 length="+K5Prt.length());
			return baK5;}
		return null;
	}//MakeK5();

	/**
	 * Console interaction.
	 * Obtain input from keyboard and convert to string.
	 *@return inpt string 
	 */  
	public static String stringIn(){
        StringBuffer inpt = new StringBuffer();
        try{
			int inp;
        	while (((inp = System.in.read())!='\n')&&(inp!=-1)) {
	            if (inp>13) {
	            	inpt.append((char)inp);
	            }
            }
        }
        catch(Exception e)
        { 
            System.out.println("Error: "+e.toString());
            return null;
 		}
 		return inpt.toString();
	}//stringIn

	/**
	 * Console interaction.
	 * Obtain input from keyboard and convert to bytes.
	 *@return inpt byte[] 
	 */  
	public static byte[] bytesIn(){
        StringBuffer inpt = new StringBuffer();
        try{
			int inp;
        	while (((inp = System.in.read())!='\n')&&(inp!=-1)) {
	            if (inp>13) {
	            	inpt.append((char)inp);
	            }
            }
        }
        catch(Exception e)
        { 
            System.out.println("Error: "+e.toString());
            return null;
 		}
 		return LIB.GetBytesFromString(inpt.toString());
	}//string

	/**
	 * CHANGE ENDIAN:
	 * This should transition between Little and Big Endian.
	 * Of course, it dwells on the assumption that input data
	 * is in the right order.  The output will be inverted.
	 */
	public static byte[] Endian(byte[] bigOrLittle) {
		int offset = (bigOrLittle.length)-1;
		System.out.println("offset="+offset);
		byte[] retByte = new byte[offset+1];
		for (int i = 0; i <= offset; i++) {
			retByte[offset-i] = bigOrLittle[i];
		}
		return retByte;
	}//Endian()
	
	/**
	 * GetBytesFromLong - this function generates
	 * a byte array from a long integer value.
	 * @param value, long to convert to bytes.
	 * @return byte array, least significant byte first
	 */
	public static byte[] getBytesFromLong(long value) {
        byte[] bytes = new byte[8];
        for (int i =0; i<8;i++) {
        	bytes[i] = (byte) (value & 0xff);
        	value >>= 8;
        }
        return bytes;
	}//getBytesFromLong
	
	public static String getUnicodeChar(char chx) {
		StringBuffer sb = new StringBuffer();
		byte b1 = (byte)(chx&0xff);
		byte b2 = (byte)(chx>>8&0xff);
		sb.append((char)b1);sb.append((char)b2);
		return sb.toString();
	}//getUnicodeChar
}//	 LIB
