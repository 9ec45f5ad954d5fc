package com.quarilix.util.logging;

import com.quarilix.util.NdWrappedRuntimeException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A NdStreamLogHandler for logging to a disk file.
 * <p/>
 * <p>This class is a subclass of NdStreamLogHandler, and has the same format property with the same defaults.
 * The following properties are also used:
 * <ul>
 * <li>rotate: Boolean; if true, rotate files when the log file is opened (default is false)</li>
 * <li>limit: Integer; the size at which each log file is rotated (0 for no limit)</li>
 * <li>count: Integer; the number of files to use in the rotation</li>
 * <li>location: String; the location of the log file</li>
 * <li>filename: String; the name of the log file</li>
 * <li>append: Boolean; whether the log file content is appended (true, default) or discarded (false)</li>
 * </ul>
 */
public class NdFileLogHandler extends NdStreamLogHandler
{
	/**
	 * Constructs a file log handler.
	 *
	 * @param level the level of logging to be recorded
	 */
	public NdFileLogHandler(NdLogLevel level)
	{
		this(level, null);
	}

	/**
	 * Constructs a file log handler.
	 *
	 * @param level the level of logging to be recorded
	 */
	public NdFileLogHandler(NdLogLevel level, String id)
	{
		super(level, id);
		// At least one file is always used, so files[0] exists after openFiles.
		this.count = 1;
	}

	/**
	 * Constructs the File Log Handler.
	 *
	 * @param logLevel    How much should be logged; WARNINGs+ERRORs, INFO+, or DEBUG+
	 * @param theLocation The location of the log file
	 * @param theFileName Path and file name of the log file
	 * @param thePattern  The format for log entries
	 * @param theLimit    Limit of the log file in bytes
	 * @param theCount    The number of files for rotation
	 * @param append      If false, overwrite existing log file, else append to it
	 */
	public NdFileLogHandler(NdLogLevel logLevel, String id, String theLocation, String theFileName, String thePattern, int theLimit,
			int theCount, boolean append)
	{
		super(logLevel, id);
		// Non-positive counts fall back to 1 here, and setCount would also ignore them.
		setCount(theCount <= 0 ? 1 : theCount);
		setLocation(theLocation);
		setFileName(theFileName);
		setLimit(theLimit);
		// An empty or null pattern keeps the inherited default format.
		if (thePattern != null && thePattern.length() > 0)
		{
			setFormat(thePattern);
		}
		this.append = append;
	}

	/**
	 * Sets the location where the log file is created.
	 *
	 * @param location Path to the directory of the log file
	 */
	public void setLocation(String location)
	{
		this.location = location;
	}

