package com.quarilix.util.logging;

/**
 * A Factory for instantiating standard Java Logging API log handlers with default settings.
 * <p/>
 * <p>Creates instances of NdJavaLogHandler: see <code>NdJavaLogHandler</code> for details about configuration properties.
 *
 * @see NdJavaLogHandler
 */
public class NdJavaLogHandlerFactory extends NdLogHandlerFactory
{
	/**
	 * Creates a NdJavaLogHandlerFactory which creates instances of the default class NdJavaLogHandler.
	 */
	public NdJavaLogHandlerFactory()
	{
		this("com.quarilix.util.logging.NdJavaLogHandler");
	}

	/**
	 * Creates an NdJavaLogHandlerFactory which creates instances of the specified class.
	 *
	 * @param className name of an NdJavaLogHandler class
	 */
	public NdJavaLogHandlerFactory(String className)
	{
		this(className, null);
	}

	/**
	 * Creates a NdJavaHandler factory which creates instances of the specified class.
	 *
	 * @param className  name of an NdJavaLogHandler class
	 * @param parameters optional parameters to pass to NdJavaLogHandler's constructor body
	 */
	public NdJavaLogHandlerFactory(String className, Object[] parameters)
	{
		super(className, parameters);
		// Handlers from this factory share this fixed id.
		handlerId = "javaLogHandler";
	}

	/**
	 * Sets the java.util.logging.Handler factory to use.
	 *
	 * @param handlerFactory An NdLogFactory for a java.util.logging.Handler instance to use in the log handler
	 */
	public void setHandlerFactory(NdLogFactory handlerFactory)
	{
		this.handlerFactory = handlerFactory;
	}

	/**
	 * Returns the java.util.logging.Handler factory being used.
	 *
	 * @return handlerFactory The factory supplying an java.util.logging.Handler instance
	 */
	public NdLogFactory getHandlerFactory()
	{
		return this.handlerFactory;
	}

	/**
	 * Sets the java.util.logging.Formatter factory to use.
	 *
	 * @param formatterFactory An NdLogFactory for a java.util.logging.Formatter instance to use in the log handler
	 */
	public void setFormatterFactory(NdLogFactory formatterFactory)
	{
		this.formatterFactory = formatterFactory;
	}

	/**
	 * Returns the java.util.logging.Formatter factory being used.
	 *
	 * @return formatterFactory The factory supplying an java.util.logging.Formatter instance
	 */
	public NdLogFactory getFormatterFactory()
	{
		return this.formatterFactory;
	}

	/**
	 * Sets the java.util.logging.Filter factory to use.
	 *
	 * @param filterFactory An NdLogFactory for a java.util.logging.Filter instance to use in the log handler
	 */
	public void setFilterFactory(NdLogFactory filterFactory)
	{
		this.filterFactory = filterFactory;
	}

	/**
	 * Returns the java.util.logging.Filter factory being used.
	 *
	 * @return filterFactory The factory supplying an java.util.logging.Filter instance
	 */
	public NdLogFactory getFilterFactory()
	{
		return this.filterFactory;
	}

	/**
	 * Creates an NdJavaLogHandler as configured.
	 */
	@Override
	public synchronized NdLogHandler createLogHandler()
	{
		// Without a configured level, handlers log at INFO.
		NdLogLevel level = (logLevel == null) ? NdLogLevel.INFO : logLevel;

		// Order must match the constructor: level, id, handler, formatter, then filter factory;
		// null factories mean console handler or no formatter or filter.
		return createLogHandler(new Object[] { level, handlerId, handlerFactory, formatterFactory, filterFactory });
	}

	private NdLogFactory handlerFactory;
	private NdLogFactory formatterFactory;
	private NdLogFactory filterFactory;

}
