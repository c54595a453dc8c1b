/*
 * Wraps an AKTAES block cipher with key-state tracking, error codes and two message formats. The
 * Raw methods encrypt or decrypt each block of a buffer on its own, with no padding, so their
 * input must be a nonzero multiple of CONST.BLOCK_SIZE. EncryptData frames the input as data,
 * space padding, length, an optional SHA-1 digest and a flag byte before block encryption.
 * DecryptData reads that frame back from the end of the decrypted buffer, and the Text methods add
 * Base64 on top. Every operation needs a successful InitializeSea first and records its outcome in
 * m_nLastError, where 0 means success.
 */
package AKT.CryptoModule.Encryption;

import AKT.Common.Base64;
import AKT.Common.CONST;
import AKT.Common.LIB;
import AKT.CryptoModule.Hash.SHA1;

public class uisAES {
    /**
     * Error code of the most recent operation; 0 means success, and most methods reset it to 0
     * when they finish normally.
     */
    private long m_nLastError;
    /**
     * Gates every encrypt and decrypt method; set to whatever AKTAES.InitializeSea returns and
     * cleared by ZeroizeKey.
     */
    private boolean m_bKeySet;
    /**
     * Read only when encrypting; DecryptData relies on the flag byte stored in the data instead,
     * so it can decrypt either format whatever this is set to.
     */
    private boolean m_bAppendEDC;
    /**
     * Human-readable result text, written only by AESKAT.
     */
    private String m_Status;
    /**
     * Replaced by a new AKTAES on every InitializeSea call, so a previous key object is dropped
     * rather than rekeyed.
     */
    private AKTAES aes = new AKTAES();
    
    public uisAES(boolean bAppendEDC){
        m_bAppendEDC=bAppendEDC;
        m_nLastError=0;
        // Starts the instance with no key, so encryption fails with UIS_CIPHER_KEY_NOT_SET until
        // InitializeSea succeeds.
        ZeroizeKey();
    }
    public uisAES() {
        m_bAppendEDC=false;
        m_nLastError=0;
        ZeroizeKey();
    }
    
    /**
     * Clears the local key flag as well as the cipher's key, so the guard checks in the encrypt
     * and decrypt methods fail from here on.
     */
    public void ZeroizeKey(){
        m_bKeySet=false;
        aes.ZeroizeKey();
    }
    
    /**
     * True only when no error has been recorded.
     */
    private boolean CheckModuleStatus(){
        if (m_nLastError==0) return true;
        return false;
    }
    
    public long GetLastError(){
        return m_nLastError;
    }
    
    public String GetStatus(){
        return m_Status;
    }
    
    public void SetAppendEDC(boolean EDCin){
        m_bAppendEDC=EDCin;
    }    
        
