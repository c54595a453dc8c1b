package AKT.CryptoModule;

import AKT.Common.Base64;
import AKT.Common.CONST;
import AKT.Common.HMAC;
import AKT.Common.LIB;
import AKT.CryptoModule.Encryption.uisAES;
import AKT.CryptoModule.Hash.uishash;
import AKT.CryptoModule.PRNG.uisPRNG;
import AKT.Zecure.ZecureJ;

import java.util.Arrays;

public class uiscm {
	private uisAES aes;

	private int debugging = 0;
	
	public static final String STATE_1_0 = new String("1.0");
	public static final String STATE_1_1 = new String("1.1");
	public static final String STATE_1_2 = new String("1.2");
	public static final String STATE_1_3 = new String("1.3");
	public static final String STATE_1_91 = new String("1.91");
	public static final String STATE_1_92 = new String("1.92");
	public static final String STATE_1_98 = new String("1.98");
	public static final String STATE_1_99 = new String("1.99");
	public static final String STATE_2_1 = new String("2.1");
	public static final String STATE_2_2 = new String("2.2");
	public static final String STATE_2_91 = new String("2.91");
	public static final String STATE_2_92 = new String("2.92");
	public static final String STATE_2_93 = new String("2.93");
	public static final String STATE_3_1 = new String("3.1");
	public static final String STATE_3_2 = new String("3.2");
	public static final String STATE_3_3 = new String("3.3");
	public static final String STATE_3_91 = new String("3.91");
	public static final String STATE_3_92 = new String("3.92");
	public static final String STATE_4_1 = new String("4.1");
	public static final String STATE_4_2 = new String("4.2");
	public static final String STATE_4_3 = new String("4.3");
	public static final String STATE_4_4 = new String("4.4");
	public static final String STATE_4_5 = new String("4.5");
	public static final String STATE_4_91 = new String("4.91");
	public static final String STATE_4_92 = new String("4.92");

	private String m_Status;
	private String m_DefaultStatus = "System OK";

	private byte [] m_bUsername = null;
	private String m_sPassword;
	private byte[] m_U5 = null;
	private byte[] m_Ua = null;
	private byte[] m_K5 = null;
	private byte[] m_Bp20 = null;
	private byte[] m_B20 = null;
	private byte[] m_Bb = null;

	private byte[] m_baSession = null;
	private byte[] m_baDEK = null;

	private byte[] m_pseudobio = null;
	private byte[] m_fingerprint = null;

	private boolean haveU5 = false;
	private boolean haveK5 = false;

	private static final int UA_SIZE = 12;
	private static final byte[] m_c = { (byte) '\u0007', (byte) '\u0023',
			(byte) '\u0033', (byte) '\u0043', (byte) '\u0047',
			(byte) '\u0049', (byte) '\u0092' };

	private String m_C;
	private int m_iKeyMask;
	private int m_iAuthenticationType;

	private long m_nLastError = 0;
	private long m_nModuleErrorCode = 0;

	private String m_State = STATE_1_1;
	
	private boolean m_bAppendEDC;


	public uiscm() {
		m_Status = "Loading applet...";
		m_bAppendEDC = false;
		aes = new uisAES(m_bAppendEDC);
		Zeroize();
		m_iKeyMask = CONST.KEY_K5;
		m_nModuleErrorCode = 0;
		m_nLastError = 0;
	}
	
	public void setDebugMode(int mode) {
		this.debugging = mode;
	}
	

	public boolean CheckModuleStatus() {
		boolean bStatus = m_nModuleErrorCode == 0;
		if (!bStatus) {
			m_Status = "Module Disabled";
		}
		return bStatus;
	}

	public long GetLastError() {
		return m_nLastError;
	}

	public String GetModuleState() {
		return m_State;
	}

	public void SetModuleState(String State) {
		m_State = State;
	}

	public String GetModuleStatus() {
		return m_Status;
	}

	public void SetModuleStatus(String Status) {
		m_Status = Status;
	}

	public void SetDefaultModuleStatus() {
		m_Status = m_DefaultStatus;
	}

	public void SetModuleErrorCode(long CodeIn) {
		m_nModuleErrorCode = CodeIn;
	}

	public long GetModuleErrorCode() {
		return m_nModuleErrorCode;
	}

	public void SetAppendEDC(boolean bAppendEDC) {
		m_bAppendEDC = bAppendEDC;
	}

	public void ZeroizeKey() {
		aes.ZeroizeKey();
	}

