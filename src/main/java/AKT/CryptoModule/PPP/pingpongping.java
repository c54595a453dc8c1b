/*
 * Runs a three-pass key exchange over a fixed prime. One side raises a 32-byte key to exponent e1
 * mod p. The peer applies its own exponent. The first side strips e1 with its inverse d1, and the
 * peer strips its exponent to recover the key, which then keys an AES object. GetBigP picks the
 * prime from m_modulus, and GetBigE1D1 makes the exponent pair; both must run before the ping.
 * Numbers travel as Base64 of their raw bytes. unlockAKTMasterKey decrypts a server key file with
 * a password-derived key, and postViaHttpConnection posts a request and parses a name=value reply.
 */
package AKT.CryptoModule.PPP;

import AKT.Common.Base64;
import AKT.Common.CONST;
import AKT.Common.LIB;
import AKT.CryptoModule.Encryption.uisAES;
import AKT.CryptoModule.Hash.uishash;
import AKT.CryptoModule.Util.globals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.SecureRandom;
import java.util.Vector;

/**
 * Ping-pong-ping key exchange using commutative modular exponentiation over a
 * fixed prime modulus, with AES helpers keyed by the exchanged key.
 */
public class pingpongping {
    int port = 12312;
    String version = "4.1.13";
    static globals GR8Globals = null;
    boolean dbFlag = false;

    /**
     * This is static, so every instance and every concurrent call share it. postViaHttpConnection
     * sets it for each reply character: 0 for the name marker, 1 for ordinary text, 2 for '=', 3
     * for end of message and 4 for end of transmission.
     */
    static char charAct;
    static boolean GR8Status = false;
    static char SOH = '\001';
    static char EOM = '\002';
    static char EOT = '\003';

    /**
     * These are the markers the reply parser in postViaHttpConnection tests: '|' opens a name, a
     * newline ends a message and emits the collected pairs, and '\003' ends the transmission.
     */
    static char m_SOH = '|';
    static char m_EOM = '\n';
    static char m_EOT = '\003';

    /**
     * Any nonzero value makes GetBigE1D1 use the fixed e1_1024 exponent and makes getpingData use
     * the fixed 32-character test key instead of fresh values.
     */
    private int testingPPP = 0;
    private static final int MOD_1024 = 1024;
    private static final int MOD_2048 = 2048;
    private static final int MOD_3072 = 3072;

    /**
     * These are bit lengths for the random exponent drawn in GetBigE1D1. GetBigP copies the one
     * matching the modulus into m_eBits, so modulus 1024 gives 768 bits.
     */
    private static final int EBITS_1024 = MOD_1024 * 3 / 4;
    private static final int EBITS_2048 = 1009;
    private static final int EBITS_3072 = 1857;
    
    /**
     * cotstr, cotstrWithB64 and a failed PPPKATTest store this in m_nLastError; 0 there means
     * success.
     */
    private static final long PING_ERROR = -2;
    /**
     * pingData keys this on the initiating side and ClientProcessFinalPing keys it on the
     * responding side. pingUserData and decryptUserData encrypt and decrypt through it.
     */
    public uisAES aes = new uisAES(true);
    private PingStore store = new PingStore();

    /**
     * Selects the prime in GetBigP. Only 1024, 2048 and 3072 map to a prime; any other value
     * leaves m_p at zero.
     */
    private int m_modulus = MOD_1024;
    private int m_eBits = EBITS_1024;
    private byte[] m_baPingKey;
    private long m_nLastError;
    /**
     * Static constants are set when the class loads, before any instance initializer runs, so
     * these fields start at zero even though ZERO is declared below. m_p stays zero until GetBigP,
     * pongData or ClientProcessFinalPing sets it.
     */
    private BigInteger m_p = ZERO;
    private BigInteger m_e1 = ZERO;
    private BigInteger m_d1 = ZERO;
    private BigInteger m_key = ZERO;

    private static final BigInteger ZERO = BigInteger.valueOf(0);
    private static final BigInteger ONE = BigInteger.valueOf(1);
    private static final BigInteger FOUR = BigInteger.valueOf(4);
    private static final BigInteger FIVE = BigInteger.valueOf(5);
    private static final BigInteger SIX = BigInteger.valueOf(6);
    
    /**
     * Static, so one value is shared by all instances. ClientPong and setBigD1 overwrite it and
     * getBigD1 reads it, so the responder's exponent outlives the instance that made it.
     */
    public static BigInteger save_bigd1 = ZERO;

    /**
     * These are decimal strings parsed when needed. p1024 is the prime for modulus 1024. The e and
     * d pairs are the fixed exponents that PPPKATTest checks, each d being expected to undo its e
     * modulo p.
     */
    private static final String p1024 = "155315526351482395991155996351231807220169644828378937433223838972232518351958838087073321845624756550146945246003790108045940383194773439496051917019892370102341378990113959561895891019716873290512815434724157588460613638202017020672756091067223336194394910765309830876066246480156617492164140095427773547319";
    private static final String e1_1024 = "9775946708954075513105450550018683278099002657566007032591109087139915126019509814779461256980775392304629751276791567952192046464423375586795491105751843";
    private static final String d1_1024 = "50964855539960795901098958607004994025117615179372442973433536261416681314198551964402895305772357403748460032129176867663643586072061211882772054838536476598450232003253410400372227625010273806272462551734434888237388313469925208461646171086915766921109875451538270711018680655277456326315213259015672816949";
    private static final String e2_1024 = "10791891129319971733953056281544734802527471586747541920964680532653270523062823576471064451673340198030579513138055970307096922493274235862298344937118609";
    private static final String d2_1024 = "21857510911359936405092881914244586916180196785144274645628546426239131735990997695430389889092634293867050235519790225164909159859393067566472307522892957594571495408522147558433644489235490879027422450068153732952353456817508181474462749560235544716609735740370781326039925713150008177184898578682979422789";

