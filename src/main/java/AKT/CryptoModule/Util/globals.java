/*
 * Holds process-wide session data in static fields: state, action, notification and debug values,
 * sign-on credentials, a trade-tag array, a string vector, and the default uiscm and uisAES
 * objects. Because every field is static, a value set through one instance is seen through all of
 * them, and creating an instance overwrites the shared state. setState, setTradeTags and
 * getTradeTags are static and need no instance. Credentials move in and out as one eleven-element
 * array in a fixed index order. Trade tags are copied in and out, so no caller ever holds the
 * stored array. Tag numbers map to readable names through a fixed table.
 */
package AKT.CryptoModule.Util;

import AKT.CryptoModule.Encryption.uisAES;
import AKT.CryptoModule.uiscm;

import java.util.Vector;

/**
 * Every field is static, so all instances share one state. setState, setTradeTags and getTradeTags
 * lock the class, so the trade tags stay whole across instances; the other methods lock the
 * instance, so calls through two different instances do not shut each other out.
 */
public class  globals
{
	/* ----- Private vars ------
	constructor sets state as calling processes state  */
	
	/* constructor processes */
	private static boolean tradeStatus = false;
	private static String activeAccount = null;
	private static String holdData = null;
	/**
	 * The constructor and setState write this value and getState reads it; only setState also
	 * clears the trade tags.
	 */
	private static int globalState = 0;
	private static int globalAction = 0;
	private static int globalNotify = 0;
	private static int globalSMSNotify = 0;
	private static int globalQuickSMSNotify = 0;
	private static int globalAutoMsg = 0;
	private static int globalDebug = 0;
	private static boolean globalIsSending = false;
	
	/* uiscm Sign on information */
	private static boolean authenticated = false; 
	/**
	 * This field and the ten after it are filled together by setCredentials and read back together
	 * by getCredentials, at array indexes 0 to 10. The array order is not the declaration order:
	 * globalK5 sits at index 8, after the pseudo value at 7.
	 */
	private static String globalUsername = null; 
	private static String globalPassword = null; 
	private static String globalMyPhoneNo = null; 
	private static String globalEmail = null; 
	private static String globalU5 = null; 
	private static String globalK5 = null; 
	private static String globalCValue = null; 
	/**
	 * This field starts non-null, unlike the other credential fields, so getCredentials returns a
	 * value at index 6 even before setCredentials has run.
	 */
	private static String globalSession = "abcdefghijklmnopqrstuvwxyzabcdef"; 
	private static String globalPseudo = null; 
	private static String globalToPhoneNo = null; 
	private static String globalToKen = null;
	private static String phoneType = null; 
	private static String webDir = "/cgi-bin/jGR8BoxNet.lds?";
    
	/* uiscm Phone Book */
	private static String[] GoToInitials = new String[100];
	private static String[] GoToPhone = new String[100];
	private static String[] GoTOKey = new String[100];

	private static String LastNumberCalled = null;
	private static String LastKeyUsed = null;
	private static String LastMessage = null;
	private static String GlobalURL = null;
	private static String buildVersion = null;

	/* ----- Global vars ------ */
	private static int nDBEntries = 0;

	/**
	 * This object is built when the class is first initialized, before any constructor or static
	 * method body runs; setGlobalCM may replace it.
	 */
	private static uiscm GlobalCM = new uiscm();
	/**
	 * This object is likewise built at class initialization, with the argument false; setGlobalAES
	 * may replace it.
	 */
	private static uisAES GlobalAES = new uisAES(false);
	/**
	 * This value sets both the length of tradeTags and the loop bound used by setState,
	 * setTradeTags and getTradeTags, so all three stay in step with the array.
	 */
	private static int numTags = 50;
	/**
	 * The array starts as 50 null entries, and setState puts every entry back to null.
	 */
	private static String[] tradeTags = new String[numTags];

	/**
	 * setNewVector replaces this vector rather than clearing it, so a reference taken earlier from
	 * getLastVector keeps pointing at the old one.
	 */
	private static Vector<String> holdVector = new Vector<String>();
	/**
	 * This count is stored apart from holdVector: addToVector does not change it, so it need not
	 * match the vector's size.
	 */
	private static int vectorCount = 0;