	public void Zeroize() {
		int iLoop;
		ZeroizeKey();
		m_bUsername = null;
		m_sPassword = "";
		m_C = "";
		m_iKeyMask = CONST.KEY_K5;
		m_iAuthenticationType = CONST.UNKNOWN_AUTHENTICATION;

		if (m_U5 != null) {
			for (iLoop = 0; iLoop < m_U5.length; iLoop++) {
				m_U5[iLoop] = 0;
			}
		}
		if (m_Ua != null) {
			for (iLoop = 0; iLoop < m_Ua.length; iLoop++) {
				m_Ua[iLoop] = 0;
			}
		}
		if (m_K5 != null) {
			for (iLoop = 0; iLoop < m_K5.length; iLoop++) {
				m_K5[iLoop] = 0;
			}
		}
		if (m_Bp20 != null) {
			for (iLoop = 0; iLoop < m_Bp20.length; iLoop++) {
				m_Bp20[iLoop] = 0;
			}
		}
		if (m_B20 != null) {
			for (iLoop = 0; iLoop < m_B20.length; iLoop++) {
				m_B20[iLoop] = 0;
			}
		}
		if (m_Bb != null) {
			for (iLoop = 0; iLoop < m_Bb.length; iLoop++) {
				m_Bb[iLoop] = 0;
			}
		}
		if (m_pseudobio != null) {
			for (iLoop = 0; iLoop < m_pseudobio.length; iLoop++) {
				m_pseudobio[iLoop] = 0;
			}
		}
		if (m_fingerprint != null) {
			for (iLoop = 0; iLoop < m_fingerprint.length; iLoop++) {
				m_fingerprint[iLoop] = 0;
			}
		}
		if (m_baSession != null) {
			for (iLoop = 0; iLoop < m_baSession.length; iLoop++) {
				m_baSession[iLoop] = 0;
			}
		}

		m_U5 = null;
		m_Ua = null;
		m_K5 = null;
		m_Bp20 = null;
		m_B20 = null;
		m_Bb = null;
		m_pseudobio = null;
		m_fingerprint = null;
		m_baSession = null;
		m_baDEK = null;
		// the cleared keys have to be derived again for the next user
		haveU5 = false;
		haveK5 = false;
		m_nLastError = 0;
	}

	public boolean SetDEKFromK5(byte[] K5) {

		m_nLastError = 0;
		m_nModuleErrorCode = 0;
		m_Status = m_DefaultStatus;

		if (!aes.InitializeSea(K5))
			return false;

		m_K5 = new byte[20];
		System.arraycopy(K5, 0, m_K5, 0, 20);

		return true;
	}

	public void SetUsername(String sUsername) {

		if( debugging == 1)
			  System.out.println("uiscm 310 username="+sUsername+" "+20);
		  
		m_nModuleErrorCode = 0;
		m_State = STATE_3_1;
		m_bUsername = LIB.GetBytesFromString(sUsername);
		haveK5 = false;
		haveU5 = false;
		String u = LIB.GetPrintableBytes(m_bUsername);
		
		if( debugging == 1)
		  System.out.println("uiscm 336 username="+u);
		m_nLastError = 0;	
	}

	public void SetPassword(String sPassword) {
		m_State = STATE_3_1;
		m_sPassword = sPassword;
		haveK5 = false;
		haveU5 = false;
		m_nLastError = 0;
	}

	public boolean SetInitialAuthenticationKey() {
		try {
			if (!MakeCValue()) {
				m_State = STATE_3_92;
				m_Status = "Verification failed - " + m_nLastError;
				System.out.println("SetInitialAuthentication 399 makeCValue failed");
				return false;
			}
		} catch (Exception e) {
			m_nLastError = CONST.UIS_SYSTEM_ERROR;
			m_Status = "uiscm 406 System error: " + e.getMessage();
			return false;
		}

		m_State = STATE_1_3;
		SetDefaultModuleStatus();
		m_nLastError = 0;
		return true;
	}

	// K5 is drawn from the PRNG seeded with hash(username) || hash(password)
	private boolean MakeK5() {

		if (!haveK5) {
			int iLoop;

			if (m_K5 != null) {
				for (iLoop = 0; iLoop < m_K5.length; iLoop++) {
					m_K5[iLoop] = 0;
				}
			}

			m_K5 = null;
			
		      if( debugging == 1)
				  System.out.println("uiscm 429 pass=<hidden>");

			if (m_sPassword.length() < 1) {
				m_nLastError = CONST.UIS_PASSWORD_ERROR;
				return false;
			}

			byte[] bUserSeed = new byte[40];
			
			if( debugging == 1)
			  System.out.println("uiscm 440 pass=<hidden>");

			byte[] bUserHash = uishash.GetHashString(m_bUsername);
			byte[] pass = LIB.GetBytesFromString(m_sPassword);
			byte[] bPassHash = uishash.GetHashString(pass);

			System.arraycopy(bUserHash, 0, bUserSeed, 0, CONST.SHS_DIGEST_SIZE);
			System.arraycopy(bPassHash, 0, bUserSeed, CONST.SHS_DIGEST_SIZE,
					CONST.SHS_DIGEST_SIZE);
			
			String seed = LIB.GetPrintableBytes(bUserSeed);
			 if( debugging == 1)
			  System.out.println("uiscm 448 seed length="+seed.length());

			m_K5 = new byte[20];
			if (!uisPRNG.SetGeneratorSeed(bUserSeed)
					|| (!uisPRNG.GetRandomString(m_K5))) {
				long nResult = uisPRNG.GetLastError();
				 System.out.println("MakeK5 465 failed nResult="+nResult);
				for (iLoop = 0; iLoop < m_K5.length; iLoop++) {
					m_K5[iLoop] = 0;
				}
				m_K5 = null;
				m_nLastError = nResult;
				return false;
			}
		}
		haveK5 = true;
		m_nLastError = 0;
		return true;
	}