    /**
     * GetBigP selects this prime when m_modulus is 2048.
     */
    private static final String p2048 = "23305194876708628772942683712029936077909669703685601536444639373642192961312057628536252556993613535085814978074159499472186948366786511073521042149496833091653927921051971991878417514244523141840390929407035897870051133798325148487490127609979590754317732309227672185636344887595480613978815978023799438712228855016292399124518070073985663909563703587906667969897977595160213407719977739503277175679754624803077227852082230001597232751102744845455251210318774263448932578893084926219730828456570578353097506847447616887558397334732907988224984263418791672177125610795030874376815488104459799035590942083438936294203";
    private static final String e1_2048 = "2068803999537363722763553113005774392037079122332193918308796683374115564933874076580183244063229360932000846604385951436743418378851284798584409213415787944972823543217504278113985058726634443467815296237868394604763531990740870456448885343488240222266459267923335367064695643817165863141318404717282701";
    private static final String d1_2048 = "8277302820475628513033755379641891224700953563397657445809285086615517234277870753371130687810802745145653715954765402914496317834427791430600533609980941508363981369753647692063949399943250346264643283667957692727589295895765769720952426312693218070613245654510255820846347398682930775383524846146964400152449387921880838638743676531808259737937945043250014841340391674550858431435613926179549015058737939999299449201025494475266854768101072005749236382668983295591312557676992804548611423154351763813915502565554927371567250677604385060925734537773007449900509188725759728984388249098774537795920943370973435855213";
    private static final String e2_2048 = "1886727579898902930194916844802252814630376512322588048401335885061366022493409711124929792710293274491227952955914130081555193088554166696492869028320723725425786061289611446070781942007902337258048274017052469574570982728024598346750973601920568018558717993897642458561961014774368615521194087270732489";
    private static final String d2_2048 = "5819257645986753252088341614647851832164206709337300859652421615410672065888495461105583982011325888512104146409390841588915586234091695400191808739097179793576507921474155588942771575855557984674892424753971239989815390907349062118105951562483609361621514308550035056493619830204117193646663350721903027269376081364352439092238639545160376604635246745679248507456793625236082303149418340668799803917318004133624550489442724582689540687651706127681394770012544404033535232983612665658728172446190241956189451939073794478108495987342103626149772769816980909457112868009505900662411248150854401766631334016595728328557";

    // key file content, read by unlockAKTMasterKey; layout: field count, NUL-terminated Base64 field names, then the encrypted master key
    private static char[] AKTkeyBuffer = new char[90];

    /**
     * GetBigP selects this prime when m_modulus is 3072.
     */
    private static String p3072 = "3331826350523954630311241967640951239858294736445361608086460265235096225983933203968500061419285926981287171155562181811253311132720944069446752355550722072540646541099242367017695428891868144180426342560303673050047649325575536678356628163268853184301619108551489143799507230749751313284539962710451153012503469991732518919004376111560492715132988352979816403246299836154209306136382046119628637054794112808035581653351864682935672170538730939963307751519414959213140044324492527775639241487923054459219166863271398472665208668730894374266515826156351847767160333379109315703307795489630821937186650430805236414320111877443611461276760182135837058775318162183952960557414502646346523814650817308641653094213272224663864175066958788046576178422969598329655544232966314206325330912385257831278348375483446261763187682794158803356489788013774805195010271059727551198993486030318095007967113710812986240362715215376495780841639";
    private static String xp3072 = "3331826350523954630311241967640951239858294736445361608086460265235096225983933203968500061419285926981287171155562181811253311132720944069446752355550722072540646541099242367017695428891868144180426342560303673050047649325575536678356628163268853184301619108551489143799507230749751313284539962710451153012503469991732518919004376111560492715132988352979816403246299836154209306136382046119628637054794112808035581653351864682935672170538730939963307751519414959213140044324492527775639241487923054459219166863271398472665208668730894374266515826156351847767160333379109315703307795489630821937186650430805236414320111877443611461276760182135837058775318162183952960557414502646346523814650817308641653094213272224663864175066958788046576178422969598329655544232966314206325330912385257831278348375483446261763187682794158803356489788013774805195010271059727551198993486030318095007967113710812986240362715215376495765967083";
 
    public pingpongping() {
    	m_nLastError = 0;
        store = new PingStore();
    }

    /**
     * Posts AKTRequestID=AKTAUTHUSER&PING= followed by pingTo, without URL encoding, to a fixed
     * local endpoint, and discards the parsed reply.
     */
    public void GR8PPP01(String pingTo) {
        String url = "http://localhost:8080/Rejuv?";
        String toSend = "AKTRequestID=AKTAUTHUSER&PING=" + pingTo;
        postViaHttpConnection(toSend, url, url);
    }

    public int addToPingStore(String variableName, String Val) {
    	return store.addToPingStore(variableName, Val);
    }

    public String getFromPingStore(String variableName) {
        return store.getFromPingStore(variableName);
    }

    /**
     * Reflects only the most recent cotstr, cotstrWithB64 or PPPKATTest call on this instance,
     * since each of them overwrites it.
     */
    public long GetLastError() {
        return m_nLastError;
    }
    