	/* ************************************************************************

	                             globals 
	    -Constructor 

	************************************************************************ */
	public globals(int stateIn)
	{
		// Writing the shared state here changes what getState returns through every other
		// instance; unlike setState, the trade tags are left as they are.
		globalState = stateIn;
	}


	/* ***********************************************************************
                                       setState
       - Set state

	 ************************************************************************ */
	 
	synchronized static public void setState(int stateIn)
	{
		// This runs under the class lock, so a setTradeTags or getTradeTags call cannot run
		// between setting the state and clearing the tags.
		globalState = stateIn;
		// Clearing all numTags entries keeps tags from the previous state from surviving a state
		// change.
		for(int i=0;i < numTags;i++)
			tradeTags[i] = null;   // Reset trade tags
	}
	/* globals setState(int stateIn) - function return  ------------ */
	
	
	/* ***********************************************************************
                                        getState
       - Return current state

	 ************************************************************************ */
	 
	synchronized public int getState()
	{
		// Returns the value last written by the constructor or by setState, whichever ran later.
		return globalState;
	}
	/* globals getState - function return  ------------ */
	
	
	/* ***********************************************************************
                                        setVersion
       - Set current VersionNumber
    *************************************
   
	************************************************************************ */
	 
	synchronized public void setVersion(String versionNo)
	{
		// This overwrites the one shared value, so the last caller through any instance wins.
		buildVersion = versionNo;
	}
	/* globals setVersion(String versionNo) - function return  ------------ */
	
		
	/* ***********************************************************************
                                        getVersion
       - Get current VersionNumber

	 ************************************************************************ */
	 
	synchronized public String getVersion()
	{
		// Returns null until setVersion has been called, since buildVersion has no initial value.
		return buildVersion;
	}
	
	/* globals getVersion - function return  ------------ */
	
	
	/* ***********************************************************************
                                      setPhoneType
       - Sets type of current phone

	************************************************************************ */
	 
	synchronized public void setPhoneType(String phoneTypeIn)
	{
		phoneType = phoneTypeIn;
	}
	/* globals setPhoneType(String phoneTypeIn) - function return  ------------ */
	
	
	/* ***********************************************************************
                                      getPhoneType
       - Gets type of current phone

	 ************************************************************************ */
	 
	synchronized public String getPhoneType()
	{
		// Returns null until setPhoneType has run.
		return phoneType;
	}
	/* globals getPhoneType - function return  ------------ */
	
	
	
	/* ***********************************************************************
                                        setdeBug
       - Set Debug value

	************************************************************************ */
	 
	synchronized public void setdeBug(int inFlag)
	{
		// The value is stored as given with no range check; the same holds for the other int
		// setters in this class.
		globalDebug = inFlag;
	}
	/* globals setdeBug(int inFlag) - function return  ------------ */
	
	
	/* ***********************************************************************
                                        getdeBug
       - Return debug state

	 ************************************************************************ */
	 
	synchronized public int getdeBug()
	{
		return globalDebug;
	}
	/* globals getdeBug - function return  ------------ */
	
	
	
	/* ***********************************************************************
                                        setAutoMsg
       - Set AutoMsg state

	************************************************************************ */
	 
	synchronized public void setAutoMsg(int autoMsg)
	{
		globalAutoMsg = autoMsg;
	}
	/* globals setAutoMsg(int autoMsg) - function return  ------------ */
	
	
	/* ***********************************************************************
                                        getAutoMsg
       - Return auto message state

	 ************************************************************************ */
	 
	synchronized public int getAutoMsg()
	{
		return globalAutoMsg;
	}
	/* globals getAutoMsg - function return  ------------ */
	
	
	/* ***********************************************************************
                                      setActiveAccount
       - Set Active account

	************************************************************************ */
	 
	synchronized public void setActiveAccount(String acct)
	{
		activeAccount = acct;
	}
	/* globals setActiveAccount(String acct) - function return  ------------ */
	
	
	/* ***********************************************************************
                                        getActiveAccount
       - Return active account

	 ************************************************************************ */
	 