	// U5 is drawn from the PRNG seeded with the username encrypted under K5
	private boolean MakeU5() {

		if (haveU5)
			return true;

		if (m_bUsername == null || !MakeK5()) {
			 System.out.println("MakeU5 482 user="+LIB.GetStringFromBytes(m_bUsername)+" failed");
			return false;
		}

		uisAES U5aes = new uisAES(false);
		if (!U5aes.InitializeSea(m_K5))
			return false;
		byte[] encUser = U5aes.EncryptData(m_bUsername);

		if (encUser.length == 0)
			return false;

		m_U5 = new byte[20];
		if (!uisPRNG.SetGeneratorSeed(encUser)
				|| !(uisPRNG.GetRandomString(m_U5))) {
			 System.out.println("MakeU5 508 failure");
			for (int iLoop = 0; iLoop < m_U5.length; iLoop++) {
				m_U5[iLoop] = 0;
			}
			m_U5 = null;
			return false;
		}

		haveU5 = true;
		return true;
	}

	public boolean SetLocalKey() {
		if (!CheckModuleStatus()) {
			m_nLastError = m_nModuleErrorCode;
			return false;
		}

		m_State = STATE_3_3;
		try {
			if (!SetDEK(false))
				return false;

		} catch (Exception e) {
			m_nLastError = CONST.UIS_SYSTEM_ERROR;
			m_Status = "System error: " + e.getMessage();
			return false;
		}

		m_nLastError = 0;
		return true;
	}

	public boolean SetSessionID(String Session) {
		if (!CheckModuleStatus()
				&& GetModuleErrorCode() != CONST.UIS_PENDING_HMAC_TEST) {
			m_nLastError = m_nModuleErrorCode;
			return false;
		}

		try {
			if (!DecryptSession(Session)) {
				m_State = STATE_4_91;
				m_Status = "Could not decrypt session - " + m_nLastError;
				return false;
			}

			if (!SetDEK(true)) {
				m_State = STATE_4_91;
				m_Status = "Could not generate DEK - " + m_nLastError;
				return false;
			}
		} catch (Exception e) {
			m_nLastError = CONST.UIS_SYSTEM_ERROR;
			m_Status = "System error: " + e.getMessage();
			return false;
		}

		m_nLastError = 0;
		return true;
	}

	public boolean VerifyHMAC(String EncryptedHMAC, String Text) {
		if (!CheckModuleStatus()
				&& GetModuleErrorCode() != CONST.UIS_PENDING_HMAC_TEST) {
			m_nLastError = m_nModuleErrorCode;
			return false;
		}

		if (EncryptedHMAC.compareTo("") == 0 || Text.compareTo("") == 0) {
			m_nLastError = CONST.UIS_INVALID_PARAMETER;
			return false;
		}

		byte[] baDEK = new byte[20];
		System.arraycopy(m_baDEK, 0, baDEK, 0, 20);

		String sHMAC = HMAC.GetHMAC(Base64.decode(Text),
				LIB.GetStringFromBytes(baDEK));

		try {
			String DecryptedHMAC = aes.DecryptText(EncryptedHMAC);
			if (DecryptedHMAC.length() == 0) {
				m_nLastError = aes.GetLastError();
				m_nModuleErrorCode = CONST.UIS_HMAC_ERROR;
				m_Status = "HMAC decryption failed - " + m_nLastError;
				return false;
			}

			if (!Arrays.equals(LIB.GetBytesFromString(DecryptedHMAC), LIB.GetBytesFromString(sHMAC))) {
				m_nLastError = CONST.UIS_HMAC_ERROR;
				m_nModuleErrorCode = m_nLastError;
				m_Status = "HMAC decryption failed - " + m_nLastError;
				return false;
			}
		} catch (Exception e) {
			m_nLastError = CONST.UIS_SYSTEM_ERROR;
			m_nModuleErrorCode = CONST.UIS_HMAC_ERROR;
			m_Status = "System error: " + e.getMessage();
			return false;
		}

		m_nModuleErrorCode = 0;
		m_nLastError = 0;
		return true;
	}

	public byte[] GetK5() {

		return m_K5;
	}

	public String GetEncodedK5() {

		if (m_K5 != null) {
			return Base64.encodeToString(m_K5);
		}
		return null;
	}

	public String GetDecoded(String K5B64) {
		byte[] K5Bytes = LIB.GetBytesFromString(K5B64);
		return Base64.decodeToString(K5Bytes);
	}