    /**
     * Runs a known-answer round trip through EncryptRaw and DecryptRaw with fixed key and block
     * values and returns 0 on success or an error code. On any path after keying it calls
     * ZeroizeKey, so callers must call InitializeSea again before real use.
     */
    public long AESKAT(){
        byte[] bKnownInput              = {(byte)0x00,(byte)0x11,(byte)0x22,(byte)0x33,
                                           (byte)0x44,(byte)0x55,(byte)0x66,(byte)0x77,
                                           (byte)0x88,(byte)0x99,(byte)0xAA,(byte)0xBB,
                                           (byte)0xCC,(byte)0xDD,(byte)0xEE,(byte)0xFF};
        byte[] bCipherKey   = {(byte)0x00,(byte)0x01,(byte)0x02,(byte)0x03,
                                           (byte)0x04,(byte)0x05,(byte)0x06,(byte)0x07,
                                           (byte)0x08,(byte)0x09,(byte)0x0A,(byte)0x0B,
                                           (byte)0x0C,(byte)0x0D,(byte)0x0E,(byte)0x0F,
                                           (byte)0x10,(byte)0x11,(byte)0x12,(byte)0x13,
                                           (byte)0x14,(byte)0x15,(byte)0x16,(byte)0x17,
                                           (byte)0x18,(byte)0x19,(byte)0x1A,(byte)0x1B,
                                           (byte)0x1C,(byte)0x1D,(byte)0x1E,(byte)0x1F};
        byte[] bKnownAnswer = {(byte)0x8e,(byte)0xa2,(byte)0xb7,(byte)0xca,(byte)0x51,(byte)0x67,(byte)0x45,(byte)0xbf,
                               (byte)0xea,(byte)0xfc,(byte)0x49,(byte)0x90,(byte)0x4b,(byte)0x49,(byte)0x60,(byte)0x89}; 
        
        // known-answer test
        if (!InitializeSea(bCipherKey)) {
            // InitializeSea does not write m_nLastError, so the value returned here is whatever
            // was already recorded.
            m_Status="Initialization failure.";
            return m_nLastError;
        }
        
        // Encrypts exactly one block; an empty result means EncryptRaw refused the input or the
        // key.
        byte[] bEncryptedInput = EncryptRaw(bKnownInput,CONST.BLOCK_SIZE);       
        if (bEncryptedInput.length==0){
            m_Status="encrypt POST error";
            m_nLastError=CONST.UIS_ENCRYPT_SELF_TEST_FAILED;
            ZeroizeKey();
            return m_nLastError;
        }
        // iIndex ends as the last mismatching byte position, or stays -1 when every byte matches.
        int iIndex=-1;
        for (int iLoop=0;iLoop<CONST.BLOCK_SIZE;++iLoop){
            if (bEncryptedInput[iLoop]!=bKnownAnswer[iLoop]) iIndex=iLoop;
        }
        if (iIndex!=-1){
            m_Status="encrypt POST error #"+iIndex;
            m_nLastError=CONST.UIS_ENCRYPT_SELF_TEST_FAILED;
            ZeroizeKey();
            return m_nLastError;
        }
        
        // Decrypts the just-produced ciphertext, which must reproduce bKnownInput byte for byte.
        byte[] bPlaintextOutput=DecryptRaw(bEncryptedInput,CONST.BLOCK_SIZE);
        if (bPlaintextOutput.length==0){
            m_Status="encrypt POST error";
            m_nLastError=CONST.UIS_DECRYPT_SELF_TEST_FAILED;
            ZeroizeKey();
            return m_nLastError;
        }
        iIndex=-1;
        for (int iLoop=0;iLoop<CONST.BLOCK_SIZE;++iLoop){
            if (bPlaintextOutput[iLoop]!=bKnownInput[iLoop]) iIndex=iLoop;
        }
        if (iIndex!=-1){
            m_Status="decrypt POST error #"+iIndex;
            m_nLastError=CONST.UIS_DECRYPT_SELF_TEST_FAILED;
            ZeroizeKey();
            return m_nLastError;
        }
        m_Status="AKT Enabled";
        // The test key is discarded even on success.
        ZeroizeKey();
        m_nLastError=0;
        return m_nLastError;
    }
    
    /**
     * The len argument is not used, and the bytes go to AKTAES as they are, whereas the
     * one-argument byte overload widens each byte to a char first.
     */
    public boolean InitializeSea(byte[] in_key, int len){
        aes=new AKTAES();
	boolean init = aes.InitializeSea(in_key);
        m_bKeySet=init;
	return init;
    }
    
    public boolean InitializeSea(byte[] in_key) {
        int length = in_key.length;
        char[] cDEK = new char[length];

        for (int iLoop = 0; iLoop < length; iLoop++){
                cDEK[iLoop] = (char) in_key[iLoop];
        }
        
	aes=new AKTAES();
        m_bKeySet=aes.InitializeSea(cDEK);
        return m_bKeySet;
    }

//-------------------------------------- uisAES.InitializeSea char parm -----------------------------

    public boolean InitializeSea(char[] in_key, int len){		
	// The len argument is not used; the whole array is passed to AKTAES.
	aes=new AKTAES();
        m_bKeySet=aes.InitializeSea(in_key);
	return m_bKeySet;
    }

	public boolean InitializeSea(char[] in_key) {
          aes=new AKTAES();
          m_bKeySet=aes.InitializeSea(in_key);
          return m_bKeySet;
        }

    //return the data as an array of bytes***********************************
    public byte[] EncryptRaw (byte[] DataIn) {		
    	// Throws NullPointerException on null input, because the length is read before any check.
    	return EncryptRaw(DataIn, DataIn.length);
    }
    