	synchronized public String getActiveAccount()
	{
		return activeAccount;
	}
	/* globals getActiveAccount - function return  ------------ */
	
	
	/* ***********************************************************************
                                        setSMSNotify
       - Set (SMS) global value

	************************************************************************ */
	 
	synchronized public void setSMSNotify(int SMSNotifyIn)
	{
		globalSMSNotify = SMSNotifyIn;
	}
	/* globals setSMSNotify(int SMSNotifyIn) - function return  ------------ */
	
	
	/* ***********************************************************************
                                        getSMSNotify
       - Return SMS value

	 ************************************************************************ */
	 
	synchronized public int getSMSNotify()
	{
		// Starts at 0, as do the other int values, until a setter writes it.
		return globalSMSNotify;
	}
	/* globals getSMSNotify - function return  ------------ */
	
	
	
	/* ***********************************************************************
                                        setQuickSMSNotify
       - Set (QuickSMS) global value

	************************************************************************ */
	 
	synchronized public void setQuickSMSNotify(int QuickSMSNotifyIn)
	{
		globalQuickSMSNotify = QuickSMSNotifyIn;
	}
	/* globals setQuickSMSNotify(int QuickSMSNotifyIn) - function return  ------------ */
	
	
	/* ***********************************************************************
                                        getQuickSMSNotify
       - Return QuickSMS value

	 ************************************************************************ */
	 
	synchronized public int getQuickSMSNotify()
	{
		return globalQuickSMSNotify;
	}
	/* globals getQuickSMSNotify - function return  ------------ */
	
	
	
	/* ***********************************************************************
                                        setAuthenticated
       - Set authenticated flag

	************************************************************************ */
	 
	synchronized public void setAuthenticated(boolean inFlag)
	{
		authenticated = inFlag;
	}
	/* globals setAuthenticated(boolean inFlag) - function return  ------------ */
	
	
	/* ***********************************************************************
                                        getAuthenticated
       - Get authenticated flag

	************************************************************************ */
	 
	synchronized public boolean getAuthenticated()
	{
		// Starts false; only setAuthenticated changes it, and neither setCredentials nor setState
		// touches it.
		return authenticated;
	}
	/* globals getAuthenticated - function return  ------------ */
	
	
	/* ***********************************************************************
                                        setIsSending
       - Set sending flag

	************************************************************************ */
	 
	synchronized public void setIsSending(boolean inFlag)
	{
		globalIsSending = inFlag;
	}
	/* globals setIsSending(boolean inFlag) - function return  ------------ */
	
	
	/* ***********************************************************************
                                        getIsSending
       - Get sending flag

	************************************************************************ */
	 
	synchronized public boolean getIsSending()
	{
		// Starts false, and only setIsSending changes it.
		return globalIsSending;
	}
	/* globals getIsSending - function return  ------------ */
	
	
	
	/* *************************************************************************************
                                        setAction
       - Sets action value

    ***************************************************************************************** */
	 
	synchronized public void setAction(int actionIn)
	{
		globalAction = actionIn;
	}
	/* globals setAction(int actionIn) - function return  ------------ */
	
	
	/* ***********************************************************************************
                                        getAction
       - Gets action value

	*********************************************************************************** */
	 
	synchronized public int getAction()
	{
		return globalAction;
	}
	/* globals getAction - function return  ------------ */
	
	
	
	/* *************************************************************************************
                                        setNotify
       - Sets notify value

    ***************************************************************************************** */
	 
	synchronized public void setNotify(int notifyIn)
	{
		globalNotify = notifyIn;
	}
	/* globals setNotify(int notifyIn) - function return  ------------ */
	
	
	/* ***********************************************************************************
                                        getNotify
       - Gets notify value

	*********************************************************************************** */
	 