	public String GetU5() {
		if (!CheckModuleStatus()
				&& GetModuleErrorCode() != CONST.UIS_PENDING_HMAC_TEST) {
			m_nLastError = m_nModuleErrorCode;
			return new String();
		}

		try {
			if (!MakeU5()) {
				 System.out.println("GetU5 696 MakeU5 failed");
				return new String();
			}

			return Base64.encodeToString(m_U5);
		} catch (Exception e) {
			m_nLastError = CONST.UIS_SYSTEM_ERROR;
			m_Status = "System error: " + e.getMessage();
			return new String();
		}

	}

	public String getCValueS64() {
		String cvalue = new String();
		byte[] k5 = new byte[20];
		byte[] CKey = new byte[12];

		byte[] ranKey = ZecureJ.getRandomKey();
		System.arraycopy(ranKey, 0, CKey, 0, 12);

		System.arraycopy(m_K5, 0, k5, 0, 20);
		uisAES K5aes = new uisAES(true);
		if (!K5aes.InitializeSea(k5)) {
			m_nLastError = CONST.UIS_AUTHENTICATION_FAILED;
			return cvalue;
		}
		cvalue = K5aes.EncryptText(CKey);
		return cvalue;
	}

	// C = m_c encrypted under (authentication key || Ua)
	private boolean MakeCValue() {

		if (m_bUsername == null) {
			 System.out.println("MakeCValue 739 username is null");
			m_nLastError = CONST.UIS_USERNAME_ERROR;
			return false;
		}

		byte[] tmpUa = new byte[20];

		if (!uisPRNG.SetGeneratorSeed(m_bUsername)
				|| !uisPRNG.GetRandomString(tmpUa)) {
			long nResult = uisPRNG.GetLastError();

			for (int iLoop = 0; iLoop < tmpUa.length; iLoop++) {
				tmpUa[iLoop] = 0;
			}
			m_U5 = null;
			m_nLastError = nResult;
			return false;
		}

		m_Ua = new byte[UA_SIZE];
		System.arraycopy(tmpUa, 0, m_Ua, 0, UA_SIZE);

		byte[] CKey = new byte[20 + UA_SIZE];

		m_iAuthenticationType = GetAuthenticationType();

		if (m_iAuthenticationType == CONST.K5_AUTHENTICATION) {
			 System.out.println("uiscm 777 just before MakeK5");
			if (!MakeK5()) {
				 System.out.println("uiscm 781 MakeK5 failed");
				return false;
			}
			System.arraycopy(m_K5, 0, CKey, 0, 20);
		} else if (m_iAuthenticationType == CONST.PAD_AUTHENTICATION) {
			if (m_Bp20 == null) {
				m_nLastError = CONST.UIS_PAD_ERROR;
				return false;
			}
			System.arraycopy(m_Bp20, 0, CKey, 0, 20);
		} else if (m_iAuthenticationType == CONST.BIO_AUTHENTICATION) {
			if (!MakeBb())
				return false;

			System.arraycopy(m_Bb, 0, CKey, 0, 20);
		} else {
			m_nLastError = CONST.UIS_C_ERROR;
			return false;
		}

		System.arraycopy(m_Ua, 0, CKey, 20, UA_SIZE);

		uisAES Uaaes = new uisAES(true);

		if (!Uaaes.InitializeSea(CKey)) {
			m_nLastError = CONST.UIS_AUTHENTICATION_FAILED;

			return false;
		}

		m_C = Uaaes.EncryptText(m_c);
		m_nLastError = 0;
		return true;
	}

	public String GetCValue() {
		return m_C;
	}

	private boolean SetDEK(boolean bSession) {
		int iLoop, iRemainder;

		if (m_baDEK != null) {
			for (iLoop = 0; iLoop < m_baDEK.length; iLoop++) {
				m_baDEK[iLoop] = 0;
			}
		}

		m_baDEK = null;
		if (m_iAuthenticationType == CONST.UNKNOWN_AUTHENTICATION) {
			m_nLastError = CONST.UIS_AUTHENTICATION_FAILED;
			return false;
		}

		byte[] DEK = new byte[20];

		if (m_iAuthenticationType == CONST.K5_AUTHENTICATION) {
			if (m_K5 == null) {
				m_nLastError = CONST.UIS_K5_ERROR;
				return false;
			}
			System.arraycopy(m_K5, 0, DEK, 0, 20);
		} else if (m_iAuthenticationType == CONST.BIO_AUTHENTICATION) {
			if (m_Bb == null) {
				m_nLastError = CONST.UIS_BIOMETRIC_DATA_ERROR;
				return false;
			}
			System.arraycopy(m_Bb, 0, DEK, 0, 20);
		} else if (m_iAuthenticationType == CONST.PAD_AUTHENTICATION) {
			if (m_Bp20 == null) {
				m_nLastError = CONST.UIS_PAD_ERROR;
				return false;
			}
			System.arraycopy(m_Bp20, 0, DEK, 0, 20);
		}

		int iKeySize = bSession ? 32 : 20;// session key is 32 bytes in length

		m_baDEK = new byte[iKeySize];
		for (iLoop = 0; iLoop < m_baDEK.length; iLoop++) {
			m_baDEK[iLoop] = 0;
		}

		System.arraycopy(DEK, 0, m_baDEK, 0, 20);

		if (bSession) {
			iRemainder = 12;
			if ((m_baSession == null) || (m_baSession.length < iRemainder)) {
				for (iLoop = 0; iLoop < DEK.length; iLoop++) {
					DEK[iLoop] = 0;
				}
				m_nLastError = CONST.UIS_SESSION_ERROR;
				return false;
			}
			System.arraycopy(m_baSession, 0, m_baDEK, 20, iRemainder);
		}

		if (false == aes.InitializeSea(m_baDEK)) {
			m_nLastError = aes.GetLastError();
			return false;
		}
		m_nLastError = 0;
		return true;
	}