    /**
     * The new modulus takes effect only at the next GetBigP, which GetBigE1D1 calls. A non-numeric
     * string throws NumberFormatException and keeps the old modulus.
     */
    public void SetModulus(String Modulus) {
        m_modulus = Integer.parseInt(Modulus);
    }
    
    public int GetModulus() {
        return m_modulus;
    }

    public String GetVersion() {
        return version;
    }

    public void SetTestingMode(int setTesting) {
    	testingPPP = setTesting;
    }

    public void SetAppendEDC(boolean edc) {
    	aes.SetAppendEDC(edc);
    }

    /**
     * Returns the key set by getpingData as raw byte-per-char text, not Base64. Before any ping,
     * m_key is zero; its single zero byte is skipped, so the result is an empty string.
     */
    public String getPPPKey() {
        return cotstr(m_key);
    }

    public String getBigD1() {
        // return save_bigd1 as a Base64 string
        return cotstrWithB64(save_bigd1);
    }

    /**
     * Parses through cinstrWithB64, so bad Base64 prints an error and stores zero, and the stored
     * value is then visible to every instance.
     */
    public void setBigD1(String d1In) {
        save_bigd1 = cinstrWithB64(d1In);
    }
    
    /**
     * Fills m_p and m_eBits via GetBigP, chooses e1 and computes d1 = e1^-1 mod p−1, then stores
     * d1 in m_d1.
     */
    public BigInteger[] GetBigE1D1() {
        BigInteger[] retBig = new BigInteger[2];
        m_p = GetBigP();

        BigInteger d1;
        if (testingPPP == 0) {
            SecureRandom rn3 = new SecureRandom();
            // Draws a uniform value below 2^m_eBits, so for modulus 1024 it has at most 768 bits.
            BigInteger eBig = new BigInteger(m_eBits, rn3);

            // adjust eBig to a value that is 1 mod 6, i.e. odd and not divisible by 3
            BigInteger remain = eBig.remainder(SIX);
            // remain becomes (eBig mod 6) − 1, so subtracting it lands on a value that is 1 mod 6.
            // For example, 20 has remainder 2 and becomes 19, while 18 has remainder 0, remain −1,
            // and also becomes 19.
            remain = remain.subtract(ONE);
            BigInteger BigOddNumber = eBig.subtract(remain);

            // avoid a multiple of 5
            remain = BigOddNumber.remainder(FIVE);

            // Adding 4 to a multiple of 5 that is 1 mod 6 gives a value that is 5 mod 6, so it is
            // still odd and not divisible by 3 or 5. For example, 25 becomes 29.
            if (remain.compareTo(ZERO) == 0) {
                BigOddNumber = BigOddNumber.add(FOUR);
            }
            m_e1 = BigOddNumber;

            // d1 is the inverse of e1 modulo p - 1
            BigInteger x = m_p.subtract(ONE);
            // modInverse throws ArithmeticException when e1 shares a factor with p−1 or when m_p
            // is zero (modulus −1), and the exception leaves this method. The exchange relies on
            // e1·d1 ≡ 1 mod p−1, so that (m^e1)^d1 ≡ m mod p.
            d1 = m_e1.modInverse(x);
        } else {
            // fixed test exponent; d1 is its inverse modulo p - 1 of the modulus in use
            m_e1 = new BigInteger(e1_1024);
            // The fixed e1_1024 is used whatever the modulus, and its inverse is taken against the
            // current p. If that inverse does not exist, this throws ArithmeticException.
            d1 = m_e1.modInverse(m_p.subtract(ONE));

        }

        String KeyTo = this.cotstrWithB64(m_e1);

        KeyTo = this.cotstrWithB64(d1);

        m_d1 = d1;
        // The array holds d1 at index 0 and e1 at index 1, and ClientPong reads it in that order.
        // Because the two are inverses mod p−1, either may be applied first as long as the other
        // is applied in the final step.
        retBig[0] = d1;
        retBig[1] = m_e1;

        return retBig;
    }    

    /**
     * Any m_modulus other than the three listed sets m_p to zero and leaves m_eBits from the
     * previous call. getpingData then returns its error 4 text, and modInverse in GetBigE1D1
     * throws.
     */
    public BigInteger GetBigP() {
        BigInteger px = ZERO;
        if (m_modulus == MOD_1024) {
            px = new BigInteger(p1024);
            m_eBits = EBITS_1024;
        } else if (m_modulus == MOD_2048) {
            px = new BigInteger(p2048);
            m_eBits = EBITS_2048;
        } else if (m_modulus == MOD_3072) {
            px = new BigInteger(p3072);
            m_eBits = EBITS_3072;
        }
        
        m_p = px;
        return px;
    }

    /**
     * Expects GetBigE1D1 to have set m_p and m_e1 first. On success, the same 32 bytes that were
     * exponentiated become the AES key, so this side can use pingUserData at once. getpingData's
     * failure texts begin with a space, which the prefix test relies on. An exception while keying
     * comes back as Error State text instead of being thrown.
     */
    public String pingData() {
        String pingto = new String("exept error");
        try {

            pingto = getpingData();
            
            if (!pingto.startsWith(" error")) {
                aes.InitializeSea(m_baPingKey);
            }
        } catch (Exception e) {
            return ("Error State " + e.toString());
        }

        return pingto;

    }

    public String pingUserData(String valueIn) {
        return aes.EncryptText( valueIn );
    }

    public String decryptUserData(String valueIn) {
        return aes.DecryptText( valueIn );
    }