 //return the data as an array of bytes***********************************
    public byte[] EncryptRaw (byte[] datain, int inLength){

            // The key is checked before the length here, while DecryptRaw checks the length first,
            // so the reported error can differ for the same bad call.
            if (!m_bKeySet){
                  m_nLastError = CONST.UIS_CIPHER_KEY_NOT_SET;
                  return new byte[0];
            }
		
            // No padding is added, so for example a length of 17 is rejected when the block size
            // is 16.
            if ((inLength==0)||((inLength%CONST.BLOCK_SIZE)!=0)){
                m_nLastError = CONST.UIS_INVALID_INPUT_BUFFER;
                return new byte[0];
            }

		byte[] dataout = new byte[inLength];
                byte[] aesdata = new byte[CONST.BLOCK_SIZE];
                byte[] aesoutp = new byte[CONST.BLOCK_SIZE];

		// Each block is encrypted independently with no chaining, so equal plaintext blocks give
		// equal ciphertext blocks.
		for (int iOffset = 0; iOffset < inLength; iOffset += CONST.BLOCK_SIZE){
                    for (int iLoop = 0; iLoop < CONST.BLOCK_SIZE; ++iLoop){
                        aesdata[iLoop] = datain[iLoop + iOffset];
                    }

                    // aesdata and aesoutp are reused for every block.
                    aes.aes_enc(aesdata, aesoutp,8);

                    for (int iLoop = 0; iLoop < CONST.BLOCK_SIZE; ++iLoop){
                        dataout[iLoop + iOffset] = aesoutp[iLoop];
                    }
		}
            m_nLastError = 0;
            
	    return dataout;
    }

    /**
     * Treats each char as one byte by keeping only its low 8 bits, so the string length must
     * itself be a block multiple.
     */
    public String EncryptRaw (String DataIn) {
		
            if (!m_bKeySet){
                  m_nLastError = CONST.UIS_CIPHER_KEY_NOT_SET;
                  return new String();
            }

            if ((DataIn==null)||(DataIn.length()==0)||((DataIn.length()%CONST.BLOCK_SIZE)!=0)){
                m_nLastError = CONST.UIS_INVALID_INPUT_BUFFER;
                return new String();
            }
                        
            int l = DataIn.length();
            byte[] aesdata = new byte[l];
            for( int i =  0; i < l; i++ ) {
                aesdata[i] = (byte) DataIn.charAt(i);
            }
            
	    byte[] OutData = EncryptRaw (aesdata);
            String OutString = new String();
            for (int iLoop=0;iLoop<l;iLoop++){
                OutString += (char) OutData[iLoop];
            }
            m_nLastError = 0;
	    return OutString;
    }
    
 //return the data as an array of bytes***********************************
    public byte[] DecryptRaw (byte[] datain){
        	// Throws NullPointerException on null input, because the length is read before any
        	// check.
        	return DecryptRaw (datain, datain.length);
	}