	synchronized public int getNotify()
	{
		return globalNotify;
	}
	/* globals getNotify - function return  ------------ */
	
	
/* -----------------------------------------------------------------------------------------
   -     setLastMessage
   - Save last message
   ----------------------------------------------------------------------------------------- */
	synchronized public void setLastMessage(String lastMessageIn)
	{
		LastMessage = lastMessageIn;
	}
/* end setLastMessage  --------------------------------- */

/* -----------------------------------------------------------------------------------------
   -     getLastMessage
   - Get the last message
   ----------------------------------------------------------------------------------------- */
	synchronized public String getLastMessage()
	{
		// Returns the message last stored through any instance, or null before the first
		// setLastMessage.
		return LastMessage;
	}
/* end getLastMessage  --------------------------------- */

/* -----------------------------------------------------------------------------------------
   -     putURL
   - Save URL
   ----------------------------------------------------------------------------------------- */
	synchronized public void putURL(String URLIn)
	{
		GlobalURL = URLIn;
	}
/* end putURL  --------------------------------------------- */

/* -----------------------------------------------------------------------------------------
   -     getURL
   - Get the saved URL
   ----------------------------------------------------------------------------------------- */
	synchronized public String getURL()
	{
		return GlobalURL;
	}
/* end getURL  --------------------------------------------- */

/* *******************************************************************************************
                                    setGlobalCM
       - Sets default GlobalCM object

       ******************************************************************************** */
	synchronized public void setGlobalCM(uiscm GlobalCMIn)
	{
		// This replaces the shared object for every instance, while callers that already fetched
		// the old one through getGlobalCM keep using it.
		GlobalCM = GlobalCMIn;
	}
	
	/* ******************************************************************************************
                                        getGlobalCM
       - Returns the default GlobalCM object

       ***************************************************************************************** */
	synchronized public uiscm getGlobalCM()
	{
		// Returns the shared object itself, not a copy, so changes made through it are seen by
		// every holder.
		return GlobalCM;
	}
	
	
/* *******************************************************************************************
                                    setGlobalAES
       - Sets default globalAES object

       ******************************************************************************** */
	synchronized public void setGlobalAES(uisAES GlobalAESIn)
	{
		// The same sharing as in setGlobalCM applies here, for the uisAES object.
		GlobalAES = GlobalAESIn;
	}
	
	/* ******************************************************************************************
                                        getGlobalAES
       - Returns the default GlobalAES object

       ***************************************************************************************** */
	synchronized public uisAES getGlobalAES()
	{
		return GlobalAES;
	}
	
	
/* -----------------------------------------------------------------------------------------
   -     set Credentials
   ----------------------------------------------------------------------------------------- */
	synchronized public void setCredentials(String[] boxNetCredentials)
	{
		// The array needs at least 11 elements, or an ArrayIndexOutOfBoundsException is thrown.
		// Since the fields are assigned in turn, those before the failing index keep their new
		// values. A null array throws NullPointerException before anything is stored.
		globalUsername = boxNetCredentials[0];
		globalPassword = boxNetCredentials[1];
		globalMyPhoneNo = boxNetCredentials[2];
		globalEmail = boxNetCredentials[3];
		globalU5 = boxNetCredentials[4];
		// Index 5 goes to the C value and index 8 goes to K5. getCredentials uses the same
		// mapping, so a round trip keeps each element at its index.
		globalCValue = boxNetCredentials[5];
		globalSession = boxNetCredentials[6];
		globalPseudo = boxNetCredentials[7];
		globalK5 = boxNetCredentials[8];
		globalToPhoneNo = boxNetCredentials[9];
		globalToKen = boxNetCredentials[10];
	}
/* end setCredentials --------------------------------- */

/* -----------------------------------------------------------------------------------------
   -     get Credentials
   ----------------------------------------------------------------------------------------- */
	synchronized public String[] getCredentials()
	{
		// A fresh array is built on each call, so a caller changing its elements does not alter
		// the stored credentials.
		String[] boxNetCredentials = new String[11];
		boxNetCredentials[0] = globalUsername;
		boxNetCredentials[1] = globalPassword;
		boxNetCredentials[2] = globalMyPhoneNo;
		boxNetCredentials[3] = globalEmail;
		boxNetCredentials[4] = globalU5;
		boxNetCredentials[5] = globalCValue;
		boxNetCredentials[6] = globalSession;
		boxNetCredentials[7] = globalPseudo;
		boxNetCredentials[8] = globalK5;
		boxNetCredentials[9] = globalToPhoneNo;
		boxNetCredentials[10] = globalToKen;
		return boxNetCredentials;
	}
/* end getCredentials --------------------------------- */

/* -----------------------------------------------------------------------------------------
   -     set Trade Tags
   ----------------------------------------------------------------------------------------- */
synchronized static public void setTradeTags(String[] tradeTagsIn)
{
	// Exactly numTags elements are copied. A shorter array throws ArrayIndexOutOfBoundsException
	// after the elements before it are copied, and elements past index 49 are ignored. Only the
	// strings are shared, not the array, so later changes to tradeTagsIn do not reach the stored
	// tags.
	for (int i = 0;i < numTags;i++)
		tradeTags[i] = tradeTagsIn[i];
}

/* -----------------------------------------------------------------------------------------
   -     get Trade Tags
   ----------------------------------------------------------------------------------------- */
	synchronized static public String[] getTradeTags()
	{
		// Returns a copy, so a caller cannot change the stored tags through it; after setState
		// every element is null.
		String[] retTags = new String[numTags];
		for (int i = 0;i < numTags;i++)
			retTags[i] = tradeTags[i];
		return retTags;
	}
	
	
	public synchronized void setHoldData(String inSString)
	{
		holdData = inSString;
	}
	
	
	public synchronized String getHoldData()
	{
		return holdData;
	}
	