    private String getpingData() {
        String pingto = "ping error";
        String testkey = "abcdefghijklmnopqrstuvwxyz123456"; // test PPP key
        if (testingPPP != 0) {
            // test mode: use the fixed test key
            m_baPingKey = new byte[testkey.length()];
            for (int iLoop = 0; iLoop < testkey.length(); iLoop++) {
                m_baPingKey[iLoop] = (byte) testkey.charAt(iLoop);
            }
            System.out.println("getpingData: using test key=" + testkey);

        } else {
            // used for normal processing
            m_baPingKey = LIB.GetGarbageBytes(32); // 256 bits
        }

        // While m_p is still zero, no exponentiation happens and ' error 4: ' is returned,
        // although m_baPingKey has already been replaced.
        if (m_p.compareTo(ZERO) != 0) {
            try {
                // BigInteger(byte[]) reads the 32 bytes as big-endian two's complement, and m_key
                // keeps that value for getPPPKey.
                BigInteger m = new BigInteger(m_baPingKey);
                m_key = m;
                // Because exponentiation mod p commutes, the peer can apply its own exponent to c,
                // and this side can later strip e1 with d1 in getpongData.
                BigInteger c = m.modPow(m_e1, m_p);
                pingto = cotstrWithB64(c);
            } catch (Exception e) {
                return new String(" error 3: " + e.toString());
            }

        } else {
            return new String(" error 4: ");
        }
        return pingto;
    } // End getpingData

    /**
     * Takes the prime and the inverse exponent from the caller, so an instance other than the one
     * that ran GetBigE1D1 can finish the exchange with saved values.
     */
    public String pongData(String pongto, BigInteger px, BigInteger dx) {
        this.m_p = px;
        this.m_d1 = dx;

        return getpongData(pongto);

    }

    /**
     * Strips one exponent: decodes the peer's Base64 number, raises it to m_d1 mod m_p and
     * re-encodes it. If m_p is zero, modPow throws ArithmeticException, and nothing here catches
     * it.
     */
    public String getpongData(String pongto) {
        BigInteger c = cinstrWithB64(pongto);
        BigInteger d = c.modPow(m_d1, m_p);
        return cotstrWithB64(d);

    }

    // client side of the exchange
    public String ClientPong(String sPingFrom) {
        String pingto = "ping error";
        // Makes this side's exponent pair and keeps the index-1 value in m_d1 and in save_bigd1
        // for ClientProcessFinalPing. It then raises the peer's ping to the index-0 value mod p.
        BigInteger[] retVar = this.GetBigE1D1();
        this.m_e1 = retVar[0];
        this.m_d1 = retVar[1];
        save_bigd1 = this.m_d1;

        try {
            // An empty string throws inside cinstrWithB64 and lands in the catch below. A failed
            // Base64 decode instead yields zero, and the encoding of zero is returned.
            BigInteger m = cinstrWithB64(sPingFrom);
            BigInteger d = m.modPow(m_e1, m_p);
            pingto = cotstrWithB64(d);
        } catch (Exception e) {
            return new String(" error 3: " + e.toString());
        }

        return pingto;
    }

    /**
     * px and d1 are expected to be the prime and the save_bigd1 value from ClientPong. Applying d1
     * to the initiator's reply recovers the original key, which keys aes and is returned Base64
     * encoded.
     */
    public String ClientProcessFinalPing(String sPingFrom, BigInteger px, BigInteger d1) {
        this.m_p = px;
        this.m_d1 = d1;
        BigInteger c = cinstrWithB64(sPingFrom);
        BigInteger d = c.modPow(m_d1, m_p);
        // Uses cotstr rather than cotstrWithB64, so pingto holds the key bytes one char each
        // before LIB.GetBytesFromString turns them back into bytes.
        String pingto = this.cotstr(d);

        try {

            if (pingto.compareTo("error") != 0) {
                // the recovered key initializes the AES object
                byte[] baKey = LIB.GetBytesFromString(pingto);
                aes.InitializeSea(baKey);
            }

        } catch (Exception e) {
            return ("Error State " + e.toString());
        }
        return Base64.encode(pingto);
    }

    public String cotstr(BigInteger cc) {
        StringBuffer spx = new StringBuffer("");
        byte[] pxbyte = cc.toByteArray();

        // skip a leading sign byte
        int iStart = 0;
        if (pxbyte[0] == 0) {
            iStart = 1;
        }
        m_nLastError = 0;
        try {
            for (int iLoop = iStart; iLoop < pxbyte.length; iLoop++) {
                spx.append((char) pxbyte[iLoop]);
            }
        } catch (Exception e) {
            m_nLastError = PING_ERROR;
            spx.append("cotstr(1): " + e.toString());
        }

        return spx.toString();
    }

    /**
     * Uses the same byte-to-char conversion as cotstr, then Base64 of that string, so zero encodes
     * the empty string. On an exception, the partial chars plus the error text are returned
     * unencoded, with m_nLastError set to PING_ERROR.
     */
    public String cotstrWithB64(BigInteger cc) {
        String clearText = new String("");
        StringBuffer spx = new StringBuffer();
        byte[] cbyte = cc.toByteArray();

        // skip a leading sign byte
        int iStart = 0;
        if (cbyte[0] == 0) {
            iStart = 1;
        }

        m_nLastError = 0;
        try {
            for (int iLoop = iStart; iLoop < cbyte.length; iLoop++) {
                spx.append((char) cbyte[iLoop]);
            }

            clearText = Base64.encode(spx.toString());

        } catch (Exception e) {
            m_nLastError = PING_ERROR;
            spx.append("cotstr(1): " + e.toString());
            clearText = spx.toString();
        }
        return clearText;
    }

