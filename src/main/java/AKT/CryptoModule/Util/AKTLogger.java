package AKT.CryptoModule.Util;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class  AKTLogger
{
	/* ----- Shared loggers ------ */
	public static boolean isSocket = false;
	public static Logger LOGGER = null;
	public static Logger logSocket = null;

	public AKTLogger(String stringIn)
	/* ***********************************************************************
                                        AKTLogger
      - Class constructor.
      - Creates the named logger and adds a file handler for ./catalina.out.
	************************************************************************ */
	{
		// Logger.getLogger returns the same logger for a repeated name, so each construction adds
		// one more file handler to it.
		LOGGER = Logger.getLogger(stringIn);

		try
		{
			// The path is relative to the working directory, and with default logging settings the
			// file is overwritten, not appended.
			Handler fileHandler = new FileHandler("./catalina.out");
			fileHandler.setLevel(Level.ALL);
			LOGGER.addHandler(fileHandler);
			isSocket = false;
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
			LOGGER.log(Level.SEVERE, "117 Error occur in filetHandler.", e.toString());
		}
		catch (IOException e)
		{
			e.printStackTrace();
			LOGGER.log(Level.SEVERE, "121 Error occur in filetHandler.", e.toString());
		}
	}
/* AKTLogger(String stringIn) - class constructor ends --------------------------- */
/* ***************************************************************************************
                                     log
    - Public function for writing out logs

*************************************************************************************** */
public void log(String logType, String stringIn)
{
	// Nothing in this class assigns logSocket, so it must be set before isSocket is made true.
	if (isSocket)
	{
		// Only an exact, case-sensitive "severe" logs at SEVERE; anything else is logged as INFO.
		if (logType.compareTo("severe") == 0)
			logSocket.severe(stringIn);
		else
			logSocket.info(stringIn);
	}
	else
	{
		if (logType.compareTo("severe") == 0)
			LOGGER.severe(stringIn);
		else
			LOGGER.info(stringIn);
	}
}
/* log (logType, String stringIn) - function ends ------------------------------- */
}
