/*
 * Looks up a server name in a fixed list of comma-separated name, address and port records, and
 * returns the address and port joined by a comma, or null when no name matches.
 */
package AKT.CryptoModule.Util;

public class GetServers
{
	/* ***************************************************************************************
                                  GetServers
    - Get Server IP info
    *************************************************************************************** */
	public String GetServers(String workingServer)
	{

		String serverInfo = null;
		String[] workValues;

		String[] servers = {
		"Dev,203.0.113.10,12312",
		"Chicago,203.0.113.20,12312",  
		"Devlocal,192.168.2.26,12312"
		};

		try
		{
			
			for(String readLine : servers)
			{
				workValues = readLine.split(",");
			
				// The match is exact and case-sensitive, and the first matching record wins.
				if(workValues[0].compareTo(workingServer) == 0)
				{
						String ip = workValues[1];
						String port = workValues[2];
						serverInfo=new String(ip + "," + port);
						break;
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			System.out.println("686 error="+ex.toString());
		}
		
		return serverInfo;
	}
}