 //return the data as an array of bytes***********************************
    public byte[] DecryptRaw (byte[] datain, int inLength){
        

            // The same whole-block rule as EncryptRaw, checked here before the key.
            if ((inLength==0)||((inLength%CONST.BLOCK_SIZE)!=0)){
                m_nLastError = CONST.UIS_INVALID_INPUT_BUFFER;
                return new byte[0];
            }
            
            if (!m_bKeySet){
                  m_nLastError = CONST.UIS_CIPHER_KEY_NOT_SET;
                  return new byte[0];
            }
                
		byte[] dataout = new byte[inLength];
                byte[] aesdata = new byte[CONST.BLOCK_SIZE];
                byte[] aesoutp = new byte[CONST.BLOCK_SIZE];

		for (int iOffset = 0; iOffset < inLength; iOffset += CONST.BLOCK_SIZE){
                    for (int iLoop = 0; iLoop < CONST.BLOCK_SIZE; ++iLoop){
                        aesdata[iLoop] = datain[iLoop + iOffset];
                    }
                    
                    aes.aes_dec(aesdata, aesoutp,8);

                    for (int iLoop = 0; iLoop < CONST.BLOCK_SIZE; ++iLoop){
                        dataout[iLoop + iOffset] = aesoutp[iLoop];
                    }
		}
                m_nLastError = 0;
            
	    return dataout;
        
    }

		
    /**
     * Inverse of EncryptRaw(String): chars are cut to their low byte, and the output is masked
     * with 0xff so each char holds a value from 0 to 255.
     */
    public String DecryptRaw (String DataIn) {
		
            if (!m_bKeySet){
                  m_nLastError = CONST.UIS_CIPHER_KEY_NOT_SET;
                  return new String();
            }

            if ((DataIn==null)||(DataIn.length()==0)||((DataIn.length()%CONST.BLOCK_SIZE)!=0)){
                m_nLastError = CONST.UIS_INVALID_INPUT_BUFFER;
                return new String();
            }
            int l = DataIn.length();
            byte[] aesdata = new byte[l];
            for( int i =  0; i < l; i++ ) {
                aesdata[i] = (byte) DataIn.charAt(i);
            }
    	    byte[] OutData = DecryptRaw (aesdata);
            String OutString = new String();
            for (int iLoop=0;iLoop<l;iLoop++){
                OutString += (char) (OutData[iLoop] & 0xff);
            }
            m_nLastError = 0;
	    return OutString;
    }
    
    /**
     * Keeps only the low 8 bits of each char, so text outside that range does not survive a round
     * trip through DecryptText.
     */
    public String EncryptText(String PlainText){
      
        if (!m_bKeySet){
              m_nLastError = CONST.UIS_CIPHER_KEY_NOT_SET;
              return new String();
        }

        if ((PlainText==null)||(PlainText.length()==0)){
            m_nLastError = CONST.UIS_INVALID_INPUT_BUFFER;
            return new String();
        }        
        
        byte[] baDataIn = new byte[PlainText.length()];
        for (int iLoop=0;iLoop<PlainText.length();++iLoop){
            baDataIn[iLoop]=(byte)PlainText.charAt(iLoop);
        }
        
        return EncryptText(baDataIn);
    }
    
    /**
     * Empty arrays are accepted here, unlike the String overload, and EncryptData still produces
     * at least one block of length and flag bytes.
     */
    public String EncryptText(byte[] baDataIn){
      
        if (!m_bKeySet){
              m_nLastError = CONST.UIS_CIPHER_KEY_NOT_SET;
              return new String();
        }

        if (baDataIn==null){
            m_nLastError = CONST.UIS_INVALID_INPUT_BUFFER;
            return new String();
        }        
        
        
        // Encodes the framed ciphertext from EncryptData as a Base64 string.
        String cipherText = Base64.encodeToString(EncryptData(baDataIn));
        
        return cipherText;
    }
    
    /**
     * Reverses EncryptText: decodes Base64, unframes with DecryptData and maps each byte to a char
     * from 0 to 255.
     */
    public String DecryptText(String CipherText) {
		
        
            if (!m_bKeySet){
                  m_nLastError = CONST.UIS_CIPHER_KEY_NOT_SET;
                  return new String();
            }

            if ((CipherText==null)||(CipherText.length()==0)){
                m_nLastError = CONST.UIS_INVALID_INPUT_BUFFER;
                return new String();
            }
        
		byte[] baDataIn = Base64.decodeToBytes(CipherText);
                
                StringBuffer sp = new StringBuffer();
                byte[] baDataOut = DecryptData(baDataIn);
                // DecryptData has already recorded the error code when it returns null.
                if (baDataOut==null) return new String();
                
                for (int iLoop=0;iLoop<baDataOut.length;++iLoop){
                    sp.append((char)(baDataOut[iLoop] & 0xff));
                }
                m_nLastError = 0;
                return sp.toString();

	}       
    
    /**
     * Byte conversion is left to LIB.GetBytesFromString, so the result matches EncryptText(String)
     * only where that helper maps chars the same way.
     */
    public byte [] EncryptData(String StringIn){
        
        byte[] DataIn = LIB.GetBytesFromString(StringIn);
        
        return EncryptData(DataIn);
    }
        