	/**
	 * Returns the location where the log file is created.
	 *
	 * @return location Path to the directory of the log file
	 */
	public String getLocation()
	{
		return location;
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
	 * Returns the name of the log file.
	 *
	 * @return FileName The name of the log file
	 */
	public String getFileName()
	{
		return fileName;
	}

	/**
	 * Sets whether the file should be rotated.
	 *
	 * @param rotate If true, file should be rotated
	 */
	public void setRotate(boolean rotate)
	{
		this.rotate = rotate;
	}

	/**
	 * Returns whether the file should be rotated.
	 *
	 * @return rotate If true, file should be rotated
	 */
	public boolean getRotate()
	{
		return rotate;
	}

	/**
	 * Sets the log file size limit.
	 *
	 * @param limit Size of the log file
	 */
	public void setLimit(int limit)
	{
		this.limit = limit;
	}

	/**
	 * Returns the log file size limit.
	 *
	 * @return limit Size of the log file
	 */
	public int getLimit()
	{
		return limit;
	}

	/**
	 * Sets the count of the log files for rotation.
	 * <p/>
	 * <p>NOTE: The count must be greater than 0
	 *
	 * @param newCount The log files count for rotation
	 */
	public void setCount(int newCount)
	{
		if (newCount > 0)
		{
			count = newCount;
		}
	}

	/**
	 * Returns the count of the log files for rotation.
	 *
	 * @return Count The log files count for rotation
	 */
	public int getCount()
	{
		return count;
	}

	/**
	 * Logs a record, setting some or all properties (others will have defaults applied).
	 *
	 * @param record The log record
	 */
	@Override
	public void log(NdLogRecord record)
	{
		if (files == null)
		{
			openFiles();
		}
		super.log(record);

		flush();

		// The check runs after the flush, so a file may grow past the limit by up to one record
		// before rotation.
		if (this.limit > 0 && this.output.bytesWritten >= this.limit)
		{
			rotate();
		}
	}

	/**
	 * Finish initialization.
	 */
	@Override
	public void finishInitialization()
	{
		openFiles();
	}

	/**
	 * Opens the log file.
	 *
	 * @throws com.quarilix.util.NdWrappedRuntimeException
	 *          Opening the log file failed
	 */
	private synchronized void openFiles()
	{
		// Guards against reopening; count and file name changes after this point have no effect on
		// the file list.
		if (files != null)
		{
			return;
		}

		files = new File[count];
		for (int i = 0; i < count; ++i)
		{
			files[i] = fileForIndex(i);
		}

		// With rotate set, each open shifts the existing files and starts file 0 empty, ignoring
		// append.
		if (rotate)
		{
			rotate();
		}
		else
		{
			try
			{
				openStream(files[0], append);
			}
			catch (IOException ex)
			{
				throw new NdWrappedRuntimeException(NdStrings.format("LogFileOpenFailed", files[0].getName()), ex);
			}
		}
	}

	/**
	 * Rotates the files.
	 *
	 * @throws NdWrappedRuntimeException
	 *          Rotate failed
	 */
	private synchronized void rotate()
	{
		NdLogLevel oldLevel = getLevel();
		// Logging is switched off during rotation so records arriving meanwhile are not written to
		// a closed stream.
		setLevel(NdLogLevel.OFF);

		try
		{
			super.close();
		}
		catch (IOException ex)
		{
			throw new NdWrappedRuntimeException(NdStrings.get("RotationFailed"), ex);
		}

		// Walks from the oldest slot down so each rename targets a freed slot; with count 3,
		// name_1 moves to name_2 before name moves to name_1.
		for (int i = count - 2; i >= 0; --i)
		{
			File f = files[i];
			File f2 = files[i + 1];
			if (f.exists())
			{
				if (f2.exists())
				{
					f2.delete();
				}
				if (!f.renameTo(f2))
				{
					// A failed rename is retried once after a GC, which may release lingering file
					// handles; a second failure is ignored.
					System.gc();
					f.renameTo(f2);
				}
			}
		}

		try
		{
			// The new file 0 is always truncated and its counter starts at 0.
			openStream(files[0], false);
		}
		catch (IOException ex)
		{
			throw new NdWrappedRuntimeException(NdStrings.get("RotationFailed"), ex);
		}

		setLevel(oldLevel);
	}

	private void openStream(File f, boolean append) throws IOException
	{
		int initSize = 0;

		if (append)
		{
			// The counter starts at the existing size so the limit covers content from earlier
			// runs; files over 2 GB overflow the int cast.
			initSize = (int) f.length();
		}

		FileOutputStream fOut = new FileOutputStream(f.toString(), append);
		BufferedOutputStream bOut = new BufferedOutputStream(fOut);
		output = new CountingOutputStream(bOut, initSize);
		setOutputStream(output);
	}

	private File fileForIndex(int index)
	{
		String s;
		if (index == 0)
		{
			s = fileName;
		}
		else
		{
			// The index goes before the last dot: "app.log" with index 2 becomes "app_2.log", and
			// "app" becomes "app_2".
			int i = fileName.lastIndexOf(".");
			if (i != -1)
			{
				String baseName = fileName.substring(0, i);
				String indexedBaseName = baseName + "_" + index;
				s = indexedBaseName + fileName.substring(i);
			}
			else
			{
				s = fileName + "_" + index;
			}
		}

		if (location != null)
		{
			s = location + File.separator + s;
		}
		return new File(s);
	}

	private String location;
	private String fileName;

	private boolean rotate;
	private int limit; // 0 == unlimited
	private int count;
	private File[] files;

	private CountingOutputStream output;

	/**
	 * Wraps the buffered stream to count bytes accepted for writing, which drives the size-based
	 * rotation.
	 */
	private class CountingOutputStream extends OutputStream
	{
		public CountingOutputStream(OutputStream out, int bytesWritten)
		{
			this.out = out;
			this.bytesWritten = bytesWritten;
		}

		@Override
		public void write(int b) throws IOException
		{
			out.write(b);
			bytesWritten++;
		}

		@Override
		public void write(byte b[]) throws IOException
		{
			out.write(b);
			bytesWritten += b.length;
		}

		@Override
		public void write(byte b[], int off, int len) throws IOException
		{
			out.write(b, off, len);
			bytesWritten += len;
		}

		@Override
		public void flush() throws IOException
		{
			out.flush();
		}

		@Override
		public void close() throws IOException
		{
			out.close();
		}

		private OutputStream out;
		private int bytesWritten;
	}

	private boolean append = true; // default is true
}
