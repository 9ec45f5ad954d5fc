/*
 * Declares one factory method that builds a Log4j appender from a given layout and filter.
 */
package com.quarilix.util.logging;

import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;

public interface NdLog4JAppenderBuilder
{
	public abstract Appender createAppender(Layout layout, Filter filter);

}
