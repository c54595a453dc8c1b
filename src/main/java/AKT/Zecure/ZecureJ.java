/*
 * Encrypts and decrypts files chunk by chunk into a container that starts with a 12-byte header,
 * and manages a one-line key file that holds a file encryption key wrapped under a key derived
 * from a username and password. CreateKey and BuildKeyForFile write that key file, ZUpdatePB
 * rewraps it under new credentials, and ZgetPB unwraps it and loads the key into a caller's uisAES
 * for encryptFile and decryptFile. encryptFileSFF and decryptFileSFF extend the header with flag
 * bits, an optional 12-byte token and an optional wrapped per-file key, which getFileHeader
 * parses. Image files in the SFF path go through the single static cipher, so initAES must run
 * before updateAES or finishAES, and only one such stream can be in progress at a time. Failures
 * come back as negative int codes, two-byte arrays, strings starting with '-', or null.
 */
package AKT.Zecure;

import AKT.Common.Base64;
import AKT.Common.CONST;
import AKT.Common.LIB;
import AKT.CryptoModule.Encryption.uisAES;
import AKT.CryptoModule.Hash.uishash;
import AKT.CryptoModule.PRNG.uisPRNG;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ZecureJ {

  /**
   * Given only the algorithm name, Cipher.getInstance uses the provider's default mode and padding
   * for AES.
   */
  private static final String CIPHER_ALGORITHM = "AES";
  private static final String RANDOM_GENERATOR_ALGORITHM = "SHA1PRNG";
  private static final int RANDOM_KEY_SIZE = 128;//Bits
  /**
   * Width of the file encryption key and of the wrapped-key field that follows the header in SFF
   * files.
   */
  private static final int AES_KEY_SIZE = 32;//Bytes
  /**
   * Length of the encrypted prefix of each image chunk in encryptFile and decryptFile, and the key
   * length initAES builds.
   */
  private static final int AES128_KEY_SIZE = 16;//Bytes
  /**
   * initAES checks only for TO_ENCRYPT; any other value, TO_DECRYPT included, puts the cipher in
   * decrypt mode.
   */
  private static final int TO_ENCRYPT = 0;
  private static final int TO_DECRYPT = 1;
  /**
   * Set by initAES and used by updateAES and finishAES, so one cipher serves the whole class
   * between those calls.
   */
  private static Cipher cipher;

  public ZecureJ() {
    System.out.println("ZecureJ version 1.5 January 10, 2013");
  }

    /**
     * Returns 0 when the file is removed, -2 when File.delete reports false (for example, the file
     * is absent), and -3 if the attempt throws.
     */
    public static int deleteFile(String dataFile) {
        int errorCode = 0;

        try {
            File oldfile = new File(dataFile);
            boolean deleteOldFile = oldfile.delete();
            if (!deleteOldFile) {
                System.out.println("ZecureJ: 99 Delete of input file not completed successfully.");
                errorCode = -2;
            }else {
                System.out.println("ZecureJ: 102 Input file deleted\n");
                errorCode = 0;
            }

        } catch (Exception e){
            System.out.println("ZecureJ: 407 Error: " + e.toString());
            errorCode = -3;
        }
        return errorCode;
    }

    /**
     * Takes the first nine bytes of uishash.GetHashString and Base64-encodes them; the hash must
     * be at least nine bytes long or the copy loop throws.
     */
    public static String createToken(byte[] data) {

        byte[] longToken = uishash.GetHashString(data);
        byte[] token9 = new byte[9];
        for (int j = 0; j < 9; j++){
            token9[j] = longToken[j];
        }
        String Token9 = Base64.encodeToString(token9);
        System.out.println("ZecureJ: 90 Token9=" + Token9);
        return Token9;
    }

  public static String ZextractPB(String uKeyFile)
  /* extract just the pseudo biometric */
  {
        try {

      // Only the first line of the key file is read; any later lines are ignored.
      RandomAccessFile uKeystream = new RandomAccessFile(uKeyFile, "r");
      String Sp =  uKeystream.readLine();   
      uKeystream.close();

      // A line without '=' is rejected with null; an empty file makes readLine return null, so
      // indexOf throws and the catch below also returns null.
      int index = Sp.indexOf("=");
      if (index >= 0){

          return Sp;
      } else {
        System.out.println("ZecureJ: 150 error in extracting data from keyfile=" + uKeyFile);
          return null;
      }


        } catch (Exception e) {
            System.out.println("ZecureJ: 154 Error: " + e.toString());
        }
        return null;

  }

 /**
  * Unwraps the key stored in the key file and returns it. As a side effect it loads that key into
  * the caller's aes with EDC off, so the same object can be passed to encryptFile or decryptFile.
  * A failure returns a two-byte array whose first byte is a code: 1 or 5 when the K5 cipher fails
  * to initialize, 50 for a line without '=', 9 when both decryption attempts give an empty text, 3
  * when aes fails to initialize, and 2 for any exception.
  */
 public static byte[] ZgetPB(String uKeyFile, String userIn, String password, uisAES aes) {
        byte[] username = LIB.GetBytesFromString(userIn);
        uisAES aesK5 = new uisAES();
        System.out.println("ZecureJ 168 username=" + userIn);
        byte[] kek;
        try {


            // get the K5 key
            byte[] K5 = LIB.MakeK5(username, password);
            aesK5.SetAppendEDC(true);
        // K5 comes from the username's bytes and the password as typed; this is the first of two
        // credential layouts tried.
        if (!aesK5.InitializeSea(K5, K5.length)) {
        System.out.println("ZecureJ: 177 Failed to initialize the encryption class.");
        System.out.println("ZecureJ: 178Last error: " + aes.GetLastError() + ".");
        kek = new byte[2];
        kek[0] = 1;
        return kek;
        }

        System.out.println("ZecureJ 187 openfile=" + uKeyFile);
        // The file length l is only printed; the work uses the first line alone.
        RandomAccessFile uKeystream = new RandomAccessFile(uKeyFile, "r");

        int l = (int) uKeystream.length();
        System.out.println("ZecureJ 189 file length =" + l);
        String sp =  uKeystream.readLine();
        uKeystream.close();
        // sp should have one line

        int index = sp.indexOf("=");
        // A key line without '=' gives code 50 before any decryption is tried.
        if (index < 0){
        System.out.println("ZecureJ: 200 error in extracting data from keyfile=" + uKeyFile);
        kek = new byte[2];
        kek[0] = 50;
        return kek;
        }

        // The head keeps the text up to and including the first '=', and the wrapped key is
        // everything after it; for "ABC=xyz" the head is "ABC=" and toDecrypt is "xyz".
        String headPart = sp.substring(0, index+1);
        String toDecrypt = sp.substring(index+1);
            String decrypted = null;
            System.out.println("ZecureJ: 210 head=" + headPart +  " key=" + toDecrypt);

            int decLen = 0;
        try {

                // A throw here is treated as a failed decryption; decLen falls to 0 and the second
                // layout is tried.
                decrypted = aesK5.DecryptText(toDecrypt);
                decLen = decrypted.length();
            } catch (Exception e){
            System.out.println("ZecureJ: 224 U and P not Unicode");
            decLen = 0;}

            System.out.println("ZecureJ: 227 decLen=" + decLen);
             // we need to try again with full 16-bit characters
             if (decLen <= 0) {
                // Rebuilds the credentials with a zero byte after each character, like a 16-bit
                // little-endian layout; "ab" becomes 'a',0,'b',0. The (byte) cast keeps only each
                // character's low eight bits.
                int uLen = userIn.length();
                int pLen = password.length();
                byte[] UName = new byte[2*uLen];
                StringBuffer sPass = new StringBuffer();
                int j = 0;
                int i;
                for (i = 0; i < uLen; i++) {
                   UName[j++] = (byte)userIn.charAt(i);
                   UName[j++] = 0;
                }
                for (i = 0; i < pLen; i++) {
                   sPass.append(password.charAt(i));
                   sPass.append('\0');
                }
                // The same K5 cipher object is reinitialized with the new key, so the earlier key
                // no longer applies.
                K5 = LIB.MakeK5(UName, sPass.toString());
                aesK5.SetAppendEDC(true);
        if (!aesK5.InitializeSea(K5, K5.length)) {
            System.out.println("ZecureJ: 215 Failed to initialize the encryption class.");
            System.out.println("ZecureJ: 216 Last error: " + aes.GetLastError() + ".");
            kek = new byte[2];
            kek[0] = 5;
            return kek;
        }
                try {
            System.out.println("ZecureJ: 221 toDecrypt=" + toDecrypt);
            decrypted = aesK5.DecryptText(toDecrypt);
            System.out.println("ZecureJ: 223 decrypted length=" + decrypted.length());
            decLen = decrypted.length();
                }catch (Exception e){
                System.out.println("ZecureJ: 226 Error: " + e.toString());
                decLen = 0;}

            // If both attempts threw, decrypted is still null here, so length() throws and the
            // outer catch returns code 2.
            if (decrypted.length() <= 0){
            System.out.println("ZecureJ: 231 non recovery error");
            kek = new byte[2];
            kek[0] = 9;
            return kek;
            }
             }

            // The decrypted text is turned back into bytes to form the key that encrypts the data.
            kek = LIB.GetBytesFromString(decrypted);
            // EDC is turned off for the data key, unlike the K5 wrapping key above, which keeps it
            // on.
            aes.SetAppendEDC(false);
        if (aes.InitializeSea(kek, kek.length)) {
            return kek;
        } else {
            System.out.println("ZecureJ: 246 Failed to initialize the encryption class.");
            System.out.println("ZecureJ: 247 Last error: " + aes.GetLastError() + ".");
            kek = new byte[2];
            kek[0] = 3;
            return kek;
        }




        } catch (Exception e) {
            System.out.println("ZecureJ: 251 Error: " + e.toString());
        }
        // Reached only through the catch above; code 2 covers file errors and any other exception.
        kek = new byte[2];
        kek[0] = 2;
        return kek;
    }

    /**
     * Writes dataFile plus ".gr8" as a 12-byte header followed by the encrypted chunks. Header
     * bytes 8 to 11 are filled in last with the chunk size that decryptFile reads. Returns 0 on
     * success, -4 if the input cannot be opened, -5 if the header cannot be written, and -3 for
     * any later exception.
     */
    public static int encryptFile(String dataFile, uisAES aes, boolean deleteFile){

        int holdLength = 0;
        int fl = 0;
        int errorCode = 0;
        boolean imageFile = false;
        // Non-image files are processed in 512 KiB chunks.
        int encSize = 512 * 1024;
        RandomAccessFile istream = null;
        RandomAccessFile ostream = null;
        // Header bytes 0 to 11; byte 5 is 1 only for images, and bytes 8 to 11 are placeholders
        // overwritten after the body is written.
        int[] zpcHeaderFields = {12, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0};
        int[] imgHeaderFields = {12, 1, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0};
        int i;
        System.out.println("ZecureJ: 272 dataFile=" + dataFile);

        String name = dataFile.toLowerCase();
        // An image is recognized only by one of these five extensions after lowercasing, so
        // "A.JPG" counts as an image.
        if(name.endsWith(".jpg") || name.endsWith(".jpeg") ||
                name.endsWith(".gif") || name.endsWith(".png") || name.endsWith(".bmp"))
            imageFile = true;

        if(imageFile)
            encSize = 51200;

        // decryptFile recovers the original name by cutting the name at the suffix.
        String outFile = dataFile + ".gr8";
        System.out.println("ZecureJ: 288 encSize=" + encSize + " zpc outfile=" + outFile +
                " imageFile=" + imageFile);
        for(i = 0; i < 12; i++){
        if(imageFile)
            System.out.print(imgHeaderFields[i] + " ");
        else
            System.out.print(zpcHeaderFields[i] + " ");
        }
        System.out.println("\n");

        // fl gets length of input file
        try {

        istream = new RandomAccessFile(dataFile, "r");
        fl = (int) istream.length();
        System.out.println("ZecureJ: 303 file length =" + fl);


        } catch (IOException e){
          System.out.println("ZecureJ: 407 Error: " + e.toString());
          errorCode = -4;
          return errorCode;
        }

        // put the header in the new file
        try {
        // Truncates any earlier output file so that no stale bytes remain past the new end.
        ostream = new RandomAccessFile(outFile, "rw");
        ostream.setLength(0);
        for(i = 0; i < 12; i++){
          if(imageFile)
        	  ostream.writeByte(imgHeaderFields[i]);
          else
              ostream.writeByte(zpcHeaderFields[i]);
        }} catch (IOException e){
          System.out.println("ZecureJ: 407 Error: " + e.toString());
          errorCode = -5;
          return errorCode;
         }

      // start the encryption
         try {       

                int fPos;
                byte[] bResult;
                byte[] encData;
                int nChunkSize = 0;

                // We ASSUME file is too large to manipulate in memory
                fl = (int)istream.length();
                // The chunk size is the smaller of the file length and encSize, so a small file is
                // read in one go.
                if (fl < encSize)
                	nChunkSize = fl;
                else
                	nChunkSize = encSize;
                // Ceiling division: a 1,200,000-byte file with 524,288-byte chunks needs
                // (1,200,000 + 524,287) / 524,288 = 3 reads. An empty file makes nChunkSize 0, so
                // the division throws ArithmeticException and the catch returns -3 after the
                // header has been written.
                int numReads = (fl + nChunkSize - 1)/nChunkSize;
                System.out.println("ZecureJ: 324 numreads=" + numReads + " fileSize=" + fl);
                encData = new byte[nChunkSize]; // prepare for reading

                for (i = 0; i < numReads; i++){
                	// readFully fills the whole buffer; the buffer is resized below so that the
                	// last read matches the bytes that remain.
                	istream.readFully(encData);

                	if(imageFile){
                		// Only the first 16 bytes of each image chunk are encrypted, in place; the
                		// rest of the chunk is written as read, and a chunk shorter than 16 bytes
                		// is written unchanged.
                		if(encData.length >= AES128_KEY_SIZE){
                			bResult = aes.EncryptRaw(encData, AES128_KEY_SIZE);
                			for(int j = 0; j < AES128_KEY_SIZE; j++)
                				encData[j] =  bResult[j];
                		}
                		ostream.write(encData);
                		holdLength = (encData.length);


                	} else {
                		// Non-image chunks go through EncryptData, and the output length is kept
                		// in holdLength for the single-chunk case.
                		bResult = aes.EncryptData(encData);
                		ostream.write(bResult);
                		holdLength = (bResult.length);
                	}

                	// re-adjust final read
                	fPos = (int) istream.getFilePointer();
                	// After 2 of the 3 reads in the example above, fPos is 1,048,576, and 151,424
                	// bytes remain, which is no more than encSize, so the buffer shrinks to
                	// 151,424 for the last read.
                	if (fl - fPos <= encSize) {
                		nChunkSize = fl - fPos;
                		encData = new byte[nChunkSize];
                		System.out.println("ZecureJ: 358 Final nChunkSize=" + nChunkSize);
                	}


                }
                // write chunksize thru calculation
                // pass the post header, pre body
                if((numReads > 1) && !imageFile)
                	nChunkSize = encSize + 16;
                else if ((numReads > 1) && imageFile)
                	nChunkSize = encSize;
                else
                   nChunkSize = holdLength;
                // decryptFile reads ciphertext in pieces of this stored size. Several non-image
                // chunks are recorded as encSize+16, image chunks keep encSize because they are
                // encrypted in place, and a single chunk records the actual output length
                // holdLength.
                System.out.println("ZecureJ: 367 stored nChunkSize=" + nChunkSize);

                byte[] nPacketSize = new byte[4];
                // The chunk size goes through get_string and then Endian; decryptFile applies
                // Endian and then get_int to read it back.
                LIB.get_string(nChunkSize, nPacketSize);

                for(i = 0; i < 4; i++){
                         System.out.print("ZecureJ: 375 " + nPacketSize[i] + "<>");
                }
                byte[] littleEndian = LIB.Endian(nPacketSize);

                // Bytes 8 to 11 of the header receive the size; they are written last because the
                // size is known only after the loop.
                ostream.seek(8);
                for (i = 0; i < 4; i++) {
                    ostream.writeByte(littleEndian[i]);
                }

                // Both streams are closed before the source is deleted.
                istream.close();
        	ostream.close();

                if(deleteFile){
                    File oldfile = new File(dataFile);
                    boolean deleteOldFile = oldfile.delete();
                    // A failed delete only prints a message; the return value is still 0.
                    if (!deleteOldFile) {
                        System.out.println("ZecureJ: 400 Delete of input file not completed successfully.");
                        return errorCode;
                    }
                    System.out.println("ZecureJ: 403 Input file deleted\n");
                }

        } catch (Exception e){
            // Covers read, write and encryption failures, and the division by zero for an empty
            // input.
            System.out.println("ZecureJ: 407 Error: " + e.toString());
            errorCode = -3;
        }
        return errorCode;
    }

    /**
     * Reverses encryptFile with an already initialized aes and writes the output under the name
     * without its suffix. Returns 0 on success, -6 for any I/O or decryption exception, and -7
     * when no recognized suffix is found.
     */
    public static int decryptFile(String zpcFile, uisAES aes, boolean deleteFile){

        int nHeaderSize = 0;
        int errorCode = 0;
        byte outp[] = new byte[4];
        boolean imageFile = false;
        // This starting value is replaced by the chunk size stored in the header.
        int decSize = ((512 * 1024)+16);

        // file name for zpc files should have .gr8 or .GR8 or in mysterious cases .zpc file extension
        int index = zpcFile.indexOf(".gr8");
        // Suffixes are tried in the order ".gr8", ".GR8", ".zpc". Because index must be above 0, a
        // name that starts with the suffix counts as unmatched, and because indexOf finds the
        // first match, "report.pdf.gr8" becomes "report.pdf".
        if(index <= 0)
            index = zpcFile.indexOf(".GR8");
        if(index <= 0)
            index = zpcFile.indexOf(".zpc");
        if(index > 0) {

        String outFile = zpcFile.substring(0,index);
        // read the file header
         // re-name file without .gr8 or .GR8 suffix
        try {
        RandomAccessFile istream = new RandomAccessFile(zpcFile, "r");
        int fPos = (int)istream.getFilePointer();
        int fl = (int)istream.length();
        int j = 0;

        // get the header
        int i;
       // Reads header bytes 0 to 4; nHeaderSize is left holding byte 4, and that value is only
       // printed.
       for(i = 0; i < 5; i++){

            byte chx = (byte)istream.readUnsignedByte();
            System.out.print(chx + " ");
            nHeaderSize = chx;
        }

        StringBuffer dataIn = new StringBuffer();

        System.out.print(" |-| ");
        // get next... depends on header
        for(i = 0; i < 3; i++){

            byte chx = (byte)istream.readUnsignedByte();
            System.out.print(chx + " ");

            // With i at 0 this is header byte 5, and only the exact value 1, as written for images
            // by encryptFile, marks an image.
            if(i == 0 && chx == 1){
                imageFile = true;
                System.out.println("ZecureJ: 462 image file found");
            }

        }
        System.out.print(" || ");
        // get next... length of chunked chip that has up to 512K for non-image and only 51200 for image file
        for(i = 0; i < 4; i++){

            // Header bytes 8 to 11 hold the chunk size written by encryptFile.
            outp[i] = (byte)istream.readUnsignedByte();
            System.out.print(outp[i] + " ");
            dataIn.append(outp[i] + ".");

        }
        System.out.println("\n");
        String pOutp = LIB.GetPrintableBytes(outp);
        System.out.println("ZecureJ: 476 pOutp="+ pOutp );
        System.out.println("ZecureJ: 478 datain=" + dataIn + " Headersize=" + nHeaderSize);

        // Mirrors encryptFile, which applied get_string and then Endian; here Endian comes first
        // and get_int then turns the bytes into the stored chunk size.
        byte[] sChunk = LIB.Endian(outp);
        String pChunk = LIB.GetPrintableBytes(sChunk);
        System.out.println("ZecureJ: 481 chunk=" + pChunk);
        int nChunkSize = LIB.get_int(sChunk);
        decSize = nChunkSize;
        System.out.println("ZecureJ: 485 nChunkSize=" + nChunkSize);


            // We ASSUME file is too large to manipulate in memory
            fPos = (int)istream.getFilePointer();
            fl = (int)istream.length();
            // Only when the whole file is shorter than the stored size is the chunk cut to the
            // bytes after the header.
            if (fl < nChunkSize)
                nChunkSize = fl - fPos;

            System.out.println("ZecureJ: 493 nChunkSize=" + nChunkSize);
            byte[] bResult;
            byte[] encData = new byte[nChunkSize]; // prepare for reading

             // prepare for writing
             RandomAccessFile ostream = new RandomAccessFile(outFile, "rw");
             ostream.setLength(0);
             // Counts reads from offset 12. A 1,200,000-byte body with 524,304-byte chunks needs
             // (1,200,000 + 524,303) / 524,304 = 3 reads, and the third read takes the remaining
             // 151,392 bytes.
             int numReads = (fl - fPos + nChunkSize - 1)/nChunkSize;
             for (i = 0; i < numReads; i++){
                 istream.readFully(encData);

                 if(imageFile){

            // Reverses only the 16-byte encrypted prefix of each image chunk; the rest of the
            // chunk is already plain.
            if(encData.length >= AES128_KEY_SIZE){
            bResult = aes.DecryptRaw(encData, AES128_KEY_SIZE);
            for(j = 0; j < AES128_KEY_SIZE; j++)
                encData[j] =  bResult[j];
            }

            ostream.write(encData);

        } else {
            // Each stored chunk must decrypt as one unit, which is why the chunk size written by
            // encryptFile has to match the ciphertext length.
            bResult = aes.DecryptData(encData);

            ostream.write(bResult);
            System.out.println("ZecureJ: 524 i=" + i + " bResult Length=" + bResult.length);
        }

                 // re-adjust final read
                 fPos = (int)istream.getFilePointer();
                 // Once no more than one stored chunk remains, the buffer is cut to the exact
                 // remainder, so readFully does not run past the end of the file.
                 if (fl - fPos <= decSize) {
                      nChunkSize = fl - fPos;
                      encData = new byte[nChunkSize];
                 }


             } //end for loop


                istream.close();
                ostream.close();


                if(deleteFile){
                    File oldfile = new File(zpcFile);
                    boolean deleteOldFile = oldfile.delete();
                    if (!deleteOldFile) {
                        // As in encryptFile, a failed delete still returns 0.
                        System.out.println("ZecureJ: 545 Could not delete the encrypted file. Please check");
                        return errorCode;
                    }
                    System.out.println("ZecureJ: 548 Encrypted file deleted\n");
                }

        } catch (Exception e){
            System.out.println("ZecureJ: 552 Error: " + e.toString());
            errorCode = -6;
            return errorCode;
        }

        } else
            {
              // A name without a recognized suffix is refused before any file is opened.
              System.out.println("ZecureJ: 559 Not an encrypted file" + zpcFile);
              errorCode = -7;
              return errorCode;
            }

        return errorCode;
    }

    /**
     * Fills the caller's fek, which must hold at least 32 bytes, with a fresh random key, and
     * writes that key, wrapped under the credentials, to uKeyFile. Returns 0 on success,
     * BuildKeyForFile's code as an int, or -4 if anything throws, including a null from
     * getRandomKey.
     */
    public static int CreateKey(String uKeyFile, String userIn, String password, byte[] fek){

        String toFile = null;

        try {

            System.out.println("ZecureJ 631 CreateKey");
            // create the fek
            byte[] fekz = getRandomKey();

            for(int i = 0; i < AES_KEY_SIZE; i++)
                fek[i] = fekz[i];

            // create the key file from the fek

            toFile = BuildKeyForFile(userIn, password, fek);
            System.out.println("ZecureJ: 615 toFile=" + toFile);
            // A result starting with '-' is taken as one of BuildKeyForFile's codes, "-1" or "-4",
            // and returned as that int.
            if (toFile.startsWith("-")) // BuildKeyForFile's error code
                return Integer.parseInt(toFile);
            // Opening with "rw" creates the file if it is absent, and the line is written from
            // offset 0.
            RandomAccessFile ostream = new RandomAccessFile(uKeyFile, "rw");
            ostream.writeBytes(toFile);
            ostream.close();



        } catch (Exception e){
            System.out.println("ZecureJ: 625 Error: " + e.toString());
            return -4;
        }

        return 0;

    }

    public static String getUnicodeChar(char chx){

        StringBuffer sb = new StringBuffer();
        byte b1 = (byte)(chx & 0x00FF);
        byte b2 = (byte)((chx>>8) & 0x00FF);
        sb.append((char)b1);
        sb.append((char)b2);
        return sb.toString();
    }

    /**
     * Rewraps the key in a key file under new credentials. oldArgs holds the old username, the old
     * password and the key file path, and newArgs holds the new username and password. Returns 0
     * on success; -1 or -5 when a cipher fails to initialize, -2 for a line without '=', -99 for
     * an empty decryption, and -4 for any exception.
     */
    public static int ZUpdatePB(String[] oldArgs, String[] newArgs){

        byte[] fek;
        byte[] username = LIB.GetBytesFromString(oldArgs[0]);
        uisAES aesK5 = new uisAES();

        try {

        // get the K5 key
        byte[] K5 = LIB.MakeK5(username, oldArgs[1]);
        aesK5.SetAppendEDC(true);
        if (!aesK5.InitializeSea(K5, K5.length)) {
        System.out.println("ZecureJ: 662 Failed to initialize the encryption class.");
        System.out.println("ZecureJ: 663 Last error: " + aesK5.GetLastError() + ".");
        return -1;
        }

        RandomAccessFile uKeystream = new RandomAccessFile(oldArgs[2], "r");

        int l = (int) uKeystream.length();
        String sp =  uKeystream.readLine();   // sp should have one line
        uKeystream.close();


        int index = sp.indexOf("=");
        // The prefix up to '=' is dropped; only the wrapped key text after it is decrypted.
        if (index < 0){
        System.out.println("ZecureJ: 682 error in extracting data from keyfile=" + oldArgs[2]);
        return -2;
        }

        String toDecrypt = sp.substring(index+1);
        String decrypted = null;
        int decLen = 0;

        try {

            decrypted = aesK5.DecryptText(toDecrypt);
            decLen = decrypted.length();
        }catch (Exception e){
            System.out.println("ZecureJ: 706 Error: " + e.toString());
            decLen = 0;}

            // firt try just the char-8 characters
            decLen = 0;

            // decLen is cleared and the decryption repeated with the same key, so the outcome of
            // the attempt above is replaced by this one.
            try {

            decrypted = aesK5.DecryptText(toDecrypt);
            decLen = decrypted.length();

        }catch (Exception e){
            System.out.println("ZecureJ: 722 Error: " + e.toString());
            decLen = 0;}

            // Falls back to the zero-interleaved layout also used by ZgetPB. For characters below
            // 256 that layout matches getUnicodeChar's output, which is how this method writes its
            // new key below.
            if (decLen <= 0) {
                 int uLen = oldArgs[0].length();
                 int pLen = oldArgs[1].length();
                 byte[] UName = new byte[2*uLen];
                 StringBuffer sPass = new StringBuffer();
                 int j = 0;
                 int i;
                 // get the full 16-bit characters
                 for (i = 0; i < uLen; i++) {
                    UName[j++] = (byte)oldArgs[0].charAt(i);
                    UName[j++] = 0;
                 }

                 for (i = 0; i < pLen; i++) {
                   sPass.append(oldArgs[1].charAt(i));
                   sPass.append('\0');
                 }

                 K5 = LIB.MakeK5(UName, sPass.toString());
                 aesK5.SetAppendEDC(true);
        if (!aesK5.InitializeSea(K5, K5.length)) {
        System.out.println("ZecureJ: 753 Failed to initialize the encryption class.");
        System.out.println("ZecureJ: 754 Last error: " + aesK5.GetLastError() + ".");
        return -5;
        }

                try {

                decrypted = aesK5.DecryptText(toDecrypt);
                System.out.println("ZecureJ: 760 decrypted length=" + decrypted.length());
                decLen = decrypted.length();
                } catch (Exception e){
                System.out.println("ZecureJ: 763 Error: " + e.toString());
                decLen = 0;}

                // If both attempts threw, decrypted is null, this call throws, and the outer catch
                // returns -4.
                if (decrypted.length() <= 0){
                System.out.println("ZecureJ: 768 non recovery error");
                return -99;
                }
             }

        fek = LIB.GetBytesFromString(decrypted);

        // now repeat to create new Key

                StringBuffer sb = new StringBuffer();
                // The new username becomes each character's low byte followed by its high byte, so
                // "Al" turns into 'A',0,'l',0.
                l = newArgs[0].length();
                int i;
                for(i = 0; i < l; i++) {
                    char ch =  newArgs[0].charAt(i);
                    String sStr = getUnicodeChar(ch);
                    sb.append(sStr);
                }

                l = sb.toString().length();
                username = new byte[l];
                for(i = 0; i < l; i++)
                    username[i] = (byte)sb.toString().charAt(i);

                l = newArgs[1].length();
                sb = new StringBuffer();
                for(i = 0; i < l; i++){
                    char ch =  newArgs[1].charAt(i);
                    String sStr = getUnicodeChar(ch);
                    sb.append(sStr);
                }
                String password = sb.toString();
        

        // The same cipher object is reinitialized with the new credentials, so from here on it
        // wraps rather than unwraps.
        K5 = LIB.MakeK5(username, password);
        aesK5.SetAppendEDC(true);
        if (!aesK5.InitializeSea(K5, K5.length)) {
        System.out.println("ZecureJ: 818 Failed to initialize the encryption class.");
        System.out.println("ZecureJ: 819 Last error: " + aesK5.GetLastError() + ".");
        return -1;
    }

        // create the key file from the fek

         String FEK = aesK5.EncryptText(fek);
         // The key-file line has the same shape BuildKeyForFile produces: the CONST prefix, the
         // wrapped key and a newline.
         String toFile = CONST.KEY_FILE_PSEUDOBIO + FEK + '\n';
         System.out.println("ZecureJ: 824 toFile=" + toFile);
        // The new line is written from the start of the same key file that was read above.
        RandomAccessFile ostream = new RandomAccessFile(oldArgs[2], "rw");
        ostream.writeBytes(toFile);
        ostream.close();

        } catch (Exception e){
           System.out.println("ZecureJ: 834 Error: " + e.toString());
           return -4;
       }
       return 0;
      }

    //////////////////////////////////////////////////////////////////////////////////////
    /////////   Messaging Functions for SFF encryption
    //////////////////////////////////////////////////////////////////////////////////////

    /////////   get The Session Key (fek)
    public static int MakeSessionKey(byte[] fek) {

        // Fills 32 bytes of fek, which must be at least that long, with two 16-byte slices taken
        // from separate 20-byte random strings. Returns 0, -1 or -2 if either random request
        // fails, or -4 on an exception.
        byte[] randZ = new byte[20];
        try {

            boolean getRand = uisPRNG.GetRandomString(randZ);
            if (!getRand) {
                System.out.println("ZecureJ: 855 random number generation error");
                return -1;
            }

            int i;
            // Only the first 16 of the 20 random bytes are used; the buffer is then refilled for
            // the upper half.
            for (i = 0; i < AES128_KEY_SIZE; i++) {
                fek[i] = randZ[i];
            }

            // get another random string
            getRand = uisPRNG.GetRandomString(randZ);
            if (!getRand) {
                System.out.println("ZecureJ: 864 random number generation error");
                return -2;
            }

            for (i = 0; i < AES128_KEY_SIZE; i++) {
                fek[i + AES128_KEY_SIZE] = randZ[i];
            }
        } catch (Exception e) {
            System.out.println("ZecureJ: 871 Error: " + e.toString());
            return -4;
        }
        return 0;
    }
    //////////  Build the KEY  FILE
    public static String BuildKeyForFile(String userIn, String password, byte[] fek){

        // Wraps fek under a key derived from the username and password and returns the key-file
        // line. The string "-1" means the cipher failed to initialize and "-4" means an exception;
        // CreateKey tests for the leading '-'.
        uisAES aesK5 = new uisAES();
        String toFile = null;

        try {
 
        StringBuffer sb = new StringBuffer();
        int l = userIn.length();
        int i;
        // build 16-bit string
                for(i = 0; i < l; i++) {
                    char ch =  userIn.charAt(i);
                    String sStr = LIB.getUnicodeChar(ch);
                    sb.append(sStr);
                }
                // The length counts two chars per input character, so a 5-character name yields a
                // 10-byte username.
                l = sb.toString().length();
                byte[] username = new byte[l];
                // copy the string
                for(i = 0; i < l; i++)
                    username[i] = (byte)sb.toString().charAt(i);
                // repeat of the password
                l = password.length();
                sb = new StringBuffer();
                for(i = 0; i < l; i++){
                    char ch =  password.charAt(i);
                    String sStr = LIB.getUnicodeChar(ch);
                    sb.append(sStr);
                }
                
                // The password is now a string of two chars per original character, in the same
                // low-then-high order as the username.
                password = sb.toString(); // ready for K5
        
        byte K5[] = LIB.MakeK5(username, password);
        aesK5.SetAppendEDC(true);  // the key file holds fek with EDC
        if (!aesK5.InitializeSea(K5, K5.length))
        {
            System.out.println("ZecureJ: 936 Failed to initialize the encryption class.");
            System.out.println("ZecureJ: 937 Last error: " + aesK5.GetLastError() + ".");
            return "-1";
        }


            // The wrapped key is text produced by EncryptText with EDC on, the form that ZgetPB
            // and ZUpdatePB pass to DecryptText.
            String FEK = aesK5.EncryptText(fek);
            toFile = CONST.KEY_FILE_PSEUDOBIO + FEK + '\n';
            System.out.println("ZecureJ: 942 toFile=" + toFile);
        } catch (Exception e){
            System.out.println("ZecureJ: 945 Error: " + e.toString());
            return "-4";
        }
      return toFile;
    }
    //////// change the Secondary Key to another secondary key
    public static int reEncryptSFFKey(String zpcFile, byte[] oldKey, byte[] newKey, int isK5){

        // Replaces the wrapped key stored in an SFF file, and optionally its token, so the file
        // opens with newKey instead of oldKey; the body is left as it is. isK5 of 2 derives a
        // token from newKey, 3 writes the PB token, 1 writes the K5 token, and any other value
        // keeps the token read from the file. Returns 0, -1 when a cipher fails to initialize, -2
        // for a file that is not SFF, and -6 on an exception.
        int errorCode = 0;
        int headerLength = 12;
        // Each token has exactly 12 characters, the width of the token field in a TFF header.
        byte[] tokenK5 = {'K','5','S','h','a','r','e','T','o','k','e','n'};
        byte[] tokenPB = {'P','B','S','h','a','r','e','T','o','k','e','n'};
        uisAES oldAES = new uisAES();
        uisAES newAES = new uisAES();
        byte[] FEK = new byte[AES_KEY_SIZE]; // existing encryption key encrypted with oldKey
        byte[] outp = new byte[4];
        byte[] token9 = new byte[12];
        boolean isTFF = false;
        boolean isSFF = false;

        try {
            // If getFileHeader fails it returns null, indexing bRes throws, and the catch returns
            // -6.
            boolean[] bRes = getFileHeader(zpcFile, outp, token9, FEK);
            isTFF = bRes[1];
            isSFF = bRes[2];
            String Token9 = LIB.GetStringFromBytes(token9);
            System.out.println("ZecureJ: 966 Token9=" + Token9);

            if(isSFF) {
                // get the file FEK and old key and re-encrypt FEK
                if (!oldAES.InitializeSea(oldKey, oldKey.length)) {
                    System.out.println("ZecureJ: 974 Failed to initialize the encryption class.");
                    System.out.println("ZecureJ: 975 Last error: " + oldAES.GetLastError() + ".");
                    return -1;
                }
                // Unwraps the 32-byte file key with oldKey as a raw block operation, the inverse
                // of the EncryptRaw used by encryptFileSFF.
                FEK = oldAES.DecryptRaw(FEK, AES_KEY_SIZE);

                if(isK5 == 2) { // create the Token9 and replace the token9
                    // Under standard Base64, nine bytes encode to 12 characters with no padding,
                    // which matches the 12-byte token field.
                    Token9 = createToken(newKey);
                    token9 = LIB.GetBytesFromString(Token9);
                } else if( isK5 == 3){ // replace K5 token with PB token
                    for(int i = 0; i < tokenPB.length; i++)
                        token9[i] = tokenPB[i];
                } else if( isK5 == 1){ // replace K5 token with K5 token
                    for(int i = 0; i < tokenK5.length; i++)
                        token9[i] = tokenK5[i];
                }

                if (!newAES.InitializeSea(newKey, newKey.length)) {
                    System.out.println("ZecureJ: 1001 Failed to initialize the encryption class.");
                    System.out.println("ZecureJ: 1002 Last error: " + newAES.GetLastError() + ".");
                    return -1;
                }

                // The file key is rewrapped under newKey with the same raw 32-byte operation, so
                // the stored field keeps its size.
                FEK = newAES.EncryptRaw(FEK, AES_KEY_SIZE);
                String FEKStr = Base64.encodeToString(FEK);
                System.out.println("ZecureJ: 1009 FEKStr(FEK)=" + FEKStr);

                // write the new encrypted secondary file key back
                RandomAccessFile iostream = new RandomAccessFile(zpcFile, "rw");

                // Offset 12 is the first byte after the fixed header, where the token or, without
                // TFF, the wrapped key begins.
                iostream.seek(headerLength);
                String tokStr = LIB.GetStringFromBytes(token9);
                System.out.println("ZecureJ: 1021 token9=" + tokStr);

                if (isTFF) // the token comes first, and only in a TFF file
                    iostream.write(token9, 0, token9.length);
                // Without TFF the wrapped key lands directly at offset 12, matching where
                // getFileHeader looks for it.
                iostream.write(FEK, 0, FEK.length);
                errorCode = 0;
                iostream.close();
            } else {
                errorCode = -2;
                System.out.println("ZecureJ: 1029 File is NOT SFF");
            }
        }catch (Exception e){
            System.out.println("ZecureJ: 1341 Error: " + e.toString());
            errorCode = -6;
        }
        return errorCode;

    }

    /**
     * Parses a container header. The result holds three flags in this order: image, TFF and SFF.
     * It fills outp with the raw chunk-size bytes, token9 with 12 bytes when TFF is set, and FEK
     * with 32 bytes when SFF is set, so the arrays must be at least that long. Returns null if
     * reading throws.
     */
    public static boolean[] getFileHeader(String zpcFile, byte[] outp, byte[] token9, byte[] FEK) {

        boolean[] bRet = new boolean[3];
        int i = 0;
        int j = 0;

        for(i = 0; i < 3; i++)
            bRet[i] = false;
       
        try {
            
           RandomAccessFile istream = new RandomAccessFile(zpcFile, "r");
           long fpos = istream.getFilePointer();
           System.out.println("ZecureJ: 1056 file position=" + fpos);
           // Reads bytes 0 to 5, and only byte 5 is examined. A flags byte of 0x61 sets all three
           // results: 0x40 for SFF, 0x20 for TFF and 0x01 for image.
           for (i = 0; i < 6; i++) {
               byte chx = (byte) istream.readUnsignedByte();
               System.out.print(chx + " ");
               if (i == 5) { // the flags byte
                   bRet[0] = (chx & 0x01) == 0x01; // image file
                   byte logT = (byte)(chx & 0x20);
                   byte logS = (byte)(chx & 0x40);
                   System.out.println("1075 logT=" + logT + " logS=" + logS);
               
                  if( (chx & 0x20) == 0x20) {
                     bRet[1] = true; // true TFF file found
                     System.out.println("ZecureJ: 1077 TFF file found");
                   }
               
                  if ((chx & 0x40) == 0x40) {
                     bRet[2] = true;
                     System.out.println("ZecureJ: 1083  SFF file found");
                    }
               
              }
           }

        System.out.print(" |-| ");
        // skip the next 2 bytes
        for (i = 0; i < 2; i++) {
             // Bytes 6 and 7 are read only to advance the stream.
             byte chx = (byte) istream.readUnsignedByte();
            System.out.print(chx + " ");

            }
            System.out.print("1087 bRet=");
            for(i =0; i < 3; i++)
                System.out.print(bRet[i] + " ");
            System.out.println();
        // body size for next 4 bytes
        for (i = 0; i < 4; i++) {

            // Bytes 8 to 11 are passed back unconverted; the caller applies Endian and get_int.
            outp[i] = (byte) istream.readUnsignedByte();
            System.out.print(outp[i] + " ");
        }

            fpos = istream.getFilePointer();
        
        System.out.print(" || ");
        // get the next 12 bytes for tff
        
        if(bRet[1]){
           // The token sits right after the 12-byte header, before any wrapped key.
           for(j = 0; j < 12; j++){
           byte chx = (byte) istream.readUnsignedByte();
            token9[j] = chx;
            System.out.print(token9[j] + " ");
            }
        }
        if(bRet[2]){
           // The wrapped key follows the token when TFF is set, and follows the header directly
           // otherwise.
           for(j = 0; j < AES_KEY_SIZE; j++){
           byte chx = istream.readByte();
            FEK[j] = chx;
            }
        }
        System.out.println(" || ");
       
        istream.close();
      
     } catch (Exception e){
            System.out.println("ZecureJ: 1117 Error: " + e.toString());
            bRet = null;
     }
    return bRet;
    }

    public static byte[] getSFFHeader(String zpcFile){

        // Returns the raw 12 fixed header bytes without interpreting them, or null if reading
        // fails.
        byte[] chx = new byte[12];

        try {
        RandomAccessFile istream = new RandomAccessFile(zpcFile, "r");
        System.out.print("ZecureJ: 1114 header=");

        // get the header
        for(int i = 0; i < 12; i++){

            chx[i] = (byte)istream.readUnsignedByte();
            System.out.print(chx[i] + " ");
        }
        System.out.println();
        istream.close();
        }  catch (Exception e) {
            System.out.println("ZecureJ: 1416 Error: " + e.toString());
            chx = null;
        }
        return chx;
    }
    // builds a 32-byte file encryption key (fek) from random longs,
    // using 7 bytes of each long
    public static byte[] getRandomKey(){

        byte[] fek = new byte[AES_KEY_SIZE];  // cipher mechanism

        try {

        SecureRandom rn = new SecureRandom();
        int iLoop;
        int iShift = 0;
        long tmpLong = rn.nextLong();

        // Seven bytes are taken per long, so the 32 key bytes use five longs: four give 28 bytes
        // and the fifth gives the last 4.
        for(iLoop = 0; iLoop < AES_KEY_SIZE; iLoop++){
          fek[iLoop] = (byte)(tmpLong >> iShift & 0x00000000000000ff);

          iShift+=8;
          if(iShift == 56 ){
          tmpLong = rn.nextLong();
          iShift = 0;
              }
          }
        

        } catch (Exception e){
            System.out.println("ZecureJ: 1454 Error: " + e.toString());
            return null;
        }
       
        return fek;
    }
    ////////   Get a cipher object and initialize with the file encryption key (fek)
    public static int initAES(byte[] secretKey, int aesType) throws Exception {

        // Builds a 16-byte AES key from secretKey and stores a new cipher in the static field.
        // Only the first 16 bytes of a 32-byte file key are used, and a 10-byte key becomes those
        // 10 bytes followed by six bytes of 0xD0.
        byte[] fek = new byte[AES128_KEY_SIZE];
        int l =  secretKey.length;
        System.out.println("ZecureJ: 1468 Key length=" + l);

        if(l > AES128_KEY_SIZE)
          l = AES128_KEY_SIZE;
        // short keys are padded with 0xD0
        for(int i = 0; i < AES128_KEY_SIZE; i++) {
          fek[i] = (byte) 0xD0;
          if(i < l)
        fek[i] = secretKey[i];
        }  
        System.out.println("ZecureJ: 1477 Key length=" + fek.length);
    SecretKeySpec secretKeySpec = new SecretKeySpec(fek, CIPHER_ALGORITHM);
    // On the standard JDK provider the "AES" name alone selects ECB mode with PKCS5 padding, so
    // doFinal adds or removes up to one 16-byte block.
    cipher = Cipher.getInstance(CIPHER_ALGORITHM);
    if(aesType == TO_ENCRYPT)
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
    else
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
    return 0;
  }
    ////////// Update the chunk
    public static byte[] updateAES(byte[] clear) throws Exception {

    System.out.println("ZecureJ: 1490 update l=" + clear.length);
    // Cipher.update can keep trailing bytes buffered until doFinal, so a chunk's output may be
    // shorter than its input; the last chunk must go through finishAES to flush them.
    return cipher.update(clear);
    }
    ///////// finish with final chunk or the whole thing
    public static byte[] finishAES(byte[] clear) throws Exception {

    // Ends the stream started by initAES; in encrypt mode the result includes the padding block.
    return cipher.doFinal(clear);
    }

    public static byte[] finishAES() throws Exception {

    return cipher.doFinal();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    /////////   Main Encryption/Decryption for SFF files
    /////////////////////////////////////////////////////////////////////////////////////////////

public static int encryptFileSFF(String dataFile, String FEKB64, boolean deleteFile, boolean isImage, boolean isTFF, boolean isSFF){

        // Encrypts dataFile into dataFile plus ".gr8" with an extended header. With isSFF a fresh
        // random key encrypts the body and is stored wrapped under the key decoded from FEKB64;
        // otherwise that decoded key encrypts the body directly. Image bodies go whole through the
        // static JCE cipher, and other bodies through uisAES with EDC on. Returns 0, -1 if the
        // cipher fails to initialize, or -3 on an exception.
        int holdLength = 0;
        int errorCode = 0;
        // "DefaultToken" has exactly 12 characters, so the TFF loop below writes the full token
        // field.
        String token9 = "DefaultToken";
        boolean imageFile = isImage;
        uisAES aes = new uisAES();
        int encSize = 512 * 1024;
        int fl = 0;

        int[] zpcHeaderFields = {12, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0};
        int i;

        System.out.println("ZecureJ: 1524 dataFile=" + dataFile);

        // The flag bits in byte 5 add up; image, TFF and SFF together give 1 + 32 + 64 = 97, or
        // 0x61, which getFileHeader decodes.
        if(imageFile)
            zpcHeaderFields[5] |= 1;
        if(isTFF)
            zpcHeaderFields[5] |= 32;

        // get the file encryption key
        byte[] fek;
        if(isSFF){
            zpcHeaderFields[5] |= 64;
            // getRandomKey returns null if it fails; InitializeSea below would then throw outside
            // the try.
            fek = getRandomKey();
        } else { // decode the B64 string
            fek = Base64.decodeToBytes(FEKB64);
        }

        // initialize the AES encryption engine
        aes.SetAppendEDC(true);
        if (!aes.InitializeSea(fek, fek.length)) {
            System.out.println("ZecureJ: 1556 Failed to initialize the encryption class.");
            System.out.println("ZecureJ: 1557 Last error: " + aes.GetLastError() + ".");
            return -1;
        }
        // re-name the file
        String outFile = dataFile+".gr8";
        System.out.println("ZecureJ: 1562 encSize=" + encSize +
                " zpc outfile=" + outFile +
                " imageFile=" + imageFile);
        for(i = 0; i < 12; i++){
        System.out.print(zpcHeaderFields[i] + " ");
        }
        System.out.println("\n");

        // fl gets length of input file
        try {

        RandomAccessFile istream = new RandomAccessFile(dataFile, "r");
        fl = (int) istream.length();
        System.out.println("262 file length =" + fl);

        // put the header in the new file
        RandomAccessFile ostream = new RandomAccessFile(outFile, "rw");
        // Truncates any earlier output so that the new header and body are not mixed with stale
        // bytes.
        ostream.setLength(0);
        for( i = 0; i < 12; i++)
        	ostream.writeByte(zpcHeaderFields[i]);
        // write the tff and/or sff token and the fek wrapped under the FEKB64 key
        if(isTFF) {
           // Written in the order getFileHeader reads: first the token, then the wrapped key.
           for (i = 0; i < 12; i++)
              ostream.writeByte((byte)token9.charAt(i));
          }

        if(isSFF) {
           uisAES aesKEK = new uisAES();
           aesKEK.InitializeSea(Base64.decodeToBytes(FEKB64));
           // The 32-byte per-file key is wrapped with a raw block operation so that exactly
           // AES_KEY_SIZE bytes follow, and decryptFileSFF can find the body at a fixed offset.
           ostream.write(aesKEK.EncryptRaw(fek, AES_KEY_SIZE));
          }

            byte[] bResult;
            byte[] encData;
            int nChunkSize = 0;

            // We ASSUME file is too large to manipulate in memory
            fl = (int)istream.length();
            if (fl < encSize)
                nChunkSize = fl;
            else
                nChunkSize = encSize;
            // Same ceiling division as encryptFile, so an empty input throws here and is reported
            // as -3.
            int numReads = (fl + nChunkSize - 1)/nChunkSize;
            System.out.println("ZecureJ: 1603 numreads=" + numReads + " fileSize=" + fl);
            encData = new byte[nChunkSize]; // prepare for reading
            // initialize the cipher
            int fPos;
            // The image path uses only the first 16 bytes of fek, through initAES.
            initAES(fek, TO_ENCRYPT);
            System.out.println("ZecureJ: 1608 initAES finished");

                for (i = 0; i < numReads; i++){
                   istream.readFully(encData);
                   System.out.println("210 bytes read=" + encData.length + " " + imageFile);

                if(imageFile){
                    System.out.println("i=" + i);
                    // Only the last chunk goes through doFinal, so the padding is added once, at
                    // the end of the stream.
                    if(i == numReads -1)
                        bResult = finishAES(encData);
                    else
                        bResult = updateAES(encData);

                    ostream.write(bResult);
                    holdLength = bResult.length; // may hold padding char
                } else {
                    // EDC is on for this object, so each encrypted chunk is longer than its input,
                    // which is why the stored chunk size below is larger than encSize.
                    bResult = aes.EncryptData(encData);
                    ostream.write(bResult);
                    holdLength = (bResult.length);
                }
                  System.out.println("ZecureJ: 1632 i=" + i + " bResult Length=" + bResult.length);

                   fPos = (int) istream.getFilePointer();
                   System.out.println("ZecureJ: 1634 fPos=" + fPos);
                   // Same resizing as encryptFile: once no more than encSize bytes remain, the
                   // buffer is cut to the remainder.
                   if (fl - fPos <= encSize) {
                nChunkSize = fl - fPos;
                encData = new byte[nChunkSize];
                System.out.println("ZecureJ: 1639 Final nChunkSize=" + nChunkSize);
                    }


                }
                // write chunksize thru calculation
                // pass the post header, pre body
                if((numReads > 1) && !imageFile)
                	nChunkSize = encSize + 32; // EDC on: 32 bytes more a chunk
                else if ((numReads > 1) && imageFile)
                	nChunkSize = encSize;
                else
                   nChunkSize = holdLength;
                // For several image chunks encSize is stored, because update output for a
                // 524,288-byte input, a multiple of the 16-byte block, keeps that length; the last
                // chunk is read by decryptFileSFF as whatever remains.
                System.out.println("ZecureJ: 1648 stored nChunkSize=" + nChunkSize);

                byte[] nPacketSize = new byte[4];
                LIB.get_string(nChunkSize, nPacketSize);

                for(i = 0; i < 4; i++){
                         System.out.print(nPacketSize[i] + "<>");
                }
                byte[] littleEndian = LIB.Endian(nPacketSize);

                // The chunk size goes into header bytes 8 to 11, the same place encryptFile uses,
                // after the body is complete.
                ostream.seek(8);
                for (i = 0; i < 4; i++) {
                    ostream.writeByte(littleEndian[i]);
                }

                istream.close();
        	ostream.close();

                if(deleteFile){
                    File oldfile = new File(dataFile);
                    boolean deleteOldFile = oldfile.delete();
                    // A failed delete still returns 0, as in encryptFile.
                    if (!deleteOldFile) {
                        System.out.println("ZecureJ: 1681 Delete of input file not completed successfully.");
                        return errorCode;
                    }
                    System.out.println("ZecureJ: 1684 Input file deleted\n");
                }
             

                } catch (Exception e){
                    System.out.println("ZecureJ: 1688 Error: " + e.toString());
                    errorCode = -3;
                }
        return errorCode;

        }


    public static int decryptFileSFF(String zpcFile, uisAES aes, boolean deleteFile){

        // Decrypts a container written by encryptFileSFF. The caller's aes must already hold the
        // key that wrapped the per-file key, and it is used only to unwrap that 32-byte field.
        // Returns 0, -4 if the unwrapped key is rejected, -6 on an exception, and -7 when the name
        // has no recognized suffix.
        int errorCode = 0;
        byte outp[] = new byte[4];
        byte token9[] = new byte[12];
        byte[] FEK = new byte[AES_KEY_SIZE];
        boolean imageFile = false;
        boolean isTFF = false;
        boolean isSFF = false;
        int decSize = ((512 * 1024)+16);
        uisAES aesFEK = new uisAES();
        int i;
        String Token9 = null;

        // file name for zpc files should have .gr8 or .GR8 or in mysterious cases .zpc file extension
        int index = zpcFile.indexOf(".gr8");
        if(index <= 0)
            index = zpcFile.indexOf(".GR8");
        if(index <= 0)
            index = zpcFile.indexOf(".zpc");
        if(index > 0) {

        String outFile = zpcFile.substring(0,index); // re-name file without .gr8 or .GR8 suffix

            System.out.println("ZecureJ: 1722 outfile=" + outFile);
        // read the file header
        try {

        // A null from getFileHeader makes this indexing throw, which the outer catch turns into
        // -6.
        boolean[] filelogic = getFileHeader(zpcFile, outp, token9, FEK);
        imageFile = filelogic[0];
        isTFF = filelogic[1];
        isSFF = filelogic[2];
        System.out.println("ZecureJ: 1747 Bools=" + imageFile + " " + isTFF + " " + isSFF);
        // The header is read again from offset 0 by a separate stream; the body offset is set
        // explicitly further down.
        RandomAccessFile istream = new RandomAccessFile(zpcFile, "r");
        int fPos = (int)istream.getFilePointer();
        int fl = (int)istream.length();

        // determine the value of file encryption for this file
        // it will be the fek or the secondary key (K5)

        Token9 = LIB.GetStringFromBytes(token9);
        // The stored wrapped key is only printed here; it is used once it has been unwrapped
        // below.
        String fekout = Base64.encodeToString(FEK);
        System.out.println("ZecureJ: 1751 Token=" + Token9 + " FEK=" + fekout);

        System.out.println("\n");
        String pOutp = LIB.GetPrintableBytes(outp);
        System.out.println("ZecureJ: 1743 pOutp="+ pOutp );      
       // convert the in stream to integer... to obtain chunk size
        byte[] sChunk = LIB.Endian(outp);
        String pChunk = LIB.GetPrintableBytes(sChunk);
        System.out.println("ZecureJ: 1746 chunk=" + pChunk);
        // The stored chunk size is both the read size and the decSize threshold for the final
        // resize.
        int nChunkSize = LIB.get_int(sChunk);
        decSize = nChunkSize;
        System.out.println("ZecureJ: 1750 nChunkSize=" + nChunkSize);

        // We ASSUME file is too large to manipulate in memory
        fPos = (int)istream.getFilePointer();
        fl = (int)istream.length();
        System.out.println("ZecureJ: 1754 fPos=" + fPos + " fileSize=" + fl);
        if (fl < nChunkSize)
            nChunkSize = fl - fPos;

        System.out.println("ZecureJ: 1758 nChunkSize=" + nChunkSize);
        byte[] bResult;
        byte[] encData = new byte[nChunkSize]; // prepare for reading

        // prepare for writing
        RandomAccessFile ostream = new RandomAccessFile(outFile, "rw");
        ostream.setLength(0);
        // This count starts at offset 0 of the new stream; it is replaced once the stream is moved
        // to the body below.
        int numReads = (fl - fPos + nChunkSize - 1)/nChunkSize;
       System.out.println("ZecureJ: 1769 fPos=" + fPos + " numreads=" + numReads +
                " fileSize=" + fl + " FEK=" + FEK.length);
        // init the cipher
        try {
        // Unwraps the 32-byte per-file key written by encryptFileSFF; the result initializes both
        // the uisAES path and the JCE path.
        bResult = aes.DecryptRaw(FEK, AES_KEY_SIZE);
        
        // EDC matches the uisAES object that encrypted non-image chunks, so DecryptData can check
        // and strip it.
        aesFEK.SetAppendEDC(true);
        System.out.println("ZecureJ: 1775 bResult=" + bResult.length);
            if (!aesFEK.InitializeSea(bResult, bResult.length)) {
            System.out.println("ZecureJ: 1775 error initializing aes with FEK");
            istream.close();
            ostream.close();
            return -4;
                }
            initAES(bResult, TO_DECRYPT);
            System.out.println("ZecureJ: 1779initAES finished");
        } catch (Exception e){
            System.out.println("ZecureJ: 1780 Error: " + e.toString());
            istream.close();
            ostream.close();
            errorCode = -6;
            return errorCode;
        }

        // The body starts after the fixed header, the optional token and the optional wrapped key;
        // with TFF and SFF both set it starts at 12 + 12 + 32 = 56.
        int floc = 12; // standard for all file headers
        if (isTFF)
            floc += 12;
        if(isSFF)
            floc +=AES_KEY_SIZE;
        System.out.println("ZecureJ: 1813 floc=" + floc);
        istream.seek(floc);
        fPos = (int) istream.getFilePointer();
        // The reads are counted from the real body start, which keeps the last chunk aligned with
        // the end of the file.
        numReads = (fl - fPos + nChunkSize - 1)/nChunkSize; // count the reads from the body
        System.out.println("ZecureJ: 1817 file pointer=" + fPos);

        for (i = 0; i < numReads; i++) {
            istream.readFully(encData); // read into the buffer

            if (imageFile) {
                System.out.println("i=" + i);
                // Only the last chunk calls doFinal, which removes the padding that encryptFileSFF
                // added.
                if (i == numReads - 1) {
                    bResult = finishAES(encData);
                } else {
                    bResult = updateAES(encData);
                }
                ostream.write(bResult);
            } else {
                // Each non-image chunk is decrypted as a unit, so the stored size must equal the
                // length of each encrypted chunk.
                bResult = aesFEK.DecryptData(encData);

                ostream.write(bResult);
                System.out.println("ZecureJ: 1798 i=" + i + " bResult Length=" + bResult.length);
            }

            // re-adjust final read
            fPos = (int) istream.getFilePointer();
            // The buffer shrinks to the exact remainder once no more than one stored chunk is
            // left.
            if (fl - fPos <= decSize) {
                nChunkSize = fl - fPos;
                encData = new byte[nChunkSize];
                System.out.println("ZecureJ: 1839 Final nChunkSize=" + nChunkSize);
            }

        } //end for loop

        istream.close();
        ostream.close();

    if(deleteFile){
        File oldfile = new File(zpcFile);
        boolean deleteOldFile = oldfile.delete();
        if (!deleteOldFile) {
          // A failed delete of the container still returns 0.
          System.out.println("ZecureJ: 1819 Could not delete the encrypted file. Please check");
          return errorCode;
        }
        System.out.println("ZecureJ: 1822 Encrypted file deleted\n");
    }
        } catch (Exception e){
                System.out.println("ZecureJ: 1826 Error: " + e.toString());
                errorCode = -6;
                return errorCode;
        }

       } else {
            // A name without a recognized suffix is refused before any file is opened.
            System.out.println("ZecureJ: 1833 Not an encrypted file" + zpcFile);
            errorCode = -7;
            return errorCode;
            }

        return errorCode;
    }

}