    /**
     * The sign test looks at the first char of the encoded text, not at the decoded bytes. Every
     * standard Base64 character is 0x2B or above, so its high nibble is at least 2 and a zero byte
     * is always prepended, making the result non-negative. For example, 'AQ==' ('A' is 0x41)
     * decodes to 01, becomes 00 01, and gives 1.
     */
    public BigInteger cinstrWithB64(String sInString) {
        String clearText = new String("");
        BigInteger m = ZERO;

        // get the first byte for char test
        short highNibble = (short) ((byte) sInString.charAt(0) >>> 4 & 0xf);
        // Only the decode and the conversion are guarded. An empty input has already thrown
        // StringIndexOutOfBoundsException above, while any failure in here prints a message and
        // returns zero.
        try {

            clearText = Base64.decode(sInString);
            byte[] baTmp = LIB.GetBytesFromString(clearText);

            byte[] cbyte; // a leading zero byte keeps the value positive
            int iIndex = 0;
            if (highNibble > 0) {
                cbyte = new byte[baTmp.length + 1];
                cbyte[0] = 0;
                iIndex = 1;
            } else {
                cbyte = new byte[baTmp.length];
            }
            System.arraycopy(baTmp, 0, cbyte, iIndex, baTmp.length);
            m = new BigInteger(cbyte);
        } catch (Exception e) {
            System.out.println("cotstr(1): " + e.toString());
        }

        return m;
    }

    /**
     * Known-answer check of the 1024-bit constants and of the Base64 round trip. The test key is
     * raised to e1, then e2, then d1, then d2, each time through cotstrWithB64 and cinstrWithB64.
     * Since exponentiation mod p commutes, d1 removes e1 even with e2 applied in between, so the
     * last value equals the key when each d inverts its e mod p−1. The key starts with 'a' (0x61),
     * so it is positive and below p, and m_modulus is ignored.
     */
    public int PPPKATTest() {
        // run KAT test of stored 1st key
        String testkey = "abcdefghijklmnopqrstuvwxyz123456"; // test PPP key
        byte[] KAT_ping_key;
        KAT_ping_key = new byte[testkey.length()];
        for (int iLoop = 0; iLoop < testkey.length(); iLoop++) {
            KAT_ping_key[iLoop] = (byte) testkey.charAt(iLoop);
        }

        BigInteger p = new BigInteger(p1024);
        BigInteger m = new BigInteger(KAT_ping_key);
        BigInteger e1 = new BigInteger(e1_1024);
        BigInteger d1 = new BigInteger(d1_1024);
        BigInteger e2 = new BigInteger(e2_1024);
        BigInteger d2 = new BigInteger(d2_1024);

        BigInteger c = m.modPow(e1, p);
        String pingto = cotstrWithB64(c);


        c = cinstrWithB64(pingto);
        BigInteger d = c.modPow(e2, p);
        pingto = cotstrWithB64(d);


        d = cinstrWithB64(pingto);
        c = d.modPow(d1, p);
        pingto = cotstrWithB64(c);


        c = cinstrWithB64(pingto);
        d = c.modPow(d2, p);
        pingto = cotstrWithB64(d);


        String pongto = cotstrWithB64(m);

        // Compares Base64 strings rather than numbers. A match returns 1 and clears m_nLastError;
        // a mismatch returns -1 with PING_ERROR.
        if (pingto.compareTo(pongto) != 0) {
            m_nLastError = PING_ERROR;
            return -1;
        }

        m_nLastError = 0;
        return 1;
    }