	/* -----------------------------------------------------------------------------------------
   -     status  (getter status )
   ----------------------------------------------------------------------------------------- */
	synchronized public void setTradeStatus(boolean inBool)
	{
		tradeStatus = inBool;
	}

	synchronized public boolean getTradeStatus()
	{
		// Starts false and is independent of the state and the trade tags, so setState leaves it
		// unchanged.
		return tradeStatus;
	}

	/**
	 * Tag names are indexed from 0, with 51 entries at indexes 0 to 50. For example, tagNo 0 gives
	 * "account number", 14 gives "Symbol" and 50 gives "Quote Data".
	 */
	static private String[] reverseTags =
		{
			"account number",
			"Order Id",
			"Commission",
			"quantitiy executed",
			"$ last fill",
			"shares last fill",
			"message type",
			"Quantity",
			"Status",
			"Order Type",
			"Reference ID",
			"Price",
			"Client ID",
			"Side",
			"Symbol",
			"Message",
			"TIF",
			"Trans time",
			"Broker ID",
			"Position",
			"User Message",
			"Stop Price",
			"Destination",
			"Bid",
			"Ask",
			"Bid Size",
			"Ask Size",
			"Previous Close",
			"Num Symbols",
			"Security Type",
			"Put or Call",
			"Covered",
			"Following",
			"Market Type",
			"User Status",
			"Server ID",
			"Trade IP",
			"Trade Port",
			"Backup IP",
			"Backup Port",
			"Trading Port",
			"Quote IP",
			"Quote Port",
			"Routes",
			"Account Type",
			"Cash",
			"Margin",
			"Trailing Stop $",
			"Trailing type",
			"Quote type",
			"Quote Data"
		};
	
	/* -----------------------------------------------------------------------------------------
	   -     get Reverse Tag
	   - Returns the tag name for a tag number
	   ----------------------------------------------------------------------------------------- */
	synchronized public String getReverseTag(int tagNo)
	{
		// A tagNo below 0 or above 50 throws ArrayIndexOutOfBoundsException; lookup goes only from
		// number to name.
		return reverseTags[tagNo];
	}


	synchronized public void setNewVector()
	{
		// Starts an empty vector for the next batch of strings; the old vector is not emptied.
		holdVector = new Vector<String>();
	}


	synchronized public void addToVector(String inString)
	{
		// Appends to whichever vector is current, so without a setNewVector call first, strings
		// are added to the end of the previous batch.
		holdVector.addElement(inString);
	}


	synchronized public Vector<String> getLastVector()
	{
		// Returns the live vector, not a copy, so elements added later through addToVector show up
		// in it until setNewVector swaps in a new one.
		return holdVector;
	}


	synchronized public void setVectorCount(int inValue)
	{
		// The caller keeps this count by hand; nothing here ties it to holdVector.
		vectorCount = inValue;
	}


	synchronized public int getVectorCount()
	{
		// Returns the last value given to setVectorCount, or 0 if none has been given.
		return vectorCount;
	}
}
