/*
 * Handles log records by echoing each message to a console logger and writing the whole record as
 * JSON into a logs directory beside DMP_DATA_DIR. The message's last word picks the file: a listed
 * product name gets its own file, and anything else goes to the expiration-warning file. Each
 * write replaces that file, so it holds only the latest record.
 */
package com.quarilix.util.logging;

import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class NdBlazeLicenseLogger implements NdLogHandler
{
	private NdLogger logger = NdLog4JConsoleFactory.getLogger(getClass().getName());

	@Override
	public String getId()
	{
		return logger.getClass().getName();
	}

	@Override
	public void log(NdLogRecord record)
	{
		String message = record.getMessage();
		logger.info(message);
		try
		{
			String logFileNameToUse;
			// the product name is the last word of the message
			String productName = message.substring(message.lastIndexOf(" ") + 1);
			// With no space, lastIndexOf gives -1, so substring(0) takes the whole message as the
			// name.
			if (productName != null && BLAZE_PRODUCTS.contains(productName))
			{
				// For example, NdInnovator yields NdInnovator_Blaze_License.log.
				logFileNameToUse = productName + Blaze_LICENSE_LOG_FILE_SUFFIX + Blaze_LICENSE_LOG_FILE_EXTENSION;

			}
			else
			{
				logFileNameToUse = Blaze_LICENSE_EXPIRATION_WARNING + Blaze_LICENSE_LOG_FILE_SUFFIX + Blaze_LICENSE_LOG_FILE_EXTENSION;
			}
			File licenseLogAbsoluteFile = new File(NdSystemProperties.getSystemProperty("DMP_DATA_DIR"),
					"../logs");
			// mkdir creates only the last directory level and does nothing if it already exists.
			licenseLogAbsoluteFile.mkdir();
			ObjectMapper objectMapper = new ObjectMapper();
			File logAbsoluteFilePlusName = new File(licenseLogAbsoluteFile, logFileNameToUse);
			if (logAbsoluteFilePlusName.exists())
			{
				// Removing the old file first means only the newest record remains.
				Files.delete(logAbsoluteFilePlusName.toPath());
			}
			objectMapper.writeValue(logAbsoluteFilePlusName, record);
		}
		catch (IOException e)
		{
			// The IOException is wrapped unchecked because log declares no checked exceptions.
			throw new NdWrappedRuntimeException(e);
		}
	}

	@Override
	public NdLogLevel getLevel()
	{
		return NdLogLevel.INFO;
	}

	@Override
	public void setLevel(NdLogLevel level)
	{
		// This logging handler is not expected to be filtered
	}

	@Override
	public void close() throws IOException
	{

	}

	public static final String Blaze_LICENSE_LOG_FILE_EXTENSION = ".log";

	public static final String Blaze_LICENSE_LOG_FILE_SUFFIX = "_Blaze_License";
	public static final String Blaze_LICENSE_EXPIRATION_WARNING = "Expiration_Warning";

	public static final Set<String> BLAZE_PRODUCTS = new HashSet<>(
			Arrays.asList("NdAdvisorServer", "NdDeployment", "NdInnovator", "NdDevelopment", "NdPmmlExecutor"));
}