    public byte[] EncryptData(byte[] DataIn){
        
        if (!m_bKeySet){
            m_nLastError = CONST.UIS_CIPHER_KEY_NOT_SET;
            return null;
        }        
        
        // Returns null without changing m_nLastError.
        if (DataIn==null) return null;        
        
			byte[] aesdata = new byte[CONST.BLOCK_SIZE];
                        byte[] aesoutp = new byte[CONST.BLOCK_SIZE];

			int nDataInLength = DataIn.length;
			
			// buffer layout: data, space padding, 4-byte length, optional SHA-1 EDC, EDC flag byte
			int nRequiredBufferSize = nDataInLength + 4 + (m_bAppendEDC ? CONST.SHS_DIGEST_SIZE : 0) + 1;
			// Example with a 16-byte block and no EDC: 10 data bytes need 10+4+1=15, leaving 15,
			// so 1 pad byte gives 16. With a 20-byte digest, 10+4+20+1=35, leaving 3, so 13 pad
			// bytes give 48.
			int nBytesLeft = nRequiredBufferSize % CONST.BLOCK_SIZE;
			int nRequiredPadBytes = nBytesLeft == 0 ? 0 : CONST.BLOCK_SIZE - nBytesLeft;
			
			nRequiredBufferSize += nRequiredPadBytes;
			
			byte[] baDataIn = new byte[nRequiredBufferSize];
			
			int ds = 0;
			
			for (int iLoop = 0; iLoop < nDataInLength; ++iLoop){
                            baDataIn[ds++] = DataIn[iLoop];
			}
			
			// Padding goes between the data and the trailer, so the length, digest and flag always
			// end at the last byte, where DecryptData looks for them.
			for (int iLoop = 0; iLoop < nRequiredPadBytes; ++iLoop){
				baDataIn[ds++] = (byte)' ';
			}
			
                        // LIB.get_string is relied on to store the data length in the 4 bytes at
                        // ds; DecryptData reads it back with LIB.get_int from the matching offset.
                        LIB.get_string(nDataInLength, baDataIn, ds);
                        ds += 4;
                        
			// The digest covers only the original input bytes, not the padding, which matches the
			// range DecryptData hashes.
			if (m_bAppendEDC){
                            SHA1 hasher = new SHA1();
                            hasher.init();
                            hasher.update(DataIn);
                            hasher.finish();
				
                            for (int i = 0; i < CONST.SHS_DIGEST_SIZE; ++i){
                                baDataIn[ds++] = hasher.digestBits[i];
                            }
			}
			
			
			// The final byte tells DecryptData whether a digest sits before it; it must stay last.
			baDataIn[ds++] = (byte) (m_bAppendEDC ? 1 : 0);
			
			// Always a whole count, because padding made the size a block multiple.
			int nTimes = nRequiredBufferSize / CONST.BLOCK_SIZE;

			byte[] baDataOut = new byte[nRequiredBufferSize];
			
			
                        ds = 0;
                        int iCounter = 0;
                        // Block-by-block encryption like EncryptRaw, with no chaining between
                        // blocks.
                        for (int iLoop = 0; iLoop < nTimes; ++iLoop)
			{
                            for (int j = 0; j < CONST.BLOCK_SIZE; )
                            {
                                    aesdata[j++] = baDataIn[iCounter++];
                            }

                            aes.aes_enc(aesdata, aesoutp,8);

                            for (int i = 0; i < CONST.BLOCK_SIZE; ++i)
                            {
                                    baDataOut[ds++] = aesoutp[i];
                            }
		}
        m_nLastError = 0;
        return baDataOut;
    }
    
    /**
     * Uses the same LIB.GetBytesFromString conversion as EncryptData(String).
     */
    public byte [] DecryptData (String StringIn){
                            
        byte[] DataIn = LIB.GetBytesFromString(StringIn);
        
        return DecryptData(DataIn);
    }
    