	public boolean setCipherKey(String keyIn) {
		int iKeySize = keyIn.length();
		byte baLocal[] = new byte[iKeySize];
		for (int i = 0; i < iKeySize; i++)
			baLocal[i] = (byte) keyIn.charAt(i);
		if (!aes.InitializeSea(baLocal)) {
			m_nLastError = aes.GetLastError();
			return false;
		}
		m_nLastError = 0;
		return true;
	}

	public boolean setCipherKeyFromK5() {
		if (!aes.InitializeSea(m_K5)) {
			m_nLastError = aes.GetLastError();
			return false;
		}
		m_nLastError = 0;
		return true;
	}

	public byte[] EncryptRaw(byte[] datain, int length) {
		byte[] dataout = null;

		if (!CheckModuleStatus()) {
			m_nLastError = m_nModuleErrorCode;
			return null;
		}

		try {
			aes.SetAppendEDC(false);
			dataout = aes.EncryptRaw(datain, length);

			if (dataout.length == 0) {
				m_nLastError = aes.GetLastError();
				m_Status = "Raw encryption failed - " + m_nLastError;
				return null;
			}
		} catch (Exception e) {
			m_nLastError = CONST.UIS_SYSTEM_ERROR;
			m_Status = "System error: " + e.getMessage();
			return null;
		}

		m_nLastError = 0;
		return dataout;
	}

	public byte[] DecryptRaw(byte[] datain, int length) {
		byte[] dataout = null;

		if (!CheckModuleStatus()) {
			m_nLastError = m_nModuleErrorCode;
			return null;
		}

		try {
			aes.SetAppendEDC(false);
			dataout = aes.DecryptRaw(datain, length);

			if (dataout.length == 0) {
				m_nLastError = aes.GetLastError();
				m_Status = "Raw decryption failed - " + m_nLastError;
				return null;
			}
		} catch (Exception e) {
			m_nLastError = CONST.UIS_SYSTEM_ERROR;
			m_Status = "System error: " + e.getMessage();
			return null;
		}

		m_nLastError = 0;
		return dataout;
	}

	public byte[] EncryptData(byte[] DataIn) {
		byte[] dataout = null;

		if (!CheckModuleStatus()) {
			m_nLastError = m_nModuleErrorCode;
			return null;
		}

		try {
			aes.SetAppendEDC(m_bAppendEDC);
			dataout = aes.EncryptData(DataIn);

			if (dataout == null) {
				m_nLastError = aes.GetLastError();
				m_Status = "Data encryption failed - " + m_nLastError;
				return null;
			}
		} catch (Exception e) {
			m_nLastError = CONST.UIS_SYSTEM_ERROR;
			m_Status = "System error: " + e.getMessage();
			return null;
		}

		m_nLastError = 0;
		return dataout;
	}

	public byte[] DecryptData(byte[] DataIn) {
		byte[] dataout = null;

		if (!CheckModuleStatus()) {
			m_nLastError = m_nModuleErrorCode;
			return null;
		}

		try {
			aes.SetAppendEDC(m_bAppendEDC);
			dataout = aes.DecryptData(DataIn);

			if (dataout == null) {
				m_nLastError = aes.GetLastError();
				m_Status = "Data decryption failed - " + m_nLastError;
				return null;
			}
		} catch (Exception e) {
			m_nLastError = CONST.UIS_SYSTEM_ERROR;
			m_Status = "System error: " + e.getMessage();
			return null;
		}

		m_nLastError = 0;
		return dataout;
	}

	public String EncryptText(String valueIn) {
		if (!CheckModuleStatus()) {
			m_nLastError = m_nModuleErrorCode;
			return new String();
		}

		String DataOut;
		try {
			aes.SetAppendEDC(true);
			DataOut = aes.EncryptText(valueIn);
			if (DataOut.length() == 0) {
				m_nLastError = aes.GetLastError();
				m_Status = "Text encryption failed - " + m_nLastError;
				return new String();
			}
		} catch (Exception e) {
			m_nLastError = CONST.UIS_SYSTEM_ERROR;
			m_Status = "System error: " + e.getMessage();
			return new String();
		}

		m_nLastError = 0;
		return DataOut;
	}

