package com.quarilix.util.logging;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;

/**
 * An NdJavaLogHandler for logging to a disk file.
 */
public class NdJavaFileLogHandler extends NdJavaLogHandler
{
	/**
	 * Constructs a java file log handler.
	 *
	 * @param level The level of logging to be recorded
	 */
	public NdJavaFileLogHandler(
			NdLogLevel level, String id, String location, String fileName, String pattern, int limit, int count, boolean append)
			throws IOException
	{
		super(level, id);

		String fileSpec = fileName;
		if (location != null)
			fileSpec = location + File.separator + fileName;


		// A limit of 0 gives a single unrotated file; otherwise the JDK handler rotates across
		// count files of that many bytes.
		if (limit == 0)
		{
			fileHandler = new FileHandler(fileSpec, append);
		}
		else
		{
			fileHandler = new FileHandler(fileSpec, limit, count, append);
		}

		// Replaces the console handler made by the superclass constructor.
		setHandler(fileHandler);
	}

	/**
	 * Closes the log.
	 */
	@Override
	public void close() throws IOException
	{
		fileHandler.close();
	}

	private FileHandler fileHandler;
}