    /**
     * Decrypts every block, then reads the trailer from the end: flag byte last, optional digest
     * before it, and the 4-byte length before that. Returns only the first length bytes, dropping
     * padding and trailer.
     */
    public byte [] DecryptData (byte[] baDataIn){        
        
            if (!m_bKeySet){
                    m_nLastError = CONST.UIS_CIPHER_KEY_NOT_SET;
                    return null;
            }
            
            if(baDataIn==null) return null;

            int nDataInLength = baDataIn.length;

            // Ciphertext from EncryptData is always a nonzero block multiple, so anything else is
            // rejected before decryption.
            if ((nDataInLength==0)||((nDataInLength%CONST.BLOCK_SIZE)!=0)){
                m_nLastError = CONST.UIS_INVALID_INPUT_BUFFER;
                return null;
            }

		byte [] baDataOut = new byte[nDataInLength];

                byte[] aesdata = new byte[CONST.BLOCK_SIZE];
                byte[] aesoutp = new byte[CONST.BLOCK_SIZE];
		
		int nTimes = nDataInLength / CONST.BLOCK_SIZE;
                
                int m = 0,iCounter = 0;
		
		for (int iLoop = 0; iLoop < nTimes; ++iLoop){
                    for (int j = 0; j < CONST.BLOCK_SIZE; ){
                        aesdata[j++] = baDataIn[iCounter++];
                    }
                    aes.aes_dec(aesdata, aesoutp,8);

                    for (int j = 0; j < CONST.BLOCK_SIZE;){
                        baDataOut[m++] = aesoutp[j++];
                    }
		}
                
		// Only the value 1 selects the digest layout; any other flag value is read as the no-EDC
		// layout.
		byte bEDCFlag = baDataOut[nDataInLength - 1];
		
                int nEDCOffset = 0, nDataOutLength = 0, nLengthOffset = 0;
		byte[] baOriginalEDC = new byte[CONST.SHS_DIGEST_SIZE];


                if (bEDCFlag == 1) {		
                    // For the 48-byte example with a 20-byte digest, the digest starts at
                    // 48-1-20=27 and the length at 23.
                    nEDCOffset = nDataInLength - 1 - CONST.SHS_DIGEST_SIZE;
                    nLengthOffset = nEDCOffset - 4;

                    // A buffer too short to hold a length and a digest cannot have come from
                    // EncryptData with the EDC flag on.
                    if (nLengthOffset < 0){
                        m_nLastError = CONST.UIS_DECRYPT_FAILED;
                        return null;
                    }
                    
                    System.arraycopy(baDataOut, nEDCOffset, baOriginalEDC, 0, CONST.SHS_DIGEST_SIZE);

                    nDataOutLength = LIB.get_int(baDataOut, nLengthOffset);
                    
                    // Bounds the stored length before it is used to size the hash and the copy, so
                    // a wrong key or corrupted data fails here instead of reading past the buffer.
                    if (nDataOutLength > nDataInLength){
                        m_nLastError = CONST.UIS_DECRYPT_FAILED;            
                        return null;
                    }

                    // Recomputes SHA-1 over the recovered data bytes to compare with the stored
                    // digest.
                    SHA1 hasher = new SHA1();
                    hasher.init();
                    hasher.update(baDataOut, 0, nDataOutLength);
                    hasher.finish();

                    
                    if (!hasher.digestValid) {
                        m_nLastError = CONST.UIS_DECRYPT_FAILED;            
                        return null;
                    }

                    // Any differing digest byte rejects the whole message, with no partial output.
                    for (int i = 0; i < CONST.SHS_DIGEST_SIZE; ++i) {
                        if (hasher.digestBits[i] != baOriginalEDC[i]) {
                            m_nLastError = CONST.UIS_DECRYPT_FAILED;
                            return null;
                        }
                    }
                    
		} else {                    
                    // Without a digest, the length sits in the 4 bytes just before the flag byte,
                    // at offset length minus 5.
                    nDataOutLength = LIB.get_int(baDataOut, nDataInLength - 1 - 4);

                    if ((nDataOutLength > nDataInLength)||(nDataOutLength < 0)){
                        m_nLastError = CONST.UIS_DECRYPT_FAILED;            
                        return null;
                    }
                }
                
                // Copies only the original data, dropping padding, length, digest and flag.
                byte[] baDataOut2 =  new byte[nDataOutLength];
		
		System.arraycopy(baDataOut ,0, baDataOut2,0, nDataOutLength);
                
                m_nLastError = 0;
                
                return baDataOut2;
	}
    
}