	public String EncryptText(byte[] baDataIn) {
		if (!CheckModuleStatus()) {
			m_nLastError = m_nModuleErrorCode;
			return new String();
		}

		String DataOut;
		try {
			aes.SetAppendEDC(true);
			DataOut = aes.EncryptText(baDataIn);
			if (DataOut.length() == 0) {
				m_nLastError = aes.GetLastError();
				m_Status = "Text encryption failed - " + m_nLastError;
				return new String();
			}
		} catch (Exception e) {
			m_nLastError = CONST.UIS_SYSTEM_ERROR;
			m_Status = "System error: " + e.getMessage();
			return new String();
		}

		m_nLastError = 0;
		return DataOut;
	}

	public String DecryptText(String valueIn) {
		if (!CheckModuleStatus()) {
			m_nLastError = m_nModuleErrorCode;
			return new String();
		}

		String DataOut;
		try {
			aes.SetAppendEDC(true);
			DataOut = aes.DecryptText(valueIn);
			if (DataOut.length() == 0) {
				m_nLastError = aes.GetLastError();
				m_Status = "Text decryption failed - " + m_nLastError;
				return new String();
			}
		} catch (Exception e) {
			m_nLastError = CONST.UIS_SYSTEM_ERROR;
			m_Status = "System error: " + e.getMessage();
			return new String();
		}

		m_nLastError = 0;
		return DataOut;
	}

	// --- decrypt session id
	private boolean DecryptSession(String cipherText) {
		int iLoop;

		if (m_baSession != null) {
			for (iLoop = 0; iLoop < m_baSession.length; iLoop++) {
				m_baSession[iLoop] = 0;
			}
		}

		m_baSession = null;

		if (cipherText.compareTo("") == 0) {
			m_nLastError = CONST.UIS_INVALID_PARAMETER;
			return false;
		}

		byte[] decodedArray = Base64.decodeToBytes(cipherText);

		uisAES SessionAES = new uisAES();
		SessionAES.SetAppendEDC(false);

		byte[] SessionDEK = LIB.GetBytesFromString(m_sPassword);
		if (!SessionAES.InitializeSea(SessionDEK)) {
			m_nLastError = SessionAES.GetLastError();
			return false;
		}

		m_baSession = SessionAES.DecryptRaw(decodedArray, decodedArray.length);
		if (m_baSession == null) {
			m_nLastError = SessionAES.GetLastError();
			return false;
		}

		return true;
	}

	public String GPB(byte[] bDatain, int iLength) {
		int iLoop;
		byte bTmp;
		String outString = new String();
		char[] cDatain = new char[iLength];

		for (iLoop = 0; iLoop < iLength; iLoop++) {
			bTmp = bDatain[iLoop];
			cDatain[iLoop] = (char) ((bTmp < 0) ? (bTmp + 256) : (bTmp));

			outString += " ";
			if (cDatain[iLoop] < 16)
				outString += "0";
			outString += Integer.toHexString(cDatain[iLoop])
					.toUpperCase();
		}
		return outString;
	}
	
	public void SetFingerprintAuthentication(boolean bFingerprint) {
		if (!CheckModuleStatus()
				&& GetModuleErrorCode() != CONST.UIS_PENDING_HMAC_TEST) {
			m_nLastError = m_nModuleErrorCode;
			return;
		}

		if (bFingerprint)
			m_iKeyMask |= CONST.KEY_FINGERPRINT;
		else
			m_iKeyMask &= ~(CONST.KEY_FINGERPRINT);

		m_nLastError = 0;
	}

	public void SetPseudoBioAuthentication(boolean bPseudoBio) {
		if (!CheckModuleStatus()
				&& GetModuleErrorCode() != CONST.UIS_PENDING_HMAC_TEST) {
			m_nLastError = m_nModuleErrorCode;
			return;
		}

		if (bPseudoBio)
			m_iKeyMask |= 4;
		else
			m_iKeyMask &= ~(4);

		m_nLastError = 0;
	}

	public int GetKeyMask() {
		if (!CheckModuleStatus()
				&& GetModuleErrorCode() != CONST.UIS_PENDING_HMAC_TEST) {
			m_nLastError = m_nModuleErrorCode;
			return 0;
		}

		if ((m_iKeyMask & 0xf8) > 0) {
			return m_iKeyMask | 4;
		}

		if ((m_iKeyMask & 4) > 0) {
			return 4;

		}

		return m_iKeyMask;
	}

	public boolean VerifyUsername() {
		if (!CheckModuleStatus()
				&& GetModuleErrorCode() != CONST.UIS_PENDING_HMAC_TEST) {
			m_nLastError = m_nModuleErrorCode;
			return false;
		}

		if ((m_bUsername == null) || (m_bUsername.length < CONST.MIN_USERNAME_LENGTH)) {
			m_State = STATE_3_91;
			m_Status = "Username length error";
			m_nLastError = CONST.UIS_USERNAME_ERROR;
			return false;
		}

		m_State = STATE_3_2;
		m_nLastError = 0;
		return true;
	}