    /**
     * Reads the key file, parses its Base64 name fields, and derives a CONST.AES_KEY_SIZE-byte AES
     * key from the password hash. It decrypts the rest of the file with that key and returns a new
     * AES object keyed with the result. It returns null when a name is too long or decryption
     * gives null.
     */
    public uisAES unlockAKTMasterKey() {
        String[] gl_UnlockNames = new String[6];
        String[] cNames = new String[6];
        char[] keyBuffer;
        byte[] sKey = new byte[CONST.AES_KEY_SIZE];

        String pw = System.getProperty("AKT.masterKeyPassword", "PLACEHOLDER_PASSWORD"); // <-- test password by default
        int nEncryptedLen;

        int kount = 0;

        String fileName = "EnterpriseServerKey.bin"; // local key file
        // The relative file name resolves against the JVM working directory. A missing or
        // unreadable file gives an empty string, so the count below is 0 and only empty text
        // reaches decryption.
        AKTkeyBuffer = getServerMasterKeyFromFile(fileName).toCharArray();

        // copy the key buffer
        int l = AKTkeyBuffer.length;
        // The extra slot holds a NUL terminator, so a name scan running to the end of the content
        // stops there.
        keyBuffer = new char[l + 1];

        for (nEncryptedLen = 0; nEncryptedLen < l; nEncryptedLen++) {
            keyBuffer[nEncryptedLen] = AKTkeyBuffer[nEncryptedLen];
        }
        // null terminate the important part
        keyBuffer[nEncryptedLen] = 0;
        // The first char's numeric value is the field count. cNames and gl_UnlockNames have 6
        // slots, so a count above 6 throws ArrayIndexOutOfBoundsException.
        int iBytes = keyBuffer[0];

        // read the field names from the key buffer
        int i = 0;
        for (int k = 0; k < iBytes; k++) {
            // On the first pass this steps past the count char; on later passes it steps past the
            // previous name's NUL.
            i++; // move to next field
            kount = 0;
            StringBuffer cbuf = new StringBuffer();
            // kount is bumped only while a non-NUL char is present. A 50-char name ends with kount
            // 50 and is accepted. A 51st char makes the test 50 < 50 fail with kount 51, and the
            // method returns null.
            while (keyBuffer[i] != 0 && kount++ < 50) {
                cbuf.append(keyBuffer[i++]);
            }

            if (kount > 50) {
                return null;
            }
            // convert to String and update the cname array and unlockNames
            String B64 = Base64.decode(cbuf.toString());
            cNames[k] = B64;
            gl_UnlockNames[k] = B64;
        }

        // read the encrypted AKT Master Key
        kount = 0;
        int j = 0;
        StringBuffer cbuf = new StringBuffer();
        // Skips the last name's NUL; everything from here to the end of the content is the
        // encrypted key text.
        i++;
        while (i < nEncryptedLen) {
            cbuf.append(keyBuffer[i]);
            kount++;
            i++;
        }

        // derive the local key from the password converted to unicode
        
        l = pw.length();
        String uniStr = new String();
        StringBuffer uni = new StringBuffer();
        byte[] pwB = LIB.GetBytesFromString(pw);
        // Each password byte becomes two chars, low byte then high, so 'a' (0x61) gives 0x61 and
        // 0x00. The cast from byte sign-extends, so a byte of 0x80 or above gets 0xFF as its high
        // half.
        for (i = 0; i < l; i++) {
            uniStr = pingpongping.getUnicodeChar((char) pwB[i]);
            uni.append(uniStr);
        }

        byte[] rawKey = LIB.GetBytesFromString(uni.toString());
        byte[] kHash = uishash.GetHashString(rawKey);

        // fill 32 bytes from the 20-byte hash, separated by 0xCA fill bytes
        j = 0;
        // Copies digest bytes in order. Once all CONST.SHS_DIGEST_SIZE bytes are used, it writes
        // one 0xCA and restarts at digest byte 0. With a 32-byte key and a 20-byte digest, that
        // gives digest[0..19], then 0xCA, then digest[0..10].
        for (i = 0; i < CONST.AES_KEY_SIZE; i++) {
            if (j < CONST.SHS_DIGEST_SIZE)
            {
                sKey[i] = kHash[j++];
            } else {
                sKey[i] = (byte) 0xCA;
                j = 0;
            }
        }

        uisAES aes = new uisAES(true);
        aes.InitializeSea(sKey);

        byte[] gl_ServerKey = aes.DecryptData(cbuf.toString());
        if (gl_ServerKey == null) // no key file, or not opened by this password
            return null;

        // AES object keyed with the decrypted server key
        aes = new uisAES(false);
        aes.InitializeSea(gl_ServerKey);
        
        // The test encryption is only printed; it is neither checked nor returned.
        String testEnc = aes.EncryptText("wise old owl");
        System.out.println("1388 testEnc=" + testEnc);

        return aes;

    }

    public static String getUnicodeChar(char chx) {
        StringBuffer sb = new StringBuffer();
        byte b1 = (byte) (chx&0xff);
        byte b2 = (byte) ((chx>>8)&0xff);
        sb.append((char) b1);
        sb.append((char) b2);
        return sb.toString();
    } // End getUnicodeChar

    /**
     * Reads as many bytes as available() reports for the opened file in one readFully, and turns
     * each byte into a char with sign extension. On any exception it prints the error and returns
     * what was collected, which is empty if the failure came before the copy loop.
     */
    public static String getServerMasterKeyFromFile(String uKeyFile) {
        StringBuffer spB = new StringBuffer();
        java.io.InputStream is = null;
        java.io.DataInputStream dis = null;

        try {
            is = new FileInputStream(uKeyFile);
            dis = new DataInputStream(is);
            int length = dis.available();
            byte[] buf = new byte[length];
            dis.readFully(buf);
            //here it is as a String:

            for (byte b : buf) {
                spB.append((char) b);
            }

            System.out.println("57 read length =" + spB.length());

            is.close();
            dis.close();
        } catch (Exception e) {
            System.out.println("71 Error: " + e.toString());
        }
        return spB.toString(); // raw key file content
    } // End getServerMasterKeyFromFile()
    

