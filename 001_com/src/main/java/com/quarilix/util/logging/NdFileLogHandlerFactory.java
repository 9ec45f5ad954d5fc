package com.quarilix.util.logging;

import java.io.File;

/**
 * A Factory for instantiating file log handlers.
 * <p/>
 * <p>Creates instances of NdFileLogHandler: see <code>NdFileLogHandler</code> for details about configuration properties.
 *
 * @see com.quarilix.util.logging.NdFileLogHandler
 */

public class NdFileLogHandlerFactory extends NdLogHandlerFactory
{
	/**
	 * Creates a NdFileLogHandlerFactory which creates instances of NdFileLogHandler.
	 */
	public NdFileLogHandlerFactory()
	{
		this("com.quarilix.util.logging.NdFileLogHandler");
	}

	/**
	 * Creates a NdFileLogHandlerFactory which creates instances of the class with specified name.
	 *
	 * @param className name of the file log handler to create
	 */
	public NdFileLogHandlerFactory(String className)
	{
		this(className, null);
	}

	/**
	 * Creates a NdFileLogHandlerFactory which creates instances of the class with specified name.
	 *
	 * @param className  name of the file log handler to create
	 * @param parameters optional parameters for the handler's constructor
	 */
	public NdFileLogHandlerFactory(String className, Object[] parameters)
	{
		super(className, parameters);
		// Every handler made by this factory gets this fixed id unless handlerId is changed later.
		handlerId = "fileLogHandler";
	}

	/**
	 * Gets the location of the log file.
	 *
	 * @return The location of the log file
	 */
	public String getLocation()
	{
		return location;
	}

	/**
	 * Sets the location of the log file.
	 *
	 * @param location The location of the log file
	 */
	public void setLocation(String location)
	{
		this.location = location;
	}

	/**
	 * Gets the name of the log file.
	 *
	 * @return FileName The name of the log file
	 */
	public String getFileName()
	{
		return fileName;
	}

	/**
	 * Sets the name of the log file.
	 *
	 * @param theFileName The name of the log file
	 */
	public void setFileName(String theFileName)
	{
		fileName = theFileName;
	}

	/**
	 * Gets the format for log entries.
	 *
	 * @return Pattern The format for log entries
	 */
	public String getPattern()
	{
		return pattern;
	}

	/**
	 * Sets the format for log entries.
	 *
	 * @param thePattern The format for log entries
	 */
	public void setPattern(String thePattern)
	{
		pattern = thePattern;
	}

	/**
	 * Gets whether the log file content is appended (true) or discarded (false).
	 *
	 * @return append Boolean indicating whether the log file content is appended (true) or discarded (false)
	 */
	public boolean getAppend()
	{
		return append;
	}

	/**
	 * Sets whether the log file content is appended (true) or discarded (false).
	 *
	 * @param append Boolean indicating whether the log file content is appended (true) or discarded (false)
	 */
	public void setAppend(boolean append)
	{
		this.append = append;
	}

	/**
	 * Gets the limit of the log file.
	 *
	 * @return Limit The limit of the log file
	 */
	public int getLimit()
	{
		return limit;
	}

	/**
	 * Sets the limit of the log file.
	 *
	 * @param theLimit The limit of the log file
	 */
	public void setLimit(int theLimit)
	{
		limit = theLimit;
	}

	/**
	 * Gets the count of the log files for rotation.
	 *
	 * @return Count The log files count for rotation
	 */
	public int getCount()
	{
		return count;
	}

	/**
	 * Sets the log files count for rotation.
	 * <p/>
	 * <p> NOTE: The count must be greater than 0
	 *
	 * @param theCount The log files count for rotation
	 */
	public void setCount(int theCount)
	{
		if (theCount > 0)
		{
			count = theCount;
		}
	}

	/**
	 * Creates a file log handler as configured.
	 */
	@Override
	public synchronized NdLogHandler createLogHandler()
	{
		// Without a configured level, handlers log at INFO.
		NdLogLevel level = (logLevel == null) ? NdLogLevel.INFO : logLevel;
		String loc = location;
		// A relative location is placed under the base path, an absolute one is kept; with no
		// location the base path itself is used.
		if (getBaseFilePath() != null)
		{
			if (location == null)
			{
				loc = getBaseFilePath();
			}
			else
			{
				File f = new File(location);
				if (!f.isAbsolute())
				{
					loc = getBaseFilePath() + File.separator + location;
				}
			}
		}

		// Argument order must match the eight-parameter handler constructor: level, id, location,
		// file name, pattern, limit, count, append. A missing file name becomes "log".
		return createLogHandler(
				new Object[]{ level, handlerId, loc, (fileName == null) ? "log" : fileName, pattern, new Integer(limit), new Integer(count),
						new Boolean(append) });
	}

	private String pattern;
	private String location;
	private String fileName;
	private int limit;
	private int count;
	private boolean rotate;
	private boolean append = true;
}
