/*
 * Keeps name/value string pairs in two parallel arrays filled from index 1, with kount as the next
 * free slot; lookups scan linearly and return the first match.
 */
package AKT.CryptoModule.PPP;

public class PingStore
{

/* ----- PingStore Storage starts -------------------------------------------- */
private String[] variable = new String[100];
private String[] value = new String[100];
private int kount;
private String storeName;

public PingStore()
{
	kount = 1;
	storeName = null;
}

public int getPingStoreSize()
{
	// This is one more than the number of entries, so an empty store returns 1.
	return kount;
}

public int addToPingStore(String variableIn, String valueIn)
{
	variable[kount] = variableIn;
	value[kount++] = valueIn;
	return kount;
}

public String getFromPingStore(String key)
{
	// A miss yields the text "null", not a null reference.
	String data = "null";
	// entries are stored from index 1 up to kount - 1
	for (int i=1;i < kount;i++)
	{
		if(variable[i].equals(key))
		{
			data = value[i];
			break;
		}
	}
	return data;
}
	
public void resetPingStore()
{
	for(int i=0;i<kount;i++)
	{
		variable[i] = null;
		value[i] = null;
	}
	kount = 1;
}
/* ----- PingStore Storage ends ---------------------------------------------- */

}