	public boolean VerifyPassword() {
		if (!CheckModuleStatus()
				&& GetModuleErrorCode() != CONST.UIS_PENDING_HMAC_TEST) {
			m_nLastError = m_nModuleErrorCode;
			return false;
		}

		if ((m_sPassword == null) || (m_sPassword.length() < CONST.MIN_PASSWORD_LENGTH)) {
			m_State = STATE_3_91;
			m_Status = "Password length error";
			m_nLastError = CONST.UIS_PASSWORD_ERROR;
			return false;
		}

		m_State = STATE_3_2;
		m_nLastError = 0;
		return true;
	}

	public boolean VerifyU_and_P() {
		if (!CheckModuleStatus()
				&& GetModuleErrorCode() != CONST.UIS_PENDING_HMAC_TEST) {
			m_nLastError = m_nModuleErrorCode;
			return false;
		}

		if ((m_bUsername == null) || (m_sPassword == null)
				|| ((m_sPassword.length() + m_bUsername.length) < CONST.MIN_U_AND_P_LENGTH)) {
			m_State = STATE_3_91;
			m_Status = "Username/Password length error";
			m_nLastError = CONST.UIS_U_AND_P_ERROR;
			return false;
		}

		m_State = STATE_3_2;
		m_nLastError = 0;

		return true;
	}

	// biometric bits take precedence over pseudo-bio, which takes precedence over password
	private int GetAuthenticationType() {
		m_nLastError = 0;

		if ((m_iKeyMask & 0xf8) > 0)
			return CONST.BIO_AUTHENTICATION;

		if ((m_iKeyMask & 4) > 0)
			return CONST.PAD_AUTHENTICATION;

		if ((m_iKeyMask & CONST.KEY_K5) > 0)
			return CONST.K5_AUTHENTICATION;

		m_nLastError = CONST.UIS_INVALID_PARAMETER;
		return CONST.UNKNOWN_AUTHENTICATION;
	}

	public void EndUserSession() {
		if (!CheckModuleStatus()) {
			m_nLastError = m_nModuleErrorCode;
			return;
		}

		m_State = STATE_4_5;

		Zeroize();

		m_State = STATE_1_2;
		SetDefaultModuleStatus();
		m_nLastError = 0;
	}

	private boolean MakeB20() {

		int iLoop;

		if (m_B20 != null) {
			for (iLoop = 0; iLoop < m_B20.length; iLoop++) {
				m_B20[iLoop] = 0;
			}
		}

		m_B20 = null;

		boolean bBioData = false;
		int iFingerprintLength = 0;

		if ((m_iKeyMask & CONST.KEY_FINGERPRINT) > 0) {
			if ((m_fingerprint == null) || (m_fingerprint.length == 0)) {
				m_nLastError = CONST.UIS_FINGERPRINT_ERROR;
				return false;
			}

			bBioData = true;
			iFingerprintLength = m_fingerprint.length;
		}

		if (!bBioData) {
			m_nLastError = CONST.UIS_BIOMETRIC_DATA_ERROR;
			return false;
		}

		int iDataLength = iFingerprintLength;

		m_B20 = new byte[iDataLength];

		int iCounter = 0;

		if (iFingerprintLength > 0) {
			System.arraycopy(m_fingerprint, 0, m_B20, iCounter, 20);
			iCounter += 20;
		}

		m_nLastError = 0;
		return true;
	}

	// Bb is drawn from the PRNG seeded with Bp20 || B20
	private boolean MakeBb() {

		int iLoop;

		if (m_Bb != null) {
			for (iLoop = 0; iLoop < m_Bb.length; iLoop++) {
				m_Bb[iLoop] = 0;
			}
		}

		m_Bb = null;

		if (!MakeB20() || (m_Bp20 == null)) {
			m_nLastError = CONST.UIS_BIOMETRIC_DATA_ERROR;
			return false;
		}
		byte[] baBioSeed = new byte[20 + m_B20.length];

		System.arraycopy(m_Bp20, 0, baBioSeed, 0, 20);
		System.arraycopy(m_B20, 0, baBioSeed, 20, m_B20.length);

		m_Bb = new byte[20];

		if (!uisPRNG.SetGeneratorSeed(baBioSeed)
				|| (!uisPRNG.GetRandomString(m_Bb))) {
			long nResult = uisPRNG.GetLastError();

			for (iLoop = 0; iLoop < m_Bb.length; iLoop++) {
				m_Bb[iLoop] = 0;
			}

			m_Bb = null;
			m_nLastError = nResult;
			return false;
		}

		m_nLastError = 0;
		return true;
	}

