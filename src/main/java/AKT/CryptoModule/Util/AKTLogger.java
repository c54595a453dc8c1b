package AKT.CryptoModule.Util;

import java.io.IOException;
import java.util.Arrays;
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
	private static Handler fileHandler = null;
	private Logger m_Logger;

	public AKTLogger(String stringIn)
	/* ***********************************************************************
                                        AKTLogger
      - Class constructor.
      - Creates the named logger and adds the one file handler for ./catalina.out.
	************************************************************************ */
	{
		// Logger.getLogger returns the same logger for a repeated name, which then keeps the
		// handler it already has.
		LOGGER = Logger.getLogger(stringIn);
		m_Logger = LOGGER;

		try
		{
			// The path is relative to the working directory; the file is opened once and appended to.
			if (fileHandler == null)
			{
				fileHandler = new FileHandler("./catalina.out", true);
				fileHandler.setLevel(Level.ALL);
			}
			if (!Arrays.asList(LOGGER.getHandlers()).contains(fileHandler))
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
			m_Logger.severe(stringIn);
		else
			m_Logger.info(stringIn);
	}
}
/* log (logType, String stringIn) - function ends ------------------------------- */
}