    /**
     * Writes the low 8 bits of each char as two lowercase hex digits followed by a space, so "A"
     * then a newline gives "41 0a ". Higher bits of wide chars are dropped.
     */
    public static String HEXout(String digestBits) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < digestBits.length(); i++) {
            char c1 = (char) ((digestBits.charAt(i) >>> 4) & 0xf);
            char c2 = (char) (digestBits.charAt(i) & 0xf);
            c1 = c1 > 9 ? (char) ('a' + (c1 - 10)) : (char) ('0' + c1);
            c2 = c2 > 9 ? (char) ('a' + (c2 - 10)) : (char) ('0' + c2);
            sb.append(c1);
            sb.append(c2);
            sb.append(" ");
        }
        return sb.toString();

    } // End HEXout
    
    /**
     * Posts sendIn as the raw request body to urlIn and returns the reply as a 2×n array, with
     * names in row 0 and values in row 1.
     */
    public String[][] postViaHttpConnection(final String sendIn, final String urlIn, String socketIn) {
        // A final one-element array lets the anonymous action hand the payload back, since it
        // cannot assign this method's locals. It stays null when the request fails.
        final String[] Sinpt = new String[1];

        String[][] retString = new String[2][2];
        boolean beginTag = false;

        System.out.println("168 URL=" + urlIn + "\n datasend=" + sendIn + "<--");

        String msg = null;
        StringBuffer sb = new StringBuffer();
        StringBuffer tag = new StringBuffer();
        StringBuffer dataIn = new StringBuffer();
        int kVar = 0;
        int stopNow = 0;
        int state = 1;
        int encState = 1;

        Vector<String> values = new Vector<>();
        Vector<String> variables = new Vector<>();
        String buffer = null;
        String encText = null;


        // doPrivileged runs the connection under this class's own permissions, so callers further
        // up the stack need no network permission when a security manager is active.
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            boolean LOG_DEBUG = false;
            int rc = 0;
            int ch;
            int encState = 1;

            StringBuffer sb = new StringBuffer();
            String msg = null;
            int iError = 0;
            InputStream is = null;
            OutputStream os = null;

            public Object run() {

                try {
                    URL urlObj = new URL(urlIn);
                    URLConnection connection = urlObj.openConnection();
                    HttpURLConnection httppost = (HttpURLConnection) connection;
                    httppost.setUseCaches(false);
                    httppost.setDefaultUseCaches(false);

                    httppost.setDoInput(true);
                    httppost.setDoOutput(true);
                    httppost.setRequestMethod("POST");
                    httppost.setRequestProperty("CONTENT-TYPE",
                            "application/octet-stream");
                    httppost.setRequestProperty("Content-Language", "en-CA");
                    httppost.connect();

                    DataOutputStream dos = new DataOutputStream(os = httppost.getOutputStream());
                    dos.write(sendIn.getBytes());
                    dos.flush();
                    dos.close();

                    rc = httppost.getResponseCode();
                    // Only a 200 status opens the reply stream. Any other code sets iError and
                    // skips reading, which leaves the payload null.
                    if (rc == HttpURLConnection.HTTP_OK) {
                        is = httppost.getInputStream();
                    }
                    if (rc != HttpURLConnection.HTTP_OK) {
                        msg = "-1";
                        iError = -1;
                    }
                    if (iError == 0) {
                        msg = "";
                        DataInputStream dis = new DataInputStream(is);

                        sb = new StringBuffer();

                        if (LOG_DEBUG) {
                            System.out.println("235: receiveing data here");
                        }

                        StringBuffer action = new StringBuffer();
                        StringBuffer sInLen = new StringBuffer();
                        StringBuffer message = null;
                        StringBuffer Inpt = null;

                        // parse the response header: action#length#prefix|data
                        StringBuffer header = new StringBuffer();
                        // The reply has four parts: an action up to '#', a decimal length up to
                        // the next '#', a prefix ending in '|', then the payload. The length
                        // counts the prefix, including its '|', plus the payload. For
                        // OK#12#ab|123456789, inLen is 12, the prefix ab| takes 3, and 9 payload
                        // chars are read.
                        int inLen = 0;

                        while ((ch = dis.read()) != -1) {
                            header.append((char) ch);
                            System.out.print(header.toString() + " ");
                            if (ch == '#') {
                                System.out.println("306 action=" + action.toString());
                                break;
                            }
                            action.append((char) ch);
                        }

                        System.out.println("310 action=" + action.toString());

                        // get the size of the data incoming
                        sInLen = new StringBuffer();
                        while ((ch = dis.read()) != -1) {
                            header.append((char) ch);
                            System.out.print(header.toString() + " ");
                            if (ch == '#') {
                                System.out.println("\n sInLen=" + sInLen.toString());
                                // A non-numeric length throws NumberFormatException, which the
                                // general catch below handles, so the payload stays null.
                                inLen = Integer.parseInt(sInLen.toString());
                                System.out.println("321 inLen=" + inLen);

                                // log the inLen
                                System.out.println("319 inLen=" + inLen);
                                break;
                            }
                            sInLen.append((char) ch);
                        }

                        // skip the prefix up to '|', counting the bytes read
                        message = new StringBuffer();
                        int kount = 0;
                        while ((ch = dis.read()) != -1) {
                            kount++;
                            header.append((char) ch);
                            System.out.print(header.toString() + " ");
                            message.append((char) ch);
                            if (ch == '|') {
                                System.out.println("329 junk=" + message.toString());
                                break;
                            }
                        }

                        Inpt = new StringBuffer();
                        // Reads inLen − kount more chars. Once the stream ends, the remaining
                        // iterations add nothing, so a short body yields a shorter payload rather
                        // than an error.
                        for (int i = 0; i < (inLen - kount); i++) {
                            if ((ch = dis.read()) != -1) {
                                Inpt.append((char) ch);
                            }
                        }
                        Sinpt[0] = Inpt.toString();
                        
                    } // received an OK
                } catch (SecurityException se) {
                    msg = "-2";
                    System.out.println("Error in SecurityException: " + se.toString());
                } catch (IOException ioe) {
                    msg = "-1";
                    System.out.println("Error in IOException: " + ioe.toString());
                } catch (Exception e) {
                    System.out.println("571: Error in send: " + e.toString());
                    System.out.println("572 encState=" + encState + " charact=" + (int) charAct);
                    System.out.println("573 sb=" + sb.toString());
                    System.out.println("574 msg=" + msg);
                    msg = "-3";
                } finally {
                    try {
                        if (os != null) {
                            os.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception e) {
                        System.out.println("583:Finally: " + e.toString());
                    }
                } //finally
                return (null);
            } //run
        });


        String inpt = Sinpt[0];

        System.out.println("358 inpt=" + inpt);

        // terminate with EOM and parse the name=value pairs
        try {

            // A null payload makes the StringBuffer constructor throw NullPointerException. The
            // catch below handles it, and the initial 2×2 array of nulls is returned.
            encText = inpt;
            buffer = encText;
            sb = new StringBuffer(buffer);
            // The added newline is what flushes the last value and builds the result. A payload of
            // two chars or fewer with no newline of its own therefore returns the initial array.
            if (buffer.length() > 2) {
                sb.append(pingpongping.m_EOM);
            }

            buffer = sb.toString();
            int l = buffer.length();
            int ch;

            sb = new StringBuffer();
            // State 0 waits for '|'. State 1 collects a name until '='. State 2 collects a value
            // until '|' starts the next pair or the newline ends the message. For |a=1|b=2 plus
            // the added newline, the names [a, b] and values [1, 2] become {{a, b}, {1, 2}}.
            state = 0;
            for (int k = 0; k < l; k++) {
                ch = buffer.charAt(k);
                sb.append((char) ch);
                if (ch == pingpongping.m_SOH) {
                    msg += '<';
                } else if (ch == pingpongping.m_EOM) {
                    msg += '>';
                } else if (ch == pingpongping.m_EOT) {
                    msg += '+';
                } else {
                    msg += (char) ch;
                }

                // classify the character
                if (ch == pingpongping.m_SOH) {
                    charAct = 0;
                } else if (ch == '=') {
                    charAct = 2;
                } else if (ch == pingpongping.m_EOM) {
                    charAct = 3;
                } else if (ch == pingpongping.m_EOT) {
                    charAct = 4;
                } else {
                    charAct = 1;
                }

                switch (state) {
                    case 0: // waiting for SOH

                        switch (charAct) {

                            case 0: // SOH

                                state = 1;
                                System.out.println("357 State=0 SOH found");
                                break;
                            case 3: // EOM
                                System.out.println("362 State=0 EOM found");
                                break;
                            case 4: // EOT
                                System.out.println("367 State=0 EOT found");                       
                                stopNow = 3;
                                break;
                        } //switch
                        break;
                    case 1: // Tag mode    
                        switch (charAct) {

                            case 1: // Readable Text Char                         
                                tag.append((char) ch);
                                beginTag = true;
                                break;
                            case 2: // equals = found                              
                                variables.addElement(tag.toString());
                                state = 2; // set to read values for this tag
                                break;
                            case 0: // SOH
                                if (beginTag == true) {                               
                                    state = 0;
                                }
                                break;
                            case 3: // EOM
                                System.out.println("399: State=1 EOM found");                                
                                sb = new StringBuffer();
                                // With no value collected yet, elementAt(0) throws
                                // ArrayIndexOutOfBoundsException, so the general catch below
                                // handles it and the array built before is returned.
                                System.out.println("407 0=" + values.elementAt(0));

                                stopNow = 3;
                                // we have result, set output 
                                kVar = values.size();
                                retString = new String[2][kVar];

                                for (int m = 0; m < kVar; m++) {
                                    String value = values.elementAt(m);
                                    retString[0][m] = variables.elementAt(m);
                                    retString[1][m] = value;
                                }

                                values = new Vector<>();
                                variables = new Vector<>();
                                kVar = 0;
                                state = 0;

                                stopNow = 3;
                                System.out.println("440 State set = 0");

                                break;
                            case 4: // EOT
                                System.out.println("445 State=1 EOT found");                        
                                stopNow = 3;
                                break;
                        } //switch
                        break;
                    case 2: // data mode    

                        switch (charAct) {
                            case 1: // Readable Text and dataIn Char Set
                            // '=' inside a value is kept as data, so a=x=y gives the value x=y.
                            case 2: // equals 
                                // update data buffer with new char found
                                dataIn.append((char) ch);
                                break;
                            case 0: // SOH

                                state = 1; // found tag name begin to capture
                                // Names and values stay index-aligned because each name is added
                                // at '=' and each value at the following '|' or newline.
                                values.addElement(dataIn.toString());
                                tag = new StringBuffer();
                                dataIn = new StringBuffer();
                                break;
                            case 3: // EOM

                                values.addElement(dataIn.toString());
                                tag = new StringBuffer();
                                dataIn = new StringBuffer();
                                System.out.println("485 State=2 EOM found");              
                                msg = "";
                                sb = new StringBuffer();
                                stopNow = 3;

                                // Each newline rebuilds retString from the pairs gathered since
                                // the previous one, so when a payload holds several messages, only
                                // the last survives.
                                kVar = values.size();
                                retString = new String[2][kVar];

                                for (int m = 0; m < kVar; m++) {
                                    String value = values.elementAt(m);
                                    retString[0][m] = variables.elementAt(m);
                                    retString[1][m] = value;
                                }

                                values = new Vector<>();
                                variables = new Vector<>();
                                kVar = 0;
                                state = 0;

                                stopNow = 3;

                                break;
                            case 4: // EOT
                                System.out.println("528 State=2 EOT found");              
                                stopNow = 3;
                                break;
                        } //switch
                        break;
                }
            } //for each sb character

            encState = 0;
            sb = new StringBuffer(); // clear

        } catch (SecurityException se) {
            msg = "-2";
            System.out.println("Error in SecurityException: " + se.toString());
        } catch (Exception e) {
            System.out.println("571: Error in send: " + e.toString());
            System.out.println("572 encState=" + encState + " charact=" + (int) charAct);
            System.out.println("573 sb=" + sb.toString());
            System.out.println("574 msg=" + msg);
            msg = "-3";
        }

        // Holds the last parsed message. If no newline-terminated pair was read, it is the initial
        // 2×2 array of nulls.
        return retString;
    } // End postViaHttpConnection
    
}
