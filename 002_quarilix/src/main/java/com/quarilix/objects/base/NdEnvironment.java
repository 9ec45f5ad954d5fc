package com.quarilix.objects.base;

import com.quarilix.objects.java.NdCalendar;
import com.quarilix.objects.java.NdCurrencyManager;

import java.util.Locale;

/**
 * The environment interface contains the methods used to access global state 
 * information used during script execution.
 *
 * @see NdExecutionContext
 */
public interface NdEnvironment 
{
	/**
	 * Returns the calendar used by this environment.
	 *
	 * @return calendar
	 */
	public NdCalendar getCalendar();
	
	/**
	 * Returns the currency manager used by this environment.
	 *
	 * @return currency manager
	 */
	public NdCurrencyManager getCurrencyManager();
	
	/**
	 * Returns the locale used by this environment.
	 *
	 * @return locale
	 */
	public Locale getLocale();
	

}