	public boolean SetPseudoBioAndAuthenticate(String PseudoBio) {
		if (!CheckModuleStatus()
				&& GetModuleErrorCode() != CONST.UIS_PENDING_HMAC_TEST) {
			m_nLastError = m_nModuleErrorCode;
			return false;
		}

		int iLoop;

		if (m_pseudobio != null) {
			for (iLoop = 0; iLoop < m_pseudobio.length; iLoop++) {
				m_pseudobio[iLoop] = 0;
			}
		}

		if ((PseudoBio == null) || (PseudoBio.length() < 1)) {
			m_State = STATE_3_92;
			m_Status = "Zero length pseudo biometric data.";
			m_nLastError = CONST.UIS_PSEUDOBIO_ERROR;
			return false;
		}

		try {
			byte[] baPseudoBio = Base64.decodeToBytes(PseudoBio);

			if ((baPseudoBio == null) || (baPseudoBio.length != 32)) {
				m_State = STATE_3_92;
				m_Status = "Invalid pseudo biometric data.";
				m_nLastError = CONST.UIS_PSEUDOBIO_ERROR;
				return false;
			}

			m_pseudobio = new byte[32];
			System.arraycopy(baPseudoBio, 0, m_pseudobio, 0, 32);
			m_Bp20 = new byte[20];
			System.arraycopy(m_pseudobio, 0, m_Bp20, 0, 20);

		} catch (Exception e) {
			m_nLastError = CONST.UIS_SYSTEM_ERROR;
			m_Status = "System error: " + e.getMessage();
			return false;
		}

		m_nLastError = 0;
		return true;
	}

	public boolean SetFingerprintAndAuthenticate(String Fingerprint) {
		if (!CheckModuleStatus()
				&& GetModuleErrorCode() != CONST.UIS_PENDING_HMAC_TEST) {
			m_nLastError = m_nModuleErrorCode;
			return false;
		}

		int iLoop;

		if (m_fingerprint != null) {
			for (iLoop = 0; iLoop < m_fingerprint.length; iLoop++) {
				m_fingerprint[iLoop] = 0;
			}
		}

		if ((Fingerprint == null) || (Fingerprint.length() < 1)) {
			m_State = STATE_3_92;
			m_Status = "Zero length fingerprint data.";
			m_nLastError = CONST.UIS_FINGERPRINT_ERROR;
			return false;
		}

		try {
			byte[] baFingerprint = Base64.decodeToBytes(Fingerprint);

			if ((baFingerprint == null)
					|| (baFingerprint.length != 20)) {
				m_State = STATE_3_92;
				m_Status = "Invalid fingerprint data.";
				m_nLastError = CONST.UIS_FINGERPRINT_ERROR;
				return false;
			}

			m_fingerprint = new byte[20];
			System.arraycopy(baFingerprint, 0, m_fingerprint, 0,
					20);

		} catch (Exception e) {
			m_nLastError = CONST.UIS_SYSTEM_ERROR;
			m_Status = "System error: " + e.getMessage();
			return false;
		}

		m_nLastError = 0;
		return true;
	}

	public long PerformSelfTest() {

		if (!CheckModuleStatus()) {
			m_nLastError = m_nModuleErrorCode;
			return m_nModuleErrorCode;
		}

		try {
			m_nModuleErrorCode = CONST.UIS_PERFORMING_SELF_TEST;

			m_nLastError = uisPRNG.PerformSelfTest();
			if (m_nLastError != 0) {
				m_State = STATE_2_91;
				m_Status = "POST failed - " + m_nLastError;
				m_nModuleErrorCode = m_nLastError;
				return m_nModuleErrorCode;
			}

			m_State = STATE_2_1;

			uishash tmpSHA1 = new uishash();
			
			m_nLastError = tmpSHA1.SHA1KAT();
			if (m_nLastError != 0) {
				m_State = STATE_2_92;
				m_Status = "POST failed - " + m_nLastError;
				m_nModuleErrorCode = m_nLastError;
				return m_nModuleErrorCode;
			}

			m_State = STATE_2_2;
			uisAES tmpAES = new uisAES();
			m_nLastError = tmpAES.AESKAT();
			m_DefaultStatus = tmpAES.GetStatus();
			if (m_nLastError != 0) {
				m_State = STATE_2_93;
				m_Status = "POST failed - " + m_nLastError;
				m_nModuleErrorCode = m_nLastError;
				return m_nModuleErrorCode;
			}

			m_nLastError = HMAC.HMACKATTest();
			if (m_nLastError != 0) {
				m_Status = "POST failed - " + m_nLastError;
				m_nModuleErrorCode = m_nLastError;
				return m_nModuleErrorCode;
			}

		} catch (Exception e) {
			m_Status = "System error: " + e.getMessage();
			m_nLastError = CONST.UIS_SYSTEM_ERROR;
			m_nModuleErrorCode = m_nLastError;
			return m_nModuleErrorCode;
		}

		m_State = STATE_1_2;
		m_Status = m_DefaultStatus;
		m_nModuleErrorCode = CONST.UIS_PENDING_HMAC_TEST;
		m_nLastError = 0;
		return m_nModuleErrorCode;
	}

};
